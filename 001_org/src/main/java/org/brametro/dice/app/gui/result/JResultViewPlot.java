/*
 * Shows table query results as a scatter chart whose X column, Y column and series column the user
 * picks from three combo boxes. `setQueryResult` rebuilds the combo models from the table's column
 * classes and keeps earlier choices where a column with the same name and class still exists.
 * Combo selections and table changes both lead to `refreshPlot`, which builds a fresh chart from
 * the current selections. A numeric X column gives an XY plot; any other X column gives a category
 * plot. Ctrl+S saves the chart through the chart panel's own save dialog.
 */
package org.brametro.dice.app.gui.result;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.DefaultComboBoxModel;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.StandardTickUnitSource;
import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.DefaultDrawingSupplier;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.brametro.dice.app.DiceErrorHandler;

public class JResultViewPlot extends JResultView {
    private static final Logger logger = Logger.getLogger(JResultViewPlot.class);

    /**
     * One combo entry, tied to a table column by index, with the column's name, class and display
     * format; the format may be null when the caller's list holds no formatter for that column.
     */
    private static class AxisOrSerieComboBoxItem {
        private final int modelColumn;
        private final String modelColumnName;
        private final Class<?> modelColumnClass;
        private final Format format;

        public AxisOrSerieComboBoxItem(int modelColumn, String modelColumnName, Class<?> modelColumnClass, Format format) {
            super();
            this.modelColumn = modelColumn;
            this.modelColumnName = modelColumnName;
            this.modelColumnClass = modelColumnClass;
            this.format = format;
        }

        /**
         * Equality uses the column class and name but not the index, so a choice still matches
         * when the same column appears at a new position in a new result.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof AxisOrSerieComboBoxItem)) {
                return false;
            }
            AxisOrSerieComboBoxItem other = (AxisOrSerieComboBoxItem) obj;
            return modelColumnClass.equals(other.modelColumnClass) && modelColumnName.equals(other.modelColumnName);
        }

        /**
         * Hashes only the name; this stays consistent with `equals`, because equal items always
         * have equal names.
         */
        @Override
        public int hashCode() {
            return modelColumnName.hashCode();
        }

        public String toString() {
            return modelColumnName;
        }

        public int getModelColumn() {
            return modelColumn;
        }

        public String getModelColumnName() {
            return modelColumnName;
        }

        public Class<?> getModelColumnClass() {
            return modelColumnClass;
        }

        public Format getFormat() {
            return format;
        }

    }

    /**
     * Lists the columns allowed for one combo: String columns never appear, numeric ones only when
     * `allowsNumber` is set, and all others only when `allowOthers` is set. `formaters` must have
     * an entry for every column, or `get(c)` throws. `DefaultComboBoxModel` selects the first
     * added element by default, and a match with `previousSelection` then replaces that choice.
     */
    private static class AxisOrSerieComboBoxModel extends DefaultComboBoxModel {
        public AxisOrSerieComboBoxModel(TableModel resultsTableModel, List<Format> formaters, boolean allowsNumber, boolean allowOthers,
                AxisOrSerieComboBoxItem previousSelection) {
            int nbColumns = resultsTableModel.getColumnCount();
            for (int c = 0; c < nbColumns; c++) {
                Class<?> clazz = resultsTableModel.getColumnClass(c);
                Format format = formaters.get(c);
                AxisOrSerieComboBoxItem item = new AxisOrSerieComboBoxItem(c, resultsTableModel.getColumnName(c), clazz, format);
                // Example with columns (name:String, size:Integer, day:Date): X lists size and
                // day, Y lists only size, and Series lists only day.
                if (!String.class.isAssignableFrom(clazz)) {
                    if (allowsNumber && Number.class.isAssignableFrom(clazz)) {
                        addElement(item);
                    } else if (allowOthers && !Number.class.isAssignableFrom(clazz)) {
                        addElement(item);
                    }
                    if (item.equals(previousSelection)) {
                        setSelectedItem(item);
                    }

                }
            }
        }

    }

    /**
     * Shared by all three combos and by the table model, so every route into a redraw passes
     * through `refreshPlot`.
     */
    private class EventHandler implements ItemListener, TableModelListener {
        public void itemStateChanged(ItemEvent e) {
            if (e.getSource().equals(getJComboXAxis())) {
                onComboXAxis(e);
            } else if (e.getSource().equals(getJComboYAxis())) {
                onComboYAxis(e);
            } else if (e.getSource().equals(getJComboSeries())) {
                onComboSeries(e);
            }
        }

