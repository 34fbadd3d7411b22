/*
 * Identifies a matrix file by a CritEvalId, used where HandbookFileId keys are expected.
 */
package org.brametro.dice.domain.matrix;

import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.handbook.domain.files.HandbookFileId;

public class MatrixLvl1Id extends HandbookFileId<MatrixFileType> {

	public static final long serialVersionUID = 4920538032656433989L;
	
	private final CritEvalId evalId;

	public MatrixLvl1Id(CritEvalId evalId) {
		super();
		// Rejecting null here lets equals, hashCode and compareTo dereference evalId without
		// checks.
		if (evalId == null) {
			throw new IllegalArgumentException("evalId is null");
		}
		this.evalId = evalId;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		else if (!(obj instanceof MatrixLvl1Id)) {
			return false;
		}
		else {
			MatrixLvl1Id o = (MatrixLvl1Id) obj;
			return evalId.equals(o.evalId);
		}	
	}

	@Override
	public int hashCode() {
		return evalId.hashCode();
	}

	/**
	 * Ordering is defined only between MatrixLvl1Id instances; any other HandbookFileId subclass
	 * throws IllegalArgumentException.
	 */
	@Override
	public int compareTo(HandbookFileId<MatrixFileType> obj) {
		if (!(obj instanceof MatrixLvl1Id)) {
			throw new IllegalArgumentException("Unexpected type : " + obj.getClass());
		}
		
		MatrixLvl1Id o = (MatrixLvl1Id) obj;
		
		return evalId.compareTo(o.evalId);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Uses the short form of the eval id, while toGUIString gives its full toString.
		sb.append("MatrixLvl1Id[").append(evalId.toShortString()).append(']');
		return sb.toString();
	}
	
	public String toGUIString() {
		return evalId.toString();
	}

	@Override
	public MatrixFileType getFileType() {
		return MatrixFileType.INSTANCE;
	}

	public CritEvalId getEvalId() {
		return evalId;
	}
	
}
