/*
 * Holds one isotope's figures within a subcase composition: atom density, fission and capture
 * counters, and weight percent, all nullable BigDecimals with no checks or derived values.
 * CompositionImporter builds these from CSV rows, keys them by isotope in maps and copies fissions
 * and captures onto stored entries.
 */
package org.brametro.dice.domain.crit;

import java.io.Serializable;
import java.math.BigDecimal;

import org.brametro.dice.domain.Isotope;

/**
 * For capture and fission counters
 */
public class CompositionIsotope implements Serializable {

	public static final long serialVersionUID = 4920538032656433989L;

	/**
	 * The actual isotope. Non null.
	 */
	private Isotope isotope;

	/**
	 * atom density
	 */
	private BigDecimal percent;

	/**
	 * Total fission counter for this isotope. N
	 */
	private BigDecimal fissions;

	/**
	 * Total capture counter for this isotope. N
	 */
	private BigDecimal captures;

	/**
	 * Weight percent for this isotope. N
	 */
	private BigDecimal weightpc;

	/**
	 * A null means no capture value; CompositionImporter replaces a stored value with null when a
	 * row omits it.
	 */
	public BigDecimal getCaptures() {
		return this.captures;
	}

	public void setCaptures(BigDecimal captures) {
		this.captures = captures;
	}

	public BigDecimal getFissions() {
		return this.fissions;
	}

	public void setFissions(BigDecimal fissions) {
		this.fissions = fissions;
	}

	public Isotope getIsotope() {
		return this.isotope;
	}

	public void setIsotope(Isotope isotope) {
		this.isotope = isotope;
	}

	public BigDecimal getPercent() {
		return this.percent;
	}

	public void setPercent(BigDecimal percent) {
		this.percent = percent;
	}

	public BigDecimal getWeightpc() {
		return this.weightpc;
	}

	public void setWeightpc(BigDecimal weightpc) {
		this.weightpc = weightpc;
	}

	/**
	 * Reads isotope.getId() directly, so calling this before setIsotope throws
	 * NullPointerException; null numbers print as "null".
	 */
	@Override
	public String toString() {
		StringBuilder sbResult = new StringBuilder();
		sbResult.append(this.isotope.getId());
		sbResult.append(", atom dens=").append(this.percent);
		sbResult.append(", fissions=").append(this.fissions);
		sbResult.append(", captures=").append(this.captures);
		sbResult.append(", weightpc=").append(this.weightpc);
		return sbResult.toString();
	}
}