        /**
         * A table change only redraws with the current selections; the combo lists are rebuilt
         * only by `setQueryResult`.
         */
        public void tableChanged(TableModelEvent e) {
            refreshPlot();
        }
    }

    private EventHandler eventHandler = new EventHandler();

    /**
     * Paint sequence for plot series; `DefaultDrawingSupplier` cycles through it, so an eighth
     * series reuses blue.
     */
    protected static Color[] defaultColors = new Color[] { Color.BLUE, Color.RED, Color.GREEN, Color.MAGENTA, Color.CYAN, Color.DARK_GRAY,
            Color.ORANGE };

    private Action actionSaveAs;

    private ChartPanel chartPanel;
    private JLabel jLabelXAxis;
    private JComboBox jComboXAxis;
    private JLabel jLabelYAxis;
    private JComboBox jComboYAxis;
    private JLabel jLabelSeries;
    private JComboBox jComboSeries;
    private TableModel resultsTableModel;

    public JResultViewPlot(AbstractThemeResultPanel parentPanel) {
        super(parentPanel);
        initialize();
    }

    /**
     * Chart on row 0 spans all six grid columns and takes every extra pixel of height; row 1 holds
     * three label/combo pairs.
     */
    private void initialize() {
        try {
            this.setLayout(new GridBagLayout());

            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.gridwidth = 6;
            gbc.gridheight = 1;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            this.add(getChartPanel(), gbc);

            gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 1;
            gbc.insets = new Insets(2, 2, 2, 1);
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.EAST;
            gbc.weightx = 0;
            gbc.weighty = 0;
            this.add(getJLabelXAxis(), gbc);

            gbc = new GridBagConstraints();
            gbc.gridx = 1;
            gbc.gridy = 1;
            gbc.insets = new Insets(2, 1, 2, 1);
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.WEST;
            // Each combo has weightx 1 and each label 0, so extra width is shared equally among
            // the three combos.
            gbc.weightx = 1;
            gbc.weighty = 0;
            this.add(getJComboXAxis(), gbc);

            gbc = new GridBagConstraints();
            gbc.gridx = 2;
            gbc.gridy = 1;
            gbc.insets = new Insets(2, 1, 2, 1);
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.EAST;
            gbc.weightx = 0;
            gbc.weighty = 0;
            this.add(getJLabelYAxis(), gbc);

            gbc = new GridBagConstraints();
            gbc.gridx = 3;
            gbc.gridy = 1;
            gbc.insets = new Insets(2, 1, 2, 1);
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.weightx = 1;
            gbc.weighty = 0;
            this.add(getJComboYAxis(), gbc);

            gbc = new GridBagConstraints();
            gbc.gridx = 4;
            gbc.gridy = 1;
            gbc.insets = new Insets(2, 1, 2, 1);
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.EAST;
            gbc.weightx = 0;
            gbc.weighty = 0;
            this.add(getJLabelSeries(), gbc);

            gbc = new GridBagConstraints();
            gbc.gridx = 5;
            gbc.gridy = 1;
            gbc.insets = new Insets(2, 1, 2, 2);
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.weightx = 1;
            gbc.weighty = 0;
            this.add(getJComboSeries(), gbc);

            // input map
            InputMap im = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            ActionMap am = getActionMap();
            // Registered in the WHEN_ANCESTOR_OF_FOCUSED_COMPONENT input map, so Ctrl+S fires while
            // this panel or any of its children holds focus.
            im.put(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK), "save_as");
            // Swing checks the action's `isEnabled` before running it, so Ctrl+S does nothing
            // while no chart is shown.
            am.put("save_as", getSaveAsAction());
        } catch (Throwable t) {
            DiceErrorHandler.errorHandler.catchError(t);
        }
    }

    private JLabel getJLabelXAxis() {
        if (jLabelXAxis == null) {
            jLabelXAxis = new JLabel(" X axis:");
        }
        return jLabelXAxis;
    }

    @SuppressWarnings("unchecked")
    private JComboBox getJComboXAxis() {
        if (jComboXAxis == null) {
            jComboXAxis = new JComboBox();
            // The listener is registered once, when the combo is first created, because later
            // calls return the cached instance.
            jComboXAxis.addItemListener(eventHandler);
        }
        return jComboXAxis;
    }

    private JLabel getJLabelYAxis() {
        if (jLabelYAxis == null) {
            jLabelYAxis = new JLabel(" Y axis:");
        }
        return jLabelYAxis;
    }

    @SuppressWarnings("unchecked")
    private JComboBox getJComboYAxis() {
        if (jComboYAxis == null) {
            jComboYAxis = new JComboBox();
            jComboYAxis.addItemListener(eventHandler);
        }
        return jComboYAxis;
    }

    private JLabel getJLabelSeries() {
        if (jLabelSeries == null) {
            jLabelSeries = new JLabel(" Series:");
        }
        return jLabelSeries;
    }

    @SuppressWarnings("unchecked")
    private JComboBox getJComboSeries() {
        if (jComboSeries == null) {
            jComboSeries = new JComboBox();
            jComboSeries.addItemListener(eventHandler);
        }
        return jComboSeries;
    }

    private ChartPanel getChartPanel() {
        if (chartPanel == null) {
            // Starts with no chart; `refreshPlot` sets or clears it. The mouse wheel zooms the
            // chart.
            chartPanel = new ChartPanel(null);
            chartPanel.setMouseWheelEnabled(true);
        }
        return chartPanel;
    }

    /**
     * Installs a new result. The old selections must be read before the models are replaced,
     * because they are used to restore matching choices in the new lists.
     */
    @SuppressWarnings("unchecked")
    public void setQueryResult(TableModel model, List<Format> formaters) {
        resultsTableModel = model;
        resultsTableModel.addTableModelListener(eventHandler);

        AxisOrSerieComboBoxItem oldXItem = (AxisOrSerieComboBoxItem) getJComboXAxis().getSelectedItem();
        AxisOrSerieComboBoxItem oldYItem = (AxisOrSerieComboBoxItem) getJComboYAxis().getSelectedItem();
        AxisOrSerieComboBoxItem oldSeriesItem = (AxisOrSerieComboBoxItem) getJComboSeries().getSelectedItem();

        AxisOrSerieComboBoxModel xAxisComboModel = new AxisOrSerieComboBoxModel(model, formaters, true, true, oldXItem);
        AxisOrSerieComboBoxModel yAxisComboModel = new AxisOrSerieComboBoxModel(model, formaters, true, false, oldYItem);
        AxisOrSerieComboBoxModel seriesComboModel = new AxisOrSerieComboBoxModel(model, formaters, false, true, oldSeriesItem);

        getJComboXAxis().setModel(xAxisComboModel);
        getJComboYAxis().setModel(yAxisComboModel);
        getJComboSeries().setModel(seriesComboModel);
        // Called explicitly so the chart always reflects the new models, even when the combos
        // raise no item events.
        refreshPlot();
    }

    /**
     * The plot exposes no selectable rows to the parent panel, so it returns an empty list for any
     * class.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<Object> getSelectedObject(Class<?> clazz) {
        return Collections.emptyList();
    }

    @Override
    public boolean hasColumnClass(Class<?> clazz) {
        return false;
    }

    private void onComboXAxis(ItemEvent e) {
        // A selection change fires both DESELECTED and SELECTED; only SELECTED redraws, so each
        // change draws once.
        if (e.getStateChange() == ItemEvent.SELECTED) {
            refreshPlot();
        }
    }

    private void onComboYAxis(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            refreshPlot();
        }
    }

    private void onComboSeries(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            refreshPlot();
        }
    }

    /**
     * Rebuilds the whole chart from scratch. If any combo has no selection, the chart is cleared;
     * for example, a result with no non-String, non-numeric column leaves Series empty and the
     * chart blank.
     */
    private void refreshPlot() {
        logger.debug("refreshPlot");
        AxisOrSerieComboBoxItem xItem = (AxisOrSerieComboBoxItem) getJComboXAxis().getSelectedItem();
        AxisOrSerieComboBoxItem yItem = (AxisOrSerieComboBoxItem) getJComboYAxis().getSelectedItem();
        AxisOrSerieComboBoxItem seriesItem = (AxisOrSerieComboBoxItem) getJComboSeries().getSelectedItem();

        if (xItem != null && yItem != null && seriesItem != null) {
            int iXColumn = xItem.getModelColumn();
            int iYColumn = yItem.getModelColumn();

            Plot plot = buildPlot(xItem, yItem, seriesItem);
            boolean legend = true;
            // hide the legend when it would have too many items
            LegendItemCollection legendItemCollection = plot.getLegendItems();
            // With 21 or more legend items, for example 21 series, the chart is built without a
            // legend.
            if (legendItemCollection != null) {
                if (legendItemCollection != null && legendItemCollection.getItemCount() > 20) {
                    legend = false;
                }
            }
            JFreeChart chart = new JFreeChart(buildTitle(), JFreeChart.DEFAULT_TITLE_FONT, plot, legend);
            chart.setAntiAlias(true);
            // The title passed to the constructor is removed right away, so the chart is drawn
            // untitled.
            chart.setTitle((String) null);
            chartPanel.setChart(chart);
        } else {
            chartPanel.setChart(null);
        }
    }

    private String buildTitle() {
        return "Title";
    }

    private Plot buildPlot(AxisOrSerieComboBoxItem xItem, AxisOrSerieComboBoxItem yItem, AxisOrSerieComboBoxItem seriesItem) {
        Plot plot;
        // The class of the X column picks the plot type: Integer or Double gives a numeric X axis,
        // while a Date or any other non-numeric class gives one category per distinct value.
        if (Number.class.isAssignableFrom(xItem.getModelColumnClass())) {
            plot = buildXYPlot(xItem, yItem, seriesItem);
        } else {
            plot = buildCategoryPlot(xItem, yItem, seriesItem);
        }
        // Applied after either plot is built, so both plot types share the same series colours.
        plot.setDrawingSupplier(new DefaultDrawingSupplier(defaultColors, DefaultDrawingSupplier.DEFAULT_FILL_PAINT_SEQUENCE,
                DefaultDrawingSupplier.DEFAULT_OUTLINE_PAINT_SEQUENCE, DefaultDrawingSupplier.DEFAULT_STROKE_SEQUENCE,
                DefaultDrawingSupplier.DEFAULT_OUTLINE_STROKE_SEQUENCE, DefaultDrawingSupplier.DEFAULT_SHAPE_SEQUENCE));
        return plot;
    }

    private XYPlot buildXYPlot(AxisOrSerieComboBoxItem xItem, AxisOrSerieComboBoxItem yItem, AxisOrSerieComboBoxItem seriesItem) {

        ResultsXYDataset xyDataset = new ResultsXYDataset(resultsTableModel, xItem.getModelColumn(), yItem.getModelColumn(), seriesItem
                .getModelColumn());

        NumberFormat xFormat;
        // A missing or non-numeric format falls back to up to eight decimals, for example 1/3
        // shows as 0.33333333 and 2.0 as 2.
        if (xItem.getFormat() instanceof NumberFormat) {
            xFormat = (NumberFormat) xItem.getFormat();
        } else {
            xFormat = new DecimalFormat("#.########");
        }
        NumberFormat yFormat;
        if (yItem.getFormat() instanceof NumberFormat) {
            yFormat = (NumberFormat) yItem.getFormat();
        } else {
            yFormat = new DecimalFormat("#.########");
        }

        NumberAxis xAxisNumber = new NumberAxis(xItem.getModelColumnName());
        xAxisNumber.setAutoRange(true);
        // Zero is not forced into the range, so values from 100 to 110 fill the axis instead of
        // being squeezed near its top.
        xAxisNumber.setAutoRangeIncludesZero(false);
        xAxisNumber.setStandardTickUnits(new StandardTickUnitSource());
        xAxisNumber.setNumberFormatOverride(xFormat);

        NumberAxis yAxis = new NumberAxis(yItem.getModelColumnName());
        yAxis.setAutoRange(true);
        yAxis.setAutoRangeIncludesZero(false);
        yAxis.setStandardTickUnits(new StandardTickUnitSource());
        yAxis.setNumberFormatOverride(yFormat);

        XYPlot xyPlot = new XYPlot();
        xyPlot.setDomainAxis(xAxisNumber);
        xyPlot.setRangeAxis(yAxis);
        xyPlot.setDomainGridlinesVisible(true);
        xyPlot.setRangeGridlinesVisible(true);

        // Draws shapes without connecting lines, giving one marker per row.
        XYItemRenderer xyRenderer = new XYLineAndShapeRenderer(false, true);
        xyRenderer.setBaseToolTipGenerator(xyDataset);
        xyPlot.setRenderer(0, xyRenderer);
        // In this pattern {0} is the series, {1} the x value and {2} the y value, formatted with
        // the axis formats, so a tip reads like "size=12, time=3.5, A".
        xyRenderer.setBaseToolTipGenerator(new StandardXYToolTipGenerator(xItem.getModelColumnName() + "={1}, "
                + yItem.getModelColumnName() + "={2}, " + "{0}", xFormat, yFormat));
        xyPlot.setDataset(0, xyDataset);
        return xyPlot;
    }

    private CategoryPlot buildCategoryPlot(AxisOrSerieComboBoxItem xItem, AxisOrSerieComboBoxItem yItem, AxisOrSerieComboBoxItem seriesItem) {

        ResultsCategoryMultiValueDataset catDataset = new ResultsCategoryMultiValueDataset(resultsTableModel, xItem.getModelColumn(), yItem
                .getModelColumn(), seriesItem.getModelColumn());

        NumberFormat yFormat;
        if (yItem.getFormat() instanceof NumberFormat) {
            yFormat = (NumberFormat) yItem.getFormat();
        } else {
            yFormat = new DecimalFormat("#.########");
        }

        CategoryAxis xAxisCategory = new CategoryAxis(xItem.getModelColumnName());
        boolean drawXGrid = true;
        // The category count sets the label layout: with more than 50, labels, ticks and vertical
        // gridlines are hidden; with 11 to 50 (say 30), labels are tilted 45 degrees; with 10 or
        // fewer, labels stay horizontal.
        if (catDataset.getColumnCount() > 50) {
            xAxisCategory.setTickLabelsVisible(false);
            xAxisCategory.setTickMarksVisible(false);
            drawXGrid = false;
        } else if (catDataset.getColumnCount() > 10) {
            xAxisCategory.setCategoryLabelPositions(CategoryLabelPositions.UP_45);
        } else {
            xAxisCategory.setCategoryLabelPositions(CategoryLabelPositions.STANDARD);
        }
        // Leaves 2% of the axis as gaps between categories and lets long category names wrap onto
        // up to four lines.
        xAxisCategory.setCategoryMargin(0.02);
        xAxisCategory.setMaximumCategoryLabelLines(4);

        NumberAxis yAxis = new NumberAxis(yItem.getModelColumnName());
        yAxis.setAutoRange(true);
        yAxis.setAutoRangeIncludesZero(false);
        yAxis.setStandardTickUnits(new StandardTickUnitSource());
        yAxis.setNumberFormatOverride(yFormat);

        CategoryPlot plot = new CategoryPlot();
        plot.setDomainAxis(xAxisCategory);
        plot.setRangeAxis(yAxis);
        plot.setDomainGridlinesVisible(drawXGrid);
        plot.setRangeGridlinesVisible(true);

        ScatterRendererTooltips catRenderer;
        catRenderer = new ScatterRendererTooltips();
        // Series offset is off and item margin is 0.05.
        catRenderer.setUseSeriesOffset(false);
        catRenderer.setItemMargin(0.05);

        int nbSeries = catDataset.getColumnCount();
        for (int i = 0; i < nbSeries; i++) {
        }

        plot.setRenderer(0, catRenderer);
        // Chart entities, which tooltips and mouse hits rely on, are created only for fewer than
        // 1000 points; at 1000 or more, no tooltips are shown.
        catRenderer.setBaseCreateEntities(catDataset.getNbDataPoints() < 1000);
        // {0} is the series, {1} the category and {2} the value formatted with the Y format, each
        // on its own line.
        catRenderer.setBaseToolTipGenerator(new StandardCategoryToolTipGenerator(yItem.getModelColumnName() + "={2},\n {0},\n {1}", yFormat));
        plot.setDataset(0, catDataset);

        return plot;
    }

    /**
     * Lazily creates one shared action, used by the Ctrl+S binding.
     */
    private Action getSaveAsAction() {
        if (actionSaveAs == null) {
            actionSaveAs = new AbstractAction("Save As...") {

                @Override
                public boolean isEnabled() {
                    return getChartPanel().getChart() != null;
                }

                public void actionPerformed(ActionEvent e) {
                    // Failures during saving are passed to the application error handler instead
                    // of propagating into the Swing event thread.
                    try {
                        getChartPanel().doSaveAs();
                    } catch (Throwable t) {
                        DiceErrorHandler.errorHandler.catchError(t);
                    }
                }
            };
        }
        return actionSaveAs;
    }
}
