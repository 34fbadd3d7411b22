/*
 * Bundles the filters applied to a matrix: an evaluation-id filter, a set of facilities and a
 * cross-reference display flag. EMPTY uses a fresh CritEvalIdFilter, no facilities and showXRefs
 * set to true.
 */
package org.brametro.dice.domain.matrix;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.brametro.dice.domain.Facility;
import org.brametro.dice.domain.crit.CritEvalIdFilter;

public class MatrixFilter implements Serializable {

	public static final long serialVersionUID = 4920538032656433989L;

	public static final MatrixFilter EMPTY = new MatrixFilter();

	private final CritEvalIdFilter evalIdFilter;
	private final Set<Facility> countryLabFacilities;
	private boolean showXRefs;

	private MatrixFilter() {
		this(new CritEvalIdFilter(), Collections.<Facility> emptyList(), true);
	}

	public MatrixFilter(CritEvalIdFilter evalIdFilter, Collection<Facility> countryLabFacilities,
			boolean showXRefs) {
		this.evalIdFilter = evalIdFilter;
		// Copied into a HashSet, so duplicate facilities collapse and later changes to the
		// caller's collection do not reach the filter.
		this.countryLabFacilities = new HashSet<>(countryLabFacilities);
		this.showXRefs = showXRefs;
	}

	public CritEvalIdFilter getEvalIdFilter() {
		return evalIdFilter;
	}

	public Collection<Facility> getCountryLabFacilities() {
		// Returns the internal set itself, not a copy.
		return countryLabFacilities;
	}

	public boolean isEmpty() {
		// showXRefs plays no part in emptiness.
		return evalIdFilter.isEmpty() && countryLabFacilities.isEmpty();
	}

	public boolean isShowXRefs() {
		return showXRefs;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("MatrixFilter[");
		sb.append(evalIdFilter.toString());
		sb.append(",");
		// No facilities prints as "all"; otherwise the facilities appear in HashSet order, which
		// need not match the order they were given in.
		if (countryLabFacilities.isEmpty()) {
			sb.append("all");
		}
		else {
			boolean first = true;
			for (Facility clf : countryLabFacilities) {
				if (!first) {
					sb.append(",");
				}
				sb.append(clf.toDebugString());
				first = false;
			}
		}
		sb.append(",");
		sb.append("xrefs=" + showXRefs);
		sb.append("]");
		return sb.toString();
	}

}
