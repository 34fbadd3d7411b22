/*
 * Value object pairing a benchmark model id with its keff and keff uncertainty, both optional
 * BigDecimals. equals, hashCode and compareTo all use the three fields, id first, and each
 * dereferences id directly, so id must be non-null. The setters change fields that hashCode reads,
 * so an instance should not be changed while it is held in a hash-based collection.
 */
package org.brametro.dice.domain.crit;

import java.io.Serializable;
import java.math.BigDecimal;

import org.springframework.util.ObjectUtils;

/**
 * Encapsulates the model ID and the established keff and {@code dk/dk}.
 */
public class BenchmarkModel implements Serializable, Comparable<BenchmarkModel> {

	public static final long serialVersionUID = 4920538032656433989L;

	private String id;
	private BigDecimal keff;
	private BigDecimal deltaKeff;

	public BenchmarkModel(String id, BigDecimal keff, BigDecimal deltaKeff) {
		this.id = id;
		this.keff = keff;
		this.deltaKeff = deltaKeff;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		} else if (!(o instanceof BenchmarkModel)) {
			return false;
		} else {
			BenchmarkModel other = (BenchmarkModel) o;
			// BigDecimal.equals also compares scale, so a keff of 1.0 and one of 1.00 are unequal
			// here, while compareTo ranks that field 0.
			return this.id.equals(other.id) && ObjectUtils.nullSafeEquals(this.keff, other.keff)
					&& ObjectUtils.nullSafeEquals(this.deltaKeff, other.deltaKeff);
		}
	}

	@Override
	public int hashCode() {
		return this.id.hashCode() + 31 * ObjectUtils.nullSafeHashCode(this.keff)
				+ 31 * ObjectUtils.nullSafeHashCode(this.deltaKeff);
	}

	@Override
	public int compareTo(BenchmarkModel other) {
		// Orders by id, then keff, then deltaKeff. On each numeric field a null sorts before any
		// value, and two nulls tie.
		int r = this.id.compareTo(other.id);
		if (r != 0) {
			return r;
		} else if (this.keff != null) {
			r = (other.keff == null) ? 1 : this.keff.compareTo(other.keff);
			if (r != 0) {
				return r;
			}
			if (this.deltaKeff != null) {
				return (other.deltaKeff == null) ? 1 : this.deltaKeff.compareTo(other.deltaKeff);
			} else if (other.deltaKeff == null) {
				return 0;
			} else {
				return -1;
			}
		} else if (other.keff == null) {
			if (this.deltaKeff != null) {
				return (other.deltaKeff == null) ? 1 : this.deltaKeff.compareTo(other.deltaKeff);
			} else if (other.deltaKeff == null) {
				return 0;
			} else {
				return -1;
			}
		} else {
			return -1;
		}
	}

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public BigDecimal getKeff() {
		return this.keff;
	}

	public void setKeff(BigDecimal keff) {
		this.keff = keff;
	}

	public BigDecimal getDeltaKeff() {
		return this.deltaKeff;
	}

	public void setDeltaKeff(BigDecimal deltaKeff) {
		this.deltaKeff = deltaKeff;
	}

	/**
	 * Returns the id, keff and delta keff separated by " ; ".
	 */
	@Override
	public String toString() {
		// A null keff still leaves the separator after the id, while deltaKeff adds its separator
		// only when present: id A, keff 1.0 and no deltaKeff give "A ; 1.0".
		StringBuilder sb = new StringBuilder();
		sb.append(this.id);
		sb.append(" ; ");
		if (this.keff != null) {
			sb.append(this.keff);
		}
		if (this.deltaKeff != null) {
			sb.append(" ; ");
			sb.append(this.deltaKeff);
		}
		return sb.toString();
	}

}
