package org.brametro.dice.domain.crit;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Contexts of interest for past calculations
 */
public class Calculation implements Serializable {

	public static final long serialVersionUID = 4920538032656433989L;

	/**
	 * The key for an entry of this section.
	 */
	private CalculationId calculationId;

	/**
	 * The final neutron multiplication factor value calculated by the
	 * underlying code.
	 */
	private BigDecimal codeKeff;

	/**
	 * The final uncertainty value reported by the code for keff.
	 */
	private BigDecimal codeDeltaKeff;

	/**
	 * A calculation counts as empty when neither keff nor its uncertainty was reported. Having a
	 * key does not make it non-empty.
	 */
	public boolean isEmpty() {
		return this.codeKeff == null && this.codeDeltaKeff == null;
	}

	public CalculationId getCalculationId() {
		return this.calculationId;
	}

	public void setCalculationId(CalculationId calculationId) {
		this.calculationId = calculationId;
	}

	public BigDecimal getCodeDeltaKeff() {
		return this.codeDeltaKeff;
	}

	public void setCodeDeltaKeff(BigDecimal codeDeltaKeff) {
		this.codeDeltaKeff = codeDeltaKeff;
	}

	public BigDecimal getCodeKeff() {
		return this.codeKeff;
	}

	public void setCodeKeff(BigDecimal codeKeff) {
		this.codeKeff = codeKeff;
	}

	@Override
	public String toString() {
		StringBuilder sbResult = new StringBuilder();
		// Unset fields print as the text "null" because StringBuilder appends null that way.
		sbResult.append("Id=").append(this.calculationId);
		sbResult.append(", keff=").append(this.codeKeff);
		sbResult.append(", delta=").append(this.codeDeltaKeff);
		return sbResult.toString();
	}
}
