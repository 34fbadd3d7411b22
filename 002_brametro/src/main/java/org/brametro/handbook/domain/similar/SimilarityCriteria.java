/*
 * Immutable, serializable triple of axis, reference parameter and threshold that describes a
 * similarity filter; the axis selects the similarity service and the parameter is handed to it.
 */
package org.brametro.handbook.domain.similar;

import java.io.Serializable;

/**
 * "Similar to" filter: the entities whose similarity to the parameter along the axis is at least
 * the minimal similarity.
 */
public class SimilarityCriteria implements Serializable {

	public static final long serialVersionUID = 3048450144849904170L;

	private final SimilarityAxis axis;
	private final Serializable parameter;
	private final float minSimilarity;

	/**
	 * @param axis the axis, which selects the similarity service
	 * @param parameter the reference the entities are compared to, of the parameter type of the
	 *            axis' service
	 * @param minSimilarity smallest similarity kept
	 */
	public SimilarityCriteria(SimilarityAxis axis, Serializable parameter, float minSimilarity) {
		this.axis = axis;
		this.parameter = parameter;
		this.minSimilarity = minSimilarity;
	}

	public SimilarityAxis getAxis() {
		return axis;
	}

	/**
	 * Returned as Object although stored as Serializable, so callers need a cast to the parameter
	 * type of the axis' service.
	 */
	public Object getParameter() {
		return parameter;
	}

	public float getMinSimilarity() {
		return minSimilarity;
	}

	@Override
	public String toString() {
		// Uses the axis label, since SimilarityAxis.toString returns it, giving for example "label
		// >= 0.5".
		return axis + " >= " + minSimilarity;
	}
}
