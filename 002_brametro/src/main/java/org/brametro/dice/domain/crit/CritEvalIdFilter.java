/*
 * Holds optional criteria for evaluation IDs, where a null field leaves that part unconstrained.
 * getFilterString turns the criteria into a LIKE-style pattern with % wildcards. encode and decode
 * convert the criteria to and from "key=value" pairs joined by "!". Setters may be called in any
 * order, and isEmpty reports when no field is set.
 */
package org.brametro.dice.domain.crit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.brametro.dice.domain.crit.CritEvalId.FissileMaterial;
import org.brametro.dice.domain.crit.CritEvalId.PhysicalForm;
import org.brametro.dice.domain.crit.CritEvalId.Spectrum;
import org.brametro.tools.StringToolbox;

public class CritEvalIdFilter implements Serializable {

	public static final long serialVersionUID = 4920538032656433989L;

	private final static String SEPARATOR = "!";

	private Boolean subCritical;
	private FissileMaterial fissileMaterial;
	private PhysicalForm    physicalForm;
	private Spectrum        spectrum;
	private Integer             numericId;

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof CritEvalIdFilter))
			return false;
		CritEvalIdFilter other = (CritEvalIdFilter) o;
		// Each pair of fields is compared null-aware, so two empty filters are equal.
		return  (subCritical==null      ? other.subCritical==null      : subCritical.equals(other.subCritical)) &&
		        (fissileMaterial==null  ? other.fissileMaterial==null  : fissileMaterial.equals(other.fissileMaterial)) &&
		        (physicalForm==null     ? other.physicalForm==null     : physicalForm.equals(other.physicalForm)) &&
		        (spectrum==null         ? other.spectrum==null         : spectrum.equals(other.spectrum)) &&
		        (numericId==null        ? other.numericId==null        : numericId.equals(other.numericId)) ;
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Adds seven times each field's hash to 17, counting 0 for null, so an empty filter hashes
		// to 17.
		int result = 17;
		result += 7*(subCritical != null ? subCritical.hashCode() : 0);
		result += 7*(fissileMaterial!= null ? fissileMaterial.hashCode() : 0);
		result += 7*(physicalForm   != null ? physicalForm.hashCode() : 0);
		result += 7*(spectrum       != null ? spectrum.hashCode() : 0);
		result += 7*(numericId      != null ? numericId.hashCode() : 0);
		return result;
	}

	public FissileMaterial getFissileMaterial() {
		return fissileMaterial;
	}

	public void setFissileMaterial(CritEvalId.FissileMaterial fissileMaterial) {
		this.fissileMaterial = fissileMaterial;
	}

	public Integer getNumericId() {
		return numericId;
	}

	public void setNumericId(Integer numericId) {
		this.numericId = numericId;
	}

	public PhysicalForm getPhysicalForm() {
		return physicalForm;
	}

	public void setPhysicalForm(CritEvalId.PhysicalForm physicalForm) {
		this.physicalForm = physicalForm;
	}

	public Spectrum getSpectrum() {
		return spectrum;
	}

	public void setSpectrum(CritEvalId.Spectrum spectrum) {
		this.spectrum = spectrum;
	}

	public Boolean getSubCritical() {
		return subCritical;
	}

	public void setSubCritical(Boolean subCritical) {
		this.subCritical = subCritical;
	}

	public boolean isEmpty() {
		return subCritical==null && fissileMaterial==null && physicalForm==null && spectrum==null && numericId==null;
	}

    /**
     * Builds the pattern in ID order, with % for each unset part; with fissileMaterial HEU and
     * spectrum THERM it gives "HEU-%-THERM-%". A "SUB-" prefix is written only when subCritical is
     * TRUE, so null and FALSE both start directly with the material. The number goes through
     * StringToolbox.rightJustisfy with width 3 and fill '0'.
     */
    public String getFilterString() {
        StringBuilder sb = new StringBuilder();
        // Returns a pattern with no fixed text, which also matches IDs that begin with "SUB-".
        if (isEmpty()) {
            return "%-%-%-%";
        }
        if (subCritical!=null && subCritical) {
            sb.append("SUB-");
        }
        sb.append(fissileMaterial!=null ? fissileMaterial.getSQLId(): "%");
        sb.append('-');
        sb.append(physicalForm!=null ? physicalForm.getSQLId(): "%");
        sb.append('-');
        sb.append(spectrum!=null ? spectrum.getSQLId(): "%");
        sb.append('-');
        if (numericId!=null) {
            sb.append(StringToolbox.rightJustisfy(numericId.toString(), 3, '0'));
        } else {
            sb.append('%');
        }
        return sb.toString();
    }



    /**
     * Parses the format written by encode(): the text is split on "!" and each token is trimmed
     * and split at its first '='. Keys are case-sensitive, and enum values must be constant names
     * in exact case. Boolean.valueOf yields false for anything but "true" in any case, and
     * Integer.valueOf throws NumberFormatException on non-numbers. A repeated key keeps its last
     * value, and an empty string yields an empty filter.
     */
    public static CritEvalIdFilter decode(String cookie) {
		CritEvalIdFilter result = new CritEvalIdFilter();
		StringTokenizer st = new StringTokenizer(cookie, SEPARATOR);
		while (st.hasMoreTokens()) {
			String token = st.nextToken().trim();
			int iEqual = token.indexOf('=');
			// Rejects a token with no '=', with '=' first (an empty key) or with '=' last (an
			// empty value), so "spectrum=" throws IllegalArgumentException.
			if ((iEqual < 1) || (iEqual >= (token.length() - 1))) {
				throw new IllegalArgumentException("Can't find '=' in [" + token + "]");
			}
			String keyStr = token.substring(0, iEqual).trim();
			String valueStr = token.substring(iEqual + 1).trim();
			if ("subCritical".equals(keyStr)) {
			    result.setSubCritical(Boolean.valueOf(valueStr));
			} else if ("fissileMaterial".equals(keyStr)) {
				result.setFissileMaterial(FissileMaterial.valueOf(valueStr));
			} else if ("physicalForm".equals(keyStr)) {
				result.setPhysicalForm(PhysicalForm.valueOf(valueStr));
			} else if ("spectrum".equals(keyStr)) {
				result.setSpectrum(Spectrum.valueOf(valueStr));
			} else if ("numericId".equals(keyStr)) {
				result.setNumericId(Integer.valueOf(valueStr));
	} else {
				// An unknown key throws instead of being skipped, so a decoded filter never
				// silently drops a criterion.
				throw new IllegalArgumentException(
						"Unexpected token [" + token + "]");
			}
		}
		return result;
	}

	public String encode() {
		return encode(SEPARATOR);
	}

	/**
	 * Writes only the set fields, in the fixed order subCritical, fissileMaterial, physicalForm,
	 * spectrum, numericId, with enums by name. For example, subCritical TRUE and numericId 3 give
	 * "subCritical=true!numericId=3", and an empty filter gives an empty string. decode splits
	 * only on "!", so output written with another separator cannot be read back by decode.
	 */
	public String encode(final String separator) {
		StringBuilder sb = new StringBuilder();
		if (subCritical != null) {
		    sb.append("subCritical=").append(subCritical).append(separator);
		}
		if (fissileMaterial != null) {
			sb.append("fissileMaterial=").append(fissileMaterial).append(separator);
		}
		if (physicalForm != null) {
			sb.append("physicalForm=").append(physicalForm).append(separator);
		}
		if (spectrum != null) {
			sb.append("spectrum=").append(spectrum).append(separator);
		}
		if (numericId != null) {
			sb.append("numericId=").append(numericId).append(separator);
		}
		if (sb.length() > 0) {
			// drop the trailing separator
			sb.setLength(sb.length() - String.valueOf(separator).length());
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		// Produces a readable form with the key "subcritical" in lower case, codes from getSQLId
		// and ", " between tokens. decode does not read this format.
		if (isEmpty())
			return "Filter=empty";
		List<String> tokens = new ArrayList<String>();
		if (subCritical != null) {
		    tokens.add("subcritical=" + subCritical);
		}
		if (fissileMaterial != null) {
			tokens.add("fissileMaterial=" + fissileMaterial.getSQLId());
		}
		if (physicalForm != null) {
			tokens.add("physicalForm=" + physicalForm.getSQLId());
		}
		if (spectrum != null) {
			tokens.add("spectrum=" + spectrum.getSQLId());
		}
		if (numericId != null) {
			tokens.add("numericId=" + numericId);
		}
		return "Filter=" + StringToolbox.join(", ", tokens);
	}
}
