/*
 * Holds optional criteria on the five parts of a FundEvalId, each left null when unconstrained,
 * and renders them three ways. getFilterString gives a FUND- pattern with % for each unset part.
 * encode gives '!'-separated key=value tokens, which decode parses back. toString gives a readable
 * summary. Equality and hashing cover all five fields, so filters with the same criteria match as
 * map keys.
 */
package org.brametro.dice.domain.fund;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.brametro.tools.StringToolbox;
import org.springframework.util.ObjectUtils;

public class FundEvalIdFilter implements Serializable {

	public static final long serialVersionUID = 4920538032656433989L;

	/**
	 * Default separator for encode, and the only one decode splits on; StringTokenizer treats each
	 * character of it as a delimiter.
	 */
	private static final String SEPARATOR = "!";

	private FundEvalId.Facility facility;
	private FundEvalId.Source source;
	private FundEvalId.TargetMaterial targetMaterial;
	private FundEvalId.ExperimentType experimentType;
	private Integer numericId;

	public FundEvalIdFilter() {
		super();
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof FundEvalIdFilter))
			return false;
		FundEvalIdFilter other = (FundEvalIdFilter) o;
		return ObjectUtils.nullSafeEquals(facility, other.facility)
				&& ObjectUtils.nullSafeEquals(source, other.source)
				&& ObjectUtils.nullSafeEquals(targetMaterial, other.targetMaterial)
				&& ObjectUtils.nullSafeEquals(experimentType, other.experimentType)
				&& ObjectUtils.nullSafeEquals(numericId, other.numericId);
	}

	/**
	 * Adds seven times each field's null-safe hash to 17, and an unset field adds 0, so an empty
	 * filter hashes to 17; the same fields feed equals, so equal filters always hash alike.
	 */
	public int hashCode() {
		int result = 17;
		result += 7 * ObjectUtils.nullSafeHashCode(facility);
		result += 7 * ObjectUtils.nullSafeHashCode(source);
		result += 7 * ObjectUtils.nullSafeHashCode(targetMaterial);
		result += 7 * ObjectUtils.nullSafeHashCode(experimentType);
		result += 7 * ObjectUtils.nullSafeHashCode(numericId);
		return result;
	}

	public FundEvalId.Facility getFacility() {
		return facility;
	}

	public void setFacility(FundEvalId.Facility facility) {
		this.facility = facility;
	}

	public FundEvalId.TargetMaterial getTargetMaterial() {
		return targetMaterial;
	}

	public void setTargetMaterial(FundEvalId.TargetMaterial targetMaterial) {
		this.targetMaterial = targetMaterial;
	}

	public Integer getNumericId() {
		return numericId;
	}

	public void setNumericId(Integer numericId) {
		this.numericId = numericId;
	}

	public FundEvalId.ExperimentType getExperimentType() {
		return experimentType;
	}

	public void setExperimentType(FundEvalId.ExperimentType experimentType) {
		this.experimentType = experimentType;
	}

	public FundEvalId.Source getSource() {
		return source;
	}

	public void setSource(FundEvalId.Source source) {
		this.source = source;
	}

	/**
	 * True when no criterion is set; getFilterString and toString use it for their shortcut
	 * outputs.
	 */
	private boolean isEmpty() {
		return facility == null && source == null && targetMaterial == null
				&& experimentType == null && numericId == null;
	}

	public String getFilterString() {
		StringBuilder sb = new StringBuilder();
		// With no criterion set, a fixed pattern is returned rather than assembled part by part.
		if (isEmpty()) {
			return "FUND-%-%-%-%";
		}
		sb.append("FUND-");
		// Each set part contributes its getSQLId and each unset part a % wildcard, with the parts
		// joined by '-'.
		sb.append(facility != null ? facility.getSQLId() : "%").append('-');
		sb.append(source != null ? source.getSQLId() : "%").append('-');
		sb.append(targetMaterial != null ? targetMaterial.getSQLId() : "%")
				.append('-');
		sb.append(
				experimentType != null ? experimentType.getSQLId() : "%")
				.append('-');
		if (numericId != null) {
			// The number goes through StringToolbox.rightJustisfy with width 3 and fill character
			// '0'.
			sb.append(StringToolbox.rightJustisfy(numericId.toString(), 3, '0'));
		} else {
			sb.append('%');
		}

		return sb.toString();
	}

	/**
	 * Inverse of encode().
	 * 
	 * The key=value tokens, separated by '!', can be provided in any order,
	 * and any of them may be omitted.
	 * 
	 */
	public static FundEvalIdFilter decode(String cookie) {
		FundEvalIdFilter result = new FundEvalIdFilter();
		// StringTokenizer skips empty tokens, so doubled or trailing '!' are ignored, and an empty
		// cookie yields a filter with nothing set; a key given twice keeps its last value.
		StringTokenizer st = new StringTokenizer(cookie, SEPARATOR);
		while (st.hasMoreTokens()) {
			// Get [keyStr]=[valueStr]
			String token = st.nextToken().trim();
			int iEqual = token.indexOf('=');
			// Rejects a missing '=', an empty key ('=' at index 0) and an empty value: for
			// "source=" the '=' sits at 6 and the length is 7, so 6 >= 6 throws.
			if (iEqual < 1 || iEqual >= token.length() - 1) {
				throw new IllegalArgumentException(
						"Can't find '=' in [" + token + "]");
			}
			String keyStr = token.substring(0, iEqual).trim();
			String valueStr = token.substring(iEqual + 1).trim();
			// Parse key=value
			if ("facility".equals(keyStr)) {
				// Enum values must match constant names exactly: an unknown name makes valueOf
				// throw IllegalArgumentException, and a non-numeric numericId throws
				// NumberFormatException.
				result.setFacility(FundEvalId.Facility.valueOf(valueStr));
			} else if ("source".equals(keyStr)) {
				result.setSource(FundEvalId.Source.valueOf(valueStr));
			} else if ("targetMaterial".equals(keyStr)) {
				result.setTargetMaterial(
						FundEvalId.TargetMaterial.valueOf(valueStr));
			} else if ("experimentType".equals(keyStr)) {
				result.setExperimentType(
						FundEvalId.ExperimentType.valueOf(valueStr));
			} else if ("numericId".equals(keyStr)) {
				result.setNumericId(Integer.valueOf(valueStr));
			} else {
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
	 * Encodes the set fields as key=value tokens joined by the given separator.
	 * 
	 */
	public String encode(String separator) {
		StringBuilder sb = new StringBuilder();
		// Enums are written through their toString, which decode reads back with valueOf; unset
		// fields are left out entirely.
		if (facility != null) {
			sb.append("facility=").append(facility).append(separator);
		}
		if (source != null) {
			sb.append("source=").append(source).append(separator);
		}
		if (targetMaterial != null) {
			sb.append("targetMaterial=").append(targetMaterial)
					.append(separator);
		}
		if (experimentType != null) {
			sb.append("experimentType=").append(experimentType)
					.append(separator);
		}
		if (numericId != null) {
			sb.append("numericId=").append(numericId).append(separator);
		}
		// Drops the one trailing character left after the last token: numericId 5 alone gives
		// "numericId=5!" and then "numericId=5", and nothing set gives an empty string.
		if (sb.length() > 0) {
			sb.setLength(sb.length() - 1);
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		if (isEmpty()) {
			return "Filter=empty";
		}
		// Unlike encode, enum parts appear here as their getSQLId, joined with ", " after a
		// "Filter=" prefix, so this text is not in decode's format.
		List<String> tokens = new ArrayList<>();
		if (facility != null) {
			tokens.add("facility=" + facility.getSQLId());
		}
		if (source != null) {
			tokens.add("source=" + source.getSQLId());
		}
		if (targetMaterial != null) {
			tokens.add("targetMaterial=" + targetMaterial.getSQLId());
		}
		if (experimentType != null) {
			tokens.add("experimentType=" + experimentType.getSQLId());
		}
		if (numericId != null) {
			tokens.add("numericId=" + numericId);
		}
		return "Filter=" + StringToolbox.join(", ", tokens);
	}

}
