package org.brametro.dice.domain.crit.balance;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import org.brametro.dice.domain.Isotope;

/**
 * The Class AbstractBalanceTable.
 *
 * @param <L>
 *            the generic type
 */
public abstract class AbstractBalanceTable<L extends Serializable> implements Serializable {
	/** The Constant serialVersionUID. */
	public static final long serialVersionUID = 4920538032656433989L;

	/**
	 * The Class TotalLine.
	 */
	public static class TotalLine implements Serializable {
		/** The Constant serialVersionUID. */
		public static final long serialVersionUID = 4920538032656433989L;
		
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
		
		/** Instantiates a new total line. */
		public TotalLine() {
		}
		
		/**
		 * Gets the capture.
		 *
		 * @return the capture
		 */
		public BigDecimal getCapture() {
			// All TotalLine values stay null until set. The table never fills them in by summing
			// the isotope lines.
			return capture;
		}
		
		/**
		 * Sets the capture.
		 *
		 * @param capture the new capture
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
		 * @param fission the new fission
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
		 * @param mass the new mass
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
		 * @param n2n the new n2n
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
		 * @param product the new product
		 */
		public void setProduct(BigDecimal product) {
			this.product = product;
		}
	}

	/** The isotopes lines. */
	protected Map<Isotope, L> isotopesLines = new HashMap<Isotope, L>();

	/** The total line. */
	protected TotalLine totalLine = new TotalLine();

	/**
	 * Gets the isotopes lines.
	 *
	 * @return the isotopes lines
	 */
	public Map<Isotope, L> getIsotopesLines() {
		// Returns the live map, not a copy, so entries a caller adds or removes change this table.
		return isotopesLines;
	}

	/**
	 * Gets the total line.
	 *
	 * @return the total line
	 */
	public TotalLine getTotalLine() {
		return totalLine;
	}
	
	/**
	 * Checks for isotope.
	 *
	 * @param isotope the isotope
	 * @return true, if successful
	 */
	public boolean hasIsotope(Isotope isotope){
		// This can be true while getIsotopeLine still throws, because HashMap allows an isotope to
		// be mapped to a null line.
		return isotopesLines.containsKey(isotope);
	}

	/**
	 * Gets the isotope line.
	 *
	 * @param isotope
	 *            the isotope
	 * @return the isotope line
	 * @throws NoSuchElementException
	 *             the no such element exception
	 */
	public L getIsotopeLine(Isotope isotope) {
		// A missing key and a key mapped to null both give null here, and both are reported as
		// NoSuchElementException.
		L result = isotopesLines.get(isotope);
		if (result == null) {
			throw new NoSuchElementException("Isotope [" + isotope + "]");
		}
		return result;
	}

	/**
	 * Gets the isotopes.
	 *
	 * @return the isotopes
	 */
	public Set<Isotope> getIsotopes() {
		// This is a view backed by the map, in no fixed order. Removing from it removes the
		// matching lines.
		return isotopesLines.keySet();
	}
	
	/**
	 * Checks for non zero conc.
	 *
	 * @return true, if successful
	 */
	public abstract boolean hasNonZeroConc();
}
