/*
 * Identifies a matrix file by a CritCaseId together with a Type of UNCS or SENS.
 */
package org.brametro.dice.domain.matrix;

import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.handbook.domain.files.HandbookFileId;

public class MatrixLvl2Id extends HandbookFileId<MatrixFileType> {

	public static enum Type {
		UNCS, SENS
	}
	
	public static final long serialVersionUID = 4920538032656433989L;
	
	private final CritCaseId caseId;
	private final Type type;

	public MatrixLvl2Id(CritCaseId caseId, Type type) {
		super();
		// Only caseId is checked; type may be null.
		if (caseId == null) {
			throw new IllegalArgumentException("caseId is null");
		}
		this.caseId = caseId;
		this.type = type;
	}
	
	/**
	 * Equality, hashCode and compareTo use caseId alone, so two ids that differ only in type
	 * compare equal and share one hash slot.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		else if (!(obj instanceof MatrixLvl2Id)) {
			return false;
		}
		else {
			MatrixLvl2Id o = (MatrixLvl2Id) obj;
			return caseId.equals(o.caseId);
		}	
	}

	@Override
	public int hashCode() {
		return caseId.hashCode();
	}

	@Override
	public int compareTo(HandbookFileId<MatrixFileType> obj) {
		// Ordering is defined only between MatrixLvl2Id instances; any other HandbookFileId
		// subclass throws IllegalArgumentException.
		if (!(obj instanceof MatrixLvl2Id)) {
			throw new IllegalArgumentException("Unexpected type : " + obj.getClass());
		}
		
		MatrixLvl2Id o = (MatrixLvl2Id) obj;
		
		return caseId.compareTo(o.caseId);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("MatrixLvl2Id[").append(caseId.toShortString()).append(']');
		return sb.toString();
	}
	
	public String toGUIString() {
		return caseId.toString();
	}

	@Override
	public MatrixFileType getFileType() {
		return MatrixFileType.INSTANCE;
	}

	public CritCaseId getCaseId() {
		return caseId;
	}
	
	public Type getType() {
		return type;
	}
	
}
