/*
 * Represents a search as a list of criteria joined by AND, and rejects any empty criterion at
 * construction. Equality and hash code ignore order, and toString joins the criteria's own text
 * with " AND ".
 */
package org.brametro.dice.domain.search;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DiceQuery implements Serializable {

	public static final long serialVersionUID = 4920538032656433989L;

	private List<Criteria> criteriaList;

	public DiceQuery(List<Criteria> criteriaList) {
		// The caller's list is kept by reference; getCriteriaList wraps it in a read-only view
		// rather than copying it.
		this.criteriaList = criteriaList;
		// A null list fails here with NullPointerException.
		for (Criteria criteria : criteriaList) {
			if (criteria.isEmpty()) {
				throw new IllegalArgumentException("Empty criteria : " + criteria.toString());
			}
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof DiceQuery)) {
			return false;
		}
		DiceQuery other = (DiceQuery) obj;

		// Comparison with a Set to get order-independent comparison
		Set<Criteria> thisCriteriaSet = new HashSet<>(criteriaList);
		Set<Criteria> otherCriteriaSet = new HashSet<>(other.criteriaList);
		// Duplicates collapse too, so criteria [a, a, b] equal [b, a].
		return thisCriteriaSet.equals(otherCriteriaSet);
	}

	@Override
	public int hashCode() {
		// Hash code with a Set, so order is not significant to hash code
		Set<Criteria> criteriaSet = new HashSet<>(criteriaList);
		return criteriaSet.hashCode();
	}

	public List<Criteria> getCriteriaList() {
		return Collections.unmodifiableList(criteriaList);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (Criteria criteria : criteriaList) {
			if (!criteria.isEmpty()) {
				if (first) {
					first = false;
				}
				else {
					sb.append(" AND ");
				}
				sb.append(criteria.toString());
			}
		}
		return sb.toString();
	}

}
