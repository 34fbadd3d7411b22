/*
 * Value object for a detector: its dictionary type, size and efficiency. Equality and hashing use
 * all three fields, any of which may be null.
 */
package org.brametro.dice.domain;

import java.io.Serializable;
import java.math.BigDecimal;

import org.brametro.dice.DICESerialVersionUID;
import org.springframework.util.ObjectUtils;

public class Detector implements Serializable {
	public static final long serialVersionUID = DICESerialVersionUID.SERIAL_VERSION_UID;

	private DetectorType type;
	private BigDecimal size;
	private BigDecimal efficiency;

	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}

		if (!(o instanceof Detector)) {
			return false;
		}

		Detector other = (Detector) o;
		// nullSafeEquals makes two nulls equal. BigDecimal equals counts scale, so 1.0 and 1.00
		// differ.
		return ObjectUtils.nullSafeEquals(type, other.type)
				&& ObjectUtils.nullSafeEquals(size, other.size)
				&& ObjectUtils.nullSafeEquals(efficiency, other.efficiency)
				;
	}

	public int hashCode() {
		// Equal to 17 times the sum of the three null-safe hashes, with null counting as 0. It
		// stays consistent with equals because both use the same fields.
		return 17 * ObjectUtils.nullSafeHashCode(type)
				+ 17 * ObjectUtils.nullSafeHashCode(size)
				+ 17 * ObjectUtils.nullSafeHashCode(efficiency)
				;
	}

	public BigDecimal getEfficiency() {
		return this.efficiency;
	}

	public void setEfficiency(BigDecimal efficiency) {
		this.efficiency = efficiency;
	}

	public BigDecimal getSize() {
		return this.size;
	}

	public void setSize(BigDecimal size) {
		this.size = size;
	}

	public DetectorType getType() {
		return this.type;
	}

	public void setType(DetectorType type) {
		this.type = type;
	}
}
