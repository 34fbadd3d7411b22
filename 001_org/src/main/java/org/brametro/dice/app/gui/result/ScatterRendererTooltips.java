/*
 * Draws each cell of a multi-value category dataset with ScatterRenderer, then works out the same
 * point positions again to register one chart entity per non-null value in the cell. The x
 * coordinate comes from the category, and also from the series slot when series offset is on. The
 * y coordinate comes from each value on the range axis. The item shape is moved to that spot and
 * becomes the entity's area, and the tooltip is generated for that single value.
 */
package org.brametro.dice.app.gui.result;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.List;

import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.CategoryItemEntity;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.labels.CategoryToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.CategoryItemRendererState;
import org.jfree.chart.renderer.category.ScatterRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.statistics.MultiValueCategoryDataset;
import org.jfree.ui.RectangleEdge;
import org.jfree.util.ShapeUtilities;

/**
 * Scatter renderer of a multi-value category dataset that also gives each point drawn a chart
 * entity, so each point has its tooltip (JFreeChart's ScatterRenderer draws the points without
 * entities). The tooltip of a point is the tooltip generator's text for that point's own value.
 */
public class ScatterRendererTooltips extends ScatterRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public void drawItem(Graphics2D g2, CategoryItemRendererState state, Rectangle2D dataArea, CategoryPlot plot,
			CategoryAxis domainAxis, ValueAxis rangeAxis, CategoryDataset dataset, int row, int column, int pass) {
		// All drawing is left to the superclass. The rest only adds entities over the points it
		// drew, so it must compute exactly the same positions.
		super.drawItem(g2, state, dataArea, plot, domainAxis, rangeAxis, dataset, row, column, pass);

		EntityCollection entities = state.getEntityCollection();
		// Entities are skipped when no entity collection is being gathered, when the item is
		// hidden, or when the dataset has no per-cell value lists to walk.
		if (entities == null || !getItemVisible(row, column) || !(dataset instanceof MultiValueCategoryDataset)) {
			return;
		}
		int visibleRow = state.getVisibleSeriesIndex(row);
		// A negative visible index means the series is not among the visible ones, so it has no
		// slot within the category.
		if (visibleRow < 0) {
			return;
		}
		int visibleRowCount = state.getVisibleSeriesCount();
		PlotOrientation orientation = plot.getOrientation();
		List values = ((MultiValueCategoryDataset) dataset).getValues(row, column);

		// Same point positions as the ones ScatterRenderer draws.
		double x;
		// With series offset, each visible series gets its own slot inside the category width.
		// Without it, every series sits at the category middle.
		if (getUseSeriesOffset()) {
			x = domainAxis.getCategorySeriesMiddle(column, dataset.getColumnCount(), visibleRow, visibleRowCount,
					getItemMargin(), dataArea, plot.getDomainAxisEdge());
		} else {
			x = domainAxis.getCategoryMiddle(column, getColumnCount(), dataArea, plot.getDomainAxisEdge());
		}
		RectangleEdge rangeEdge = plot.getRangeAxisEdge();
		CategoryToolTipGenerator toolTipGenerator = getToolTipGenerator(row, column);
		// One entity is made per value. For example, a cell holding 2.0, null and 3.5 yields two
		// entities, placed at the y of 2.0 and of 3.5.
		for (Object v : values) {
			Number value = (Number) v;
			if (value == null) {
				continue;
			}
			double y = rangeAxis.valueToJava2D(value.doubleValue(), dataArea, rangeEdge);
			Shape shape = getItemShape(row, column);
			// In a horizontal plot the range axis runs across, so the translation is swapped: the
			// value goes to x and the category position to y.
			if (orientation == PlotOrientation.HORIZONTAL) {
				shape = ShapeUtilities.createTranslatedShape(shape, y, x);
			} else {
				shape = ShapeUtilities.createTranslatedShape(shape, x, y);
			}
			String tip = null;
			if (toolTipGenerator != null) {
				// The generator is given a one-cell dataset holding only this value, so its text
				// at row 0, column 0 describes this point and not the whole list of the cell.
				DefaultCategoryDataset point = new DefaultCategoryDataset();
				point.addValue(value, dataset.getRowKey(row), dataset.getColumnKey(column));
				tip = toolTipGenerator.generateToolTip(point, 0, 0);
			}
			// The entity keeps the real dataset and the row and column keys, and its URL text is
			// left null.
			entities.add(new CategoryItemEntity(shape, tip, null, dataset, dataset.getRowKey(row), dataset
					.getColumnKey(column)));
		}
	}

}
