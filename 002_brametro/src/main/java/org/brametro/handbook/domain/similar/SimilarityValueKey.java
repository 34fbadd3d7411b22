/*
 * Immutable, serializable composite key of entity id, optional calculation and axis for one
 * similarity value; it is used as a map key, so equality and hashing cover all three parts.
 */
package org.brametro.handbook.domain.similar;

import java.io.Serializable;

import org.brametro.dice.domain.crit.CalculationId;

/**
 * Key of one similarity value: the entity, the calculation the value was computed from (null when
 * the entity has no data on the axis) and the axis.
 *
 * @param <K> the entity id type
 * @param <A> the axis type
 */
public class SimilarityValueKey<K extends Comparable<? super K>, A extends SimilarityAxis> implements Serializable {

	public static final long serialVersionUID = 3048450144849904170L;

	private final K id;
	private final CalculationId calcId;
	private final A axis;

	/**
	 * @param id entity id
	 * @param calcId calculation, or null for an entity without data
	 * @param axis axis
	 */
	public SimilarityValueKey(K id, CalculationId calcId, A axis) {
		this.id = id;
		this.calcId = calcId;
		this.axis = axis;
	}

	public K getId() {
		return id;
	}

	public CalculationId getCalcId() {
		return calcId;
	}

	public A getAxis() {
		return axis;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		SimilarityValueKey<?, ?> o = (SimilarityValueKey<?, ?>) obj;
		// id and axis must not be null because they are dereferenced; calcId may be null, and two
		// null calculations count as equal. getClass keeps keys of different subclasses apart.
		return id.equals(o.id)
				&& (calcId == null ? o.calcId == null : calcId.equals(o.calcId))
				&& axis.equals(o.axis);
	}

	@Override
	public int hashCode() {
		int r = id.hashCode();
		// A null calculation contributes 0 to the usual 31-based combination, which matches
		// equals.
		r = 31 * r + (calcId == null ? 0 : calcId.hashCode());
		r = 31 * r + axis.hashCode();
		return r;
	}

	@Override
	public String toString() {
		return axis + " " + id + " " + calcId;
	}
}
