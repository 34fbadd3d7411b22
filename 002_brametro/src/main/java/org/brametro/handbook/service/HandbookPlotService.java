/*
 * Contract for the service behind measured-versus-calculated plots. It names the columns of the
 * collapsed and expanded point views, the axes and their defaults, and whether uncertainties are
 * in percent, then builds the sorted points of a query. Axes travel as plain Serializable objects,
 * so only the service knows their concrete type.
 */
package org.brametro.handbook.service;

import java.io.Serializable;
import java.util.List;

import org.brametro.dice.domain.search.DiceQuery;
import org.brametro.dice.domain.search.DiceQueryColumns;
import org.brametro.handbook.domain.plots.AverageMethod;
import org.brametro.handbook.domain.plots.PlotMeasCalcPoint;
import org.brametro.handbook.domain.plots.SortByValueCriteria;
import org.brametro.handbook.domain.similar.SimilarityCriteria;

/**
 * Points of the measured versus calculated plots. The axes are the service's own serializable
 * axis objects.
 *
 * @param <K> the entity id type
 */
public interface HandbookPlotService<K> {

	/**
	 * @return the columns shown for a point, collapsed view
	 */
	DiceQueryColumns getCollapsedColumns();

	/**
	 * @return the columns shown for a point, expanded view
	 */
	DiceQueryColumns getExpandedColumns();

	/**
	 * @return the axes the points can be plotted along
	 */
	List<? extends Serializable> getAvailableAxes();

	/**
	 * Default for axis 1; it is declared to throw any Exception, so callers must handle a checked
	 * failure.
	 */
	Serializable getDefaultAxis1() throws Exception;

	/**
	 * Default for axis 2, with the same broad throws clause.
	 */
	Serializable getDefaultAxis2() throws Exception;

	/**
	 * @return whether the uncertainties of the points are in percent
	 */
	boolean uncertaintiesInPercent() throws Exception;

	/**
	 * @param customColumns columns to read for each point
	 * @param query the entities and calculations to plot
	 * @param avgScList similarity criteria the entities are averaged along, possibly none
	 * @param avgMethod how the similarities along several criteria are averaged
	 * @param sortByValueCriteria value the points are sorted by
	 * @return the points, sorted
	 */
	List<PlotMeasCalcPoint<K>> getPoints(DiceQueryColumns customColumns, DiceQuery query,
			List<SimilarityCriteria> avgScList, AverageMethod avgMethod, SortByValueCriteria sortByValueCriteria);
}
