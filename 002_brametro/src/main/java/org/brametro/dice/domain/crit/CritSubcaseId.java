/*
 * Identifies a subcase as a case id plus one letter, with '@' marking the common data of a case.
 * Every instance made by create, valueOf or deserialization goes through one static intern pool,
 * so equal ids are shared. valueOf parses text, isValidSubcaseId checks text without building an
 * id, and toString and toShortString write an id back, leaving out the '@'.
 */
package org.brametro.dice.domain.crit;

import java.io.ObjectStreamException;
import java.io.Serializable;

import org.brametro.tools.pool.InternPool;

/**
 * Identifier for crit case subcase 
 * 
 */
public class CritSubcaseId implements 
	Comparable<CritSubcaseId>, Serializable {
	
	public static final long serialVersionUID = 4920538032656433989L;
	
	/** case ID */
	private final CritCaseId caseId;

	/** subcase letter */
	private final Character letter;

	/** constant for no subcase (i.e for common data) */
	public static final Character NO_SUBCASE = '@';
	
	/** intern pool */
	private static InternPool<CritSubcaseId> internPool = new InternPool<CritSubcaseId>();

	
	/**
	 * Constructor
	 * @param caseId case ID
	 * @param letter subcase letter
	 */
	private CritSubcaseId(CritCaseId caseId, Character letter) {
		this.caseId = caseId;
		this.letter = letter;
	}
	
	/**
	 * Builds a candidate and returns whatever the pool gives back for it, so callers must use the
	 * result rather than the object built here.
	 */
	public static CritSubcaseId create(CritCaseId caseId, Character letter) {
		CritSubcaseId r = new CritSubcaseId(caseId, letter);
		return internPool.intern(r);
	}
	
	
    /**
     * resolves a deserialized instance through the intern pool
     * @return the interned instance
     */
    protected Object readResolve() throws ObjectStreamException {
        // Without this, deserialization would skip create and leave a second equal instance
        // outside the pool.
        return internPool.intern(this);
    }


    
    /**
	 * @return the caseId
	 */
	public CritCaseId getCaseId() {
		return caseId;
	}


	
	/**
	 * @return the letter
	 */
	public Character getLetter() {
		return letter;
	}
	
	
	/**
	 * @return true if this is the common subcase ('@')
	 */
	public boolean isCommonSubcase() {
		return NO_SUBCASE.equals(letter);
	}


	public boolean equals(Object o) {
		if(o == this) return true;
		if(!(o instanceof CritSubcaseId)) return false;
		CritSubcaseId other = (CritSubcaseId) o;
		return caseId.equals(other.caseId) 
			&& letter.equals(other.letter);
	}


	/**
	 * Combines both fields that equals compares, so equal ids get equal hashes.
	 */
	public int hashCode() {
		return caseId.hashCode() + 27 * letter.hashCode();
	}


	/**
	 * Orders by case first, then by letter; '@' (64) is below 'a' (97), so a case's common subcase
	 * sorts before its lettered subcases.
	 */
	@Override
	public int compareTo(CritSubcaseId o) {
		int r = caseId.compareTo(o.caseId);
		if(r != 0) {
			return r;
		}
		r = letter.compareTo(o.letter);
		if(r != 0) {
			return r;
		}
		return 0;
	}


	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(caseId);
		if(!letter.equals(NO_SUBCASE)) {
			sb.append(letter);
		}
		return sb.toString();
	}


	public String toShortString() {
		StringBuilder sb = new StringBuilder();
		sb.append(caseId.toShortString());
		if(!letter.equals(NO_SUBCASE)) {
			sb.append(letter);
		}
		return sb.toString();
	}

	public static boolean isValidSubcaseId(String str, boolean allowShortNotation) {
		if(str == null) {
			return false;
		}
		// A bare case id counts as valid on its own, since that is the no-subcase form.
		if(CritCaseId.isValidCaseId(str, allowShortNotation)) {
			return true;
		}
		if(str.isEmpty()) {
			return false;
		}
		char lastChar = str.charAt(str.length() - 1);
		String caseStr = str.substring(0, str.length()-1);
		if((lastChar >= 'a' && lastChar <= 'z')
			|| (lastChar >= 'A' && lastChar <= 'Z')) {
			return CritCaseId.isValidCaseId(caseStr, allowShortNotation);
		} else {
			return false;
		}
	}


	public static CritSubcaseId valueOf(String str) {
		return valueOf(str, false);
	}

	
	/**
	 * str must not be null. An upper-case final letter is lowered, so text ending in "B" and text
	 * ending in "b" give the same id; any other final character makes the whole string a case id
	 * with the '@' subcase.
	 */
	public static CritSubcaseId valueOf(String str, boolean allowShortNotation) {
		if(str.isEmpty()) {
			throw new IllegalArgumentException("Illegal subcase ID : [" + str + "]");
		}
		char lastChar = str.charAt(str.length() - 1);
		String caseStr = str.substring(0, str.length()-1);
		if(lastChar >= 'a' && lastChar <= 'z') {
			CritCaseId caseId = CritCaseId.valueOf(caseStr, allowShortNotation);
			Character letter = lastChar;
			CritSubcaseId r = new CritSubcaseId(caseId, letter);
			return internPool.intern(r);
		} else if(lastChar >= 'A' && lastChar <= 'Z') {
			CritCaseId caseId = CritCaseId.valueOf(caseStr, allowShortNotation);
			Character letter = Character.toLowerCase(lastChar);
			CritSubcaseId r = new CritSubcaseId(caseId, letter);
			return internPool.intern(r);
		} else {
			CritSubcaseId r = new CritSubcaseId(CritCaseId.valueOf(str, allowShortNotation), NO_SUBCASE);
			return internPool.intern(r);
		}
	}


}
