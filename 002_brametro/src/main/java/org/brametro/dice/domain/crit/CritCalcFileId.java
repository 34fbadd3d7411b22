/*
 * Identifies one calculation file by the criticality case, the file type and the calculation it
 * belongs to, whose code name and data library appear in the display text. The constructor rejects
 * null for all three parts, so equals, hashCode and compareTo can dereference them without checks.
 * toString gives a compact key form, while toGUIString builds a readable sentence from the
 * descriptions of the parts.
 */
package org.brametro.dice.domain.crit;

import org.brametro.dice.domain.CalcFileType;
import org.brametro.dice.domain.crit.CalculationId;
import org.brametro.handbook.domain.files.HandbookFileId;

public class CritCalcFileId extends HandbookFileId<CalcFileType> {

	public static final long serialVersionUID = 4920538032656433989L;

	private final CritCaseId caseId;
	private final CalcFileType calcFileType;
	private final CalculationId calcId;

	/**
	 * Constructor
	 * 
	 * @param caseId  non-null
	 * @param calcFileType  non-null
	 * @param calcId  non-null
	 */
	public CritCalcFileId(CritCaseId caseId, CalcFileType calcFileType, CalculationId calcId) {
		super();
		if (caseId == null) {
			throw new IllegalArgumentException("caseId is null");
		}
		if (calcFileType == null) {
			throw new IllegalArgumentException("calcFileType is null");
		}
		if (calcId == null) {
			throw new IllegalArgumentException("calcId is null");
		}
		this.caseId = caseId;
		this.calcFileType = calcFileType;
		this.calcId = calcId;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		else if (!(obj instanceof CritCalcFileId)) {
			return false;
		}
		else {
			CritCalcFileId o = (CritCalcFileId)obj;
			// Two ids are equal only when all three parts are equal; any object that is not a
			// CritCalcFileId is unequal.
			return caseId.equals(o.caseId)
					&& calcFileType.equals(o.calcFileType)
					&& calcId.equals(o.calcId);
		}
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		int r = 0;
		// Combines the three part hashes in the same order that equals compares them, so equal ids
		// give equal hashes.
		r = 31 * r + caseId.hashCode();
		r = 31 * r + calcFileType.hashCode();
		r = 31 * r + calcId.hashCode();
		return r;
	}

	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(HandbookFileId<CalcFileType> obj) {
		// Ordering is only defined among CritCalcFileId values; any other HandbookFileId subclass
		// gets IllegalArgumentException.
		if (!(obj instanceof CritCalcFileId)) {
			throw new IllegalArgumentException("Unexpected type : " + obj.getClass());
		}
		else {
			CritCalcFileId o = (CritCalcFileId)obj;
			// Sorts by case first, then by file type, then by calculation id, so all files of one
			// case sort together.
			int r = caseId.compareTo(o.caseId);
			if (r != 0) {
				return r;
			}
			r = calcFileType.compareTo(o.calcFileType);
			if (r != 0) {
				return r;
			}
			return calcId.compareTo(o.calcId);
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("case=").append(caseId);
		sb.append(" type=").append(calcFileType);
		sb.append(' ').append(calcId);
		return sb.toString();
	}

	public String toGUIString() {
		StringBuilder sb = new StringBuilder();
		// Produces text shaped like "<type label> file for <code> <library> calculation of
		// <case>".
		sb.append(calcFileType.getLabel()).append(" file");
		sb.append(" for ").append(calcId.getCodeName().getDescr());
		sb.append(' ').append(calcId.getDataLibrary().getDescr());
		sb.append(" calculation of ").append(caseId);
		return sb.toString();
	}

	/**
	 * @return the caseId
	 */
	public CritCaseId getCaseId() {
		return caseId;
	}

	/* (non-Javadoc)
	 * @see org.brametro.handbook.domain.files.HandbookFileId#getFileType()
	 */
	@Override
	public CalcFileType getFileType() {
		return calcFileType;
	}

	/**
	 * @return the calcId
	 */
	public CalculationId getCalcId() {
		return calcId;
	}
	
	
}
