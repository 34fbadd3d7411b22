/*
 * A filter on dictionary entries by key, dictionary name and description, all optional. encode
 * writes the filter as "key=value" pairs joined by "!", and decode reads that form back. Equality
 * and hashing use all three fields.
 */
package org.brametro.dice.domain;

import java.io.Serializable;

import org.brametro.dice.DICESerialVersionUID;
import org.springframework.util.ObjectUtils;

public class DicEntryFilter implements Serializable {
	public static final long serialVersionUID = DICESerialVersionUID.SERIAL_VERSION_UID;

	/**
	 * Used by encode() and inside the split pattern of decode. A change here must keep both
	 * readable by decode.
	 */
	private static final String SEPARATOR = "!";

	private Integer dicKey;
	private String dicName;
	private String descr;
	
	// dictionary names that are never stored in the filter
	private static final String[] SPECIAL_DICTIONARIES = new String[]{
		"Select", "isotope",
		"core_geometry", "pitch", "facility", "fuel_form", "fiss_mat", "assembly", "fuel_unit", "geometry", "core"};

	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof DicEntryFilter)) {
			return false;
		}

		DicEntryFilter other = (DicEntryFilter) o;
		return ObjectUtils.nullSafeEquals(dicKey, other.dicKey)
				&& ObjectUtils.nullSafeEquals(dicName, other.dicName)
				&& ObjectUtils.nullSafeEquals(descr, other.descr)
				;
	}

	public int hashCode() {
		int result = 17;
		result += 7 * ObjectUtils.nullSafeHashCode(dicKey);
		result += 7 * ObjectUtils.nullSafeHashCode(dicName);
		result += 7 * ObjectUtils.nullSafeHashCode(descr);
		return result;
	}

	public Integer getDicKey() {
		return dicKey;
	}

	public void setDicKey(Integer dicKey) {
		this.dicKey = dicKey;
	}

	public String getDicName() {
		return dicName;
	}

	public void setDicName(String dicName) {
		this.dicName = dicName;
	}

	public String getDescr() {
		return descr;
	}

	public void setDescr(String descr) {
		this.descr = descr;
	}

	/**
	 * Parses encode() output. For example, "dicKey=5!descr=abc" gives dicKey 5 and descr "abc".
	 * Only a separator followed by a key splits, so a value may hold the separator. An empty
	 * string gives a filter with all fields null.
	 */
	public static DicEntryFilter decode(String cookie) {
		DicEntryFilter result = new DicEntryFilter();
		// The lookahead consumes "!" only where a known key and "=" follow. So "descr=a!b" stays
		// one token, while "dicKey=5!descr=a" splits in two.
		for (String part : cookie.split(SEPARATOR + "(?=(dicKey|dicName|descr)=)")) {
			String token = part.trim();
			if (token.isEmpty()) {
				continue;
			}
			int iEqual = token.indexOf('=');
			// Rejects a token with no '=', one starting with '=', or one ending with '=' after
			// trimming. So "descr=" or "=5" throws, and an empty value can never be decoded.
			if ((iEqual < 1) || (iEqual >= token.length() - 1)) {
				throw new IllegalArgumentException("Can't find '=' in [" + token + "]");
			}
			String keyStr = token.substring(0, iEqual).trim();
			String valueStr = token.substring(iEqual + 1).trim();

			if ("dicKey".equals(keyStr)) {
				// A non-numeric value such as "dicKey=x" throws NumberFormatException from
				// Integer.valueOf.
				result.setDicKey(Integer.valueOf(valueStr));
			} else if ("dicName".equals(keyStr)) {
				boolean isSpecialDictionary = false;
				for (int i = 0; i < SPECIAL_DICTIONARIES.length; i++) {
					if (SPECIAL_DICTIONARIES[i].equals(valueStr)) {
						isSpecialDictionary = true;
						break;
					}
				}
				// A name on the special list leaves dicName null. For example,
				// "dicName=facility!descr=a" decodes with only descr set, so decode(encode()) can
				// drop a name that encode wrote.
				if (!isSpecialDictionary) {
					result.setDicName(valueStr);
				}
			} else if ("descr".equals(keyStr)) {
				// If a key repeats, the later token overwrites the earlier value.
				result.setDescr(valueStr);
			} else {
				throw new IllegalArgumentException("Unexpected token [" + token + "]");
			}
		}
		return result;
	}

	public String encode() {
		return encode(SEPARATOR);
	}

	/**
	 * Writes fields in a fixed order and skips null ones, then cuts the trailing separator. dicKey
	 * 5 and descr "abc" give "dicKey=5!descr=abc", and an all-null filter gives "". decode only
	 * splits on "!", so output with another separator is not its input.
	 */
	public String encode(String separator) {
		StringBuilder sb = new StringBuilder();
		if (dicKey != null) {
			sb.append("dicKey=").append(dicKey).append(separator);
		}
		if (dicName != null) {
			sb.append("dicName=").append(dicName).append(separator);
		}
		if (descr != null) {
			sb.append("descr=").append(descr).append(separator);
		}
		if (sb.length() > 0) {
			// remove last added separator
			sb.setLength(sb.length() - separator.length());
		}
		return sb.toString();
	}

	/**
	 * Unlike encode, this always prints all three fields, showing "null" where a field is unset.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("dicKey=");
		sb.append(dicKey);
		sb.append(", dicName=");
		sb.append(dicName);
		sb.append(", descr=");
		sb.append(descr);
		return sb.toString();
	}

}
