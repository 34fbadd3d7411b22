/*
 * Base of the sensitivity plot ids: it holds the origin and the file format that all of them
 * share, and the first two keys of their ordering, which the format subclasses extend. Since
 * origin is compared before format, a sorted list groups all plots of one origin together.
 */
package org.brametro.dice.app.gui.theme.crit.sensitivity;

import org.brametro.dice.app.gui.theme.crit.plots.PlotId;
import org.brametro.dice.app.gui.theme.crit.plots.PlotOrigin;
import org.brametro.dice.domain.crit.sensitivity.EFormat;

/**
 * The plot Id of a sensitivity plot: the plot origin and the format of the sensitivity file it is
 * read from. Each format has its own subclass, which adds what selects the data inside the file
 * (isotope, reaction, profile...) and compares it in equals, hashCode and compareTo.
 */
public abstract class SensitivityPlotId extends PlotId implements Comparable<SensitivityPlotId> {
	/**
	 * The case or user file the data come from; it is compared first in compareToImpl.
	 */
	protected final PlotOrigin plotOrigin;
	protected final EFormat format;

	protected SensitivityPlotId(PlotOrigin plotOrigin, EFormat format) {
		this.plotOrigin = plotOrigin;
		this.format = format;
	}

	public PlotOrigin getPlotOrigin() {
		return plotOrigin;
	}

	public EFormat getFormat() {
		return format;
	}

	/**
	 * Sorts by origin first, then by format in enum declaration order. Zero means both ids read the
	 * same file, so the subclass may then compare its own fields.
	 */
	protected int compareToImpl(SensitivityPlotId o) {
		int r = plotOrigin.compareTo(o.plotOrigin);
		if (r != 0) {
			return r;
		}
		return format.compareTo(o.format);
	}
}
