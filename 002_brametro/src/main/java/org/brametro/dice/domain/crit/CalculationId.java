package org.brametro.dice.domain.crit;

import java.io.Serializable;

import org.brametro.dice.domain.crit.CodeName;
import org.brametro.dice.domain.crit.DataLibrary;
import org.springframework.util.ObjectUtils;

/**
 * Key for calculation entries
 */
public class CalculationId implements Serializable, Comparable<CalculationId> {

	public static final long serialVersionUID = 4920538032656433989L;

	/**
	 * The benchmark model id, null for a key of code name and data library only.
	 * 
	 * @see BenchmarkModel
	 */
	private final String benchmarkModel;

	/**
	 * The calculation code name
	 * 
	 */
	private final CodeName codeName;

	/**
	 * The data library name
	 * 
	 */
	private final DataLibrary dataLibrary;

	/**
	 * The version name, or method name, if any.
	 * 
	 */
	private String freeText;

	/**
	 * Key of code name and data library only, as used for calculation files and similarities: no
	 * benchmark model and no free text. It never equals a key that has a benchmark model.
	 */
	public CalculationId(CodeName codeName, DataLibrary dataLibrary) {
		this(null, codeName, dataLibrary, null);
	}

	public CalculationId(String benchmarkModel, CodeName codeName, DataLibrary dataLibrary, String freeText) {
		this.benchmarkModel = benchmarkModel;
		this.codeName = codeName;
		this.dataLibrary = dataLibrary;
		// Free text is trimmed, and blank text is stored as null. So null, "" and "  " all give
		// equal keys, and only non-blank text shows in toString.
		if (freeText != null) {
			this.freeText = freeText.trim();
			if (this.freeText.length() <= 0) {
				this.freeText = null;
			}
		} else {
			this.freeText = null;
		}
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		} else if (!(o instanceof CalculationId)) {
			return false;
		} else {
			CalculationId other = (CalculationId) o;
			// Every field may be null here and in hashCode.
			return ObjectUtils.nullSafeEquals(this.benchmarkModel, other.benchmarkModel)
					&& ObjectUtils.nullSafeEquals(this.codeName, other.codeName)
					&& ObjectUtils.nullSafeEquals(this.dataLibrary, other.dataLibrary)
					&& ObjectUtils.nullSafeEquals(this.freeText, other.freeText);
		}
	}

	@Override
	public int hashCode() {
		// Hashes the same four fields that equals compares, keeping it consistent with equals.
		return ObjectUtils.nullSafeHashCode(this.benchmarkModel) + 31 * ObjectUtils.nullSafeHashCode(this.codeName)
				+ 31 * ObjectUtils.nullSafeHashCode(this.dataLibrary) + ObjectUtils.nullSafeHashCode(this.freeText);
	}

	@Override
	public int compareTo(CalculationId other) {
		// Orders by model id, code name, data library, then free text. Code name and data library
		// are compared directly here, so they must be non-null. A missing model id or free text
		// sorts before any present one.
		int r;
		if (this.benchmarkModel == null) {
			r = (other.benchmarkModel == null) ? 0 : -1;
		} else if (other.benchmarkModel == null) {
			r = 1;
		} else {
			r = this.benchmarkModel.compareTo(other.benchmarkModel);
		}
		if (r != 0) {
			return r;
		}
		r = this.codeName.compareTo(other.codeName);
		if (r != 0) {
			return r;
		}
		r = this.dataLibrary.compareTo(other.dataLibrary);
		if (r != 0) {
			return r;
		} else if (this.freeText == null) {
			if (other.freeText == null) {
				return 0;
			} else {
				return -1;
			}
		} else if (other.freeText == null) {
			return 1;
		} else {
			return this.freeText.compareTo(other.freeText);
		}
	}

	public String getBenchmarkModel() {
		return this.benchmarkModel;
	}

	public CodeName getCodeName() {
		return this.codeName;
	}

	public DataLibrary getDataLibrary() {
		return this.dataLibrary;
	}

	public String getFreeText() {
		return this.freeText;
	}

	@Override
	public String toString() {
		// Empty code name and library slots keep their separators, so field positions stay fixed.
		// The model id is left out, with its separator, when there is none. Free text is added in
		// parentheses only when present.
		StringBuilder sb = new StringBuilder();
		if (this.benchmarkModel != null) {
			sb.append(this.benchmarkModel);
			sb.append(" ; ");
		}
		if (this.codeName != null) {
			sb.append(this.codeName);
		}
		sb.append(" ; ");
		if (this.dataLibrary != null) {
			sb.append(this.dataLibrary);
		}
		if (this.freeText != null) {
			sb.append(" ; (");
			sb.append(this.freeText);
			sb.append(')');
		}
		return sb.toString();
	}

}
