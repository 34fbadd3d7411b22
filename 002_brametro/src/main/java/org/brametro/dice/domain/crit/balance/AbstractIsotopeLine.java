package org.brametro.dice.domain.crit.balance;

import java.io.Serializable;
import java.math.BigDecimal;

import org.brametro.dice.domain.Isotope;

/**
 * The Class AbstractIsotopeLine.
 *
 */
public abstract class AbstractIsotopeLine implements Serializable {
	/** The Constant serialVersionUID. */
	public static final long serialVersionUID = 4920538032656433989L;
	
	/** The isotope. */
	private final Isotope isotope;
	
	/** The mass. */
	private BigDecimal mass;
	
	/** The capture. */
	private BigDecimal capture;
	
	/** The fission. */
	private BigDecimal fission;
	
	/** The n2n. */
	private BigDecimal n2n;
	
	/** The product. */
	private BigDecimal product;

	/**
	 * Instantiates a new abstract isotope line.
	 *
	 * @param isotope
	 *            the isotope
	 */
	public AbstractIsotopeLine(Isotope isotope) {
		super();
		// The isotope is final, so a line keeps it for its whole lifetime. Null is not rejected
		// here.
		this.isotope = isotope;
	}

	/**
	 * Gets the isotope.
	 *
	 * @return the isotope
	 */
	public Isotope getIsotope() {
		return isotope;
	}

	/**
	 * Gets the capture.
	 *
	 * @return the capture
	 */
	public BigDecimal getCapture() {
		// Returns null until set. Mass, capture, fission, n2n and product are independent fields
		// and are not checked against each other.
		return capture;
	}

	/**
	 * Sets the capture.
	 *
	 * @param capture
	 *            the new capture
	 */
	public void setCapture(BigDecimal capture) {
		this.capture = capture;
	}

	/**
	 * Gets the fission.
	 *
	 * @return the fission
	 */
	public BigDecimal getFission() {
		return fission;
	}

	/**
	 * Sets the fission.
	 *
	 * @param fission
	 *            the new fission
	 */
	public void setFission(BigDecimal fission) {
		this.fission = fission;
	}

	/**
	 * Gets the mass.
	 *
	 * @return the mass
	 */
	public BigDecimal getMass() {
		return mass;
	}

	/**
	 * Sets the mass.
	 *
	 * @param mass
	 *            the new mass
	 */
	public void setMass(BigDecimal mass) {
		this.mass = mass;
	}

	/**
	 * Gets the n2n.
	 *
	 * @return the n2n
	 */
	public BigDecimal getN2n() {
		return n2n;
	}

	/**
	 * Sets the n2n.
	 *
	 * @param n2n
	 *            the new n2n
	 */
	public void setN2n(BigDecimal n2n) {
		this.n2n = n2n;
	}

	/**
	 * Gets the product.
	 *
	 * @return the product
	 */
	public BigDecimal getProduct() {
		return product;
	}

	/**
	 * Sets the product.
	 *
	 * @param product
	 *            the new product
	 */
	public void setProduct(BigDecimal product) {
		this.product = product;
	}

}
