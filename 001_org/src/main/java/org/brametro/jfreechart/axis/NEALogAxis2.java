/*
 * Builds the tick list for a log-scale axis by placing a tick at every whole multiple of each
 * power of the base, with labels in scientific notation that use a dot as decimal separator. The
 * horizontal and vertical tick hooks only choose a text anchor from the axis edge and then hand
 * off to one shared private builder, so both orientations get the same tick values.
 */
package org.brametro.jfreechart.axis;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jfree.chart.axis.LogAxis;
import org.jfree.chart.axis.NumberTick;
import org.jfree.chart.axis.TickType;
import org.jfree.data.Range;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.TextAnchor;

public class NEALogAxis2 extends LogAxis {

    private static final long serialVersionUID = 1L;

    public NEALogAxis2(String title){
		super(title);
		// English symbols with the separator forced to '.' keep labels the same under any default
		// locale, and the pattern gives scientific notation.
		DecimalFormatSymbols newSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
		newSymbols.setDecimalSeparator('.');
		DecimalFormat dec_form = new DecimalFormat("0.#E0#");
		dec_form.setDecimalFormatSymbols(newSymbols);
		setNumberFormatOverride(dec_form);		
    }

	private List<NumberTick> refreshTicks(Graphics2D g2, Rectangle2D dataArea, RectangleEdge edge, 
							TextAnchor textAnchor) {
        
			Range range = getRange();
			List<NumberTick> ticks = new ArrayList<NumberTick>();
			// The power range is widened outward to whole powers so partial decades at both ends
			// still get ticks; for example with base 10 and range 3 to 2000, start is 0 and end is
			// 4.
			int start = (int) Math.round(Math.floor(calculateLog(getLowerBound())));
			int end = (int) Math.round(Math.ceil(calculateLog(getUpperBound())));
			
			for (int i = start; i <= end; i++) {
				double v = Math.pow(getBase(), (double) i);
				// Tries multiples 1 up to below the base of each power; in the 3 to 2000 example,
				// 1 and 2 fall below the range and 3000 and above fall outside it, so neither is
				// added.
				for (double j = 1.0; j < getBase(); j+=1.0) {
					String l = createTickLabel(j * v);
					TickType type = TickType.MAJOR;
					// When more than two decades are covered, only the power itself (j = 1) stays
					// a labelled major tick and the other multiples become unlabelled minor ticks;
					// with two or fewer decades every multiple gets a label.
					if ((end - start) > 2) {
						if (j != 1.0) {
							type = TickType.MINOR;
							l = "";
						}
					}
					if (range.contains(j * v)) {
						ticks.add(new NumberTick(type, new Double(j * v), l, textAnchor, 
												TextAnchor.CENTER, 0.0));
					}
				}
			}
			return ticks;
        
	}    


	protected List<NumberTick> refreshTicksHorizontal(Graphics2D g2, Rectangle2D dataArea, RectangleEdge edge) {
	        
			TextAnchor textAnchor;
			// On the bottom edge text is anchored at its top centre so labels hang below the axis;
			// on the top edge they sit above it.
			if (RectangleEdge.BOTTOM.equals(edge)) {
				textAnchor = TextAnchor.TOP_CENTER;
			}
			else if (RectangleEdge.TOP.equals(edge)) {
				textAnchor = TextAnchor.BOTTOM_CENTER;
			}
			else {
				textAnchor = TextAnchor.CENTER;       
			}
			return refreshTicks(g2, dataArea, edge, textAnchor);
	}

	/**
	 * Calculates the positions of the tick labels for the axis.
	 *
	 * @param g2  the graphics device.
	 * @param dataArea  the area in which the plot should be drawn.
	 * @param edge  the location of the axis.
	 *
	 * @return A list of ticks.
	 */
	protected List refreshTicksVertical(Graphics2D g2, Rectangle2D dataArea, RectangleEdge edge) {
	        
			TextAnchor textAnchor;
			// On the left edge text is anchored at its right so labels end at the axis line; on
			// the right edge they start from it.
			if (RectangleEdge.LEFT.equals(edge)) {
				textAnchor = TextAnchor.CENTER_RIGHT;
			}
			else if (RectangleEdge.RIGHT.equals(edge)) {
				textAnchor = TextAnchor.CENTER_LEFT;
			}
			else {
				textAnchor = TextAnchor.CENTER;       
			}
			return refreshTicks(g2, dataArea, edge, textAnchor);
	}

}
