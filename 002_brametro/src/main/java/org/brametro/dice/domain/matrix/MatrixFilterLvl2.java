/*
 * Extends the first-level filter with two sets of evaluation ids to cut rows and columns from the
 * matrix, copying the three first-level values from a given filter.
 */
package org.brametro.dice.domain.matrix;

import java.util.Collections;
import java.util.Set;

import org.brametro.dice.domain.crit.CritEvalId;

public class MatrixFilterLvl2 extends MatrixFilterLvl1 {

	public static final long serialVersionUID = 4920538032656433989L;

	/**
	 * Built from MatrixFilterLvl1.EMPTY with no cuts.
	 */
	public static final MatrixFilterLvl2 EMPTY = new MatrixFilterLvl2();
	
	private final Set<CritEvalId> cutRowEvalIds;
	private final Set<CritEvalId> cutColEvalIds;
		
	/** Singleton */
	private MatrixFilterLvl2() {
		this(MatrixFilterLvl1.EMPTY, Collections.emptySet(), Collections.emptySet());		
	}

	public MatrixFilterLvl2(MatrixFilterLvl1 matrixLvl1Filter, 
			Set<CritEvalId> cutRowEvalIds, Set<CritEvalId> cutColEvalIds) {
		super(matrixLvl1Filter.getEvalIdFilter(), matrixLvl1Filter.getCountryLabFacilities(), matrixLvl1Filter.isShowXRefs());
		// Both cut sets are stored as passed, without a copy.
		this.cutRowEvalIds = cutRowEvalIds;
		this.cutColEvalIds = cutColEvalIds;
	}
	
	/**
	 * The inherited isEmpty looks only at the first-level parts; this reports whether either cut
	 * set has any id.
	 */
	public boolean isCut() {
		return !cutRowEvalIds.isEmpty() || !cutColEvalIds.isEmpty();
	}
	
	public Set<CritEvalId> getCutRowEvalIds() {
		return cutRowEvalIds;
	}
	
	public Set<CritEvalId> getCutColEvalIds() {
		return cutColEvalIds;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("MatrixFilterLvl2[");
		
		sb.append(super.toString());				
		// Only the sizes of the cut sets are printed, not their ids.
		sb.append(",cutRows=").append(cutRowEvalIds.size());
		sb.append(",cutCols=").append(cutColEvalIds.size());
		
		sb.append(']');
		
		return sb.toString();
	}
}
