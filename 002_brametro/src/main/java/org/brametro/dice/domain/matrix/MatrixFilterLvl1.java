/*
 * Holds the first-level matrix filter: an evaluation id filter, a set of country lab facilities
 * and a flag for showing cross references.
 */
package org.brametro.dice.domain.matrix;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.brametro.dice.domain.Facility;
import org.brametro.dice.domain.crit.CritEvalIdFilter;

public class MatrixFilterLvl1 implements Serializable {

	public static final long serialVersionUID = 4920538032656433989L;

	/**
	 * Shared default with an empty id filter, no facilities and cross references shown.
	 */
	public static final MatrixFilterLvl1 EMPTY = new MatrixFilterLvl1();
	
	private final CritEvalIdFilter evalIdFilter;
	private final Set<Facility> countryLabFacilities;
	private final boolean showXRefs;
	
	/** Singleton */
	private MatrixFilterLvl1() {
		this(new CritEvalIdFilter(), Collections.emptyList(), true);		
	}

	public MatrixFilterLvl1(CritEvalIdFilter evalIdFilter, Collection<Facility> countryLabFacilities, 
			boolean showXRefs) {
		super();
		this.evalIdFilter = evalIdFilter;
		// The facilities are copied into a new set, so later changes to the caller's collection do
		// not reach this filter.
		this.countryLabFacilities = new HashSet<Facility>(countryLabFacilities);
		this.showXRefs = showXRefs;
	}

	public CritEvalIdFilter getEvalIdFilter() {
		return evalIdFilter;
	}

	public Collection<Facility> getCountryLabFacilities() {
		return countryLabFacilities;
	}
	
	/**
	 * showXRefs plays no part here; a filter is empty when both the id filter and the facility set
	 * are empty.
	 */
	public boolean isEmpty() {
		return evalIdFilter.isEmpty() && countryLabFacilities.isEmpty();
	}
	
	public boolean isShowXRefs() {
		return showXRefs;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("MatrixFilterLvl1[");
		
		sb.append(evalIdFilter);
		sb.append(',');
		
		// An empty facility set prints as "all", matching its meaning as no restriction.
		if (countryLabFacilities.isEmpty()) {
			sb.append("all");
		}
		else {
			boolean first = true;
			
			for (Facility clf : countryLabFacilities) {
				if (!first) {
					sb.append(',');
				}
				
				sb.append(clf.toDebugString());		
				first = false;
			}
		}
		
		sb.append(',');
		sb.append("xrefs=").append(showXRefs);
		
		sb.append(']');
		
		return sb.toString();
	}
	
	
}
