/*
 * Holds a per-isotope balance table: one line per isotope with mass, capture, fission, (n,2n) and
 * product values, plus a total line with the same five quantities. Subclasses fill the protected
 * isotope map and total line, and callers read a line by isotope or iterate the isotope set. Every
 * quantity starts null, since no field is given a default.
 */
package org.brametro.dice.domain.crit.balance;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import org.brametro.dice.domain.Isotope;

public abstract class AbstractTable implements Serializable {

	public static final long serialVersionUID = 4920538032656433989L;

	/**
	 * Abstract, so only subclasses can be created; the isotope is fixed at construction while the
	 * five quantities stay null until set.
	 */
	public static abstract class IsotopeLine implements Serializable {
		/**
		 * Делящийся нуклид.
		 */
		private Isotope isotope;

		/**
		 * Масса делящихся нуклидов.
		 */
		private BigDecimal mass;

		/**
		 * Средняя по спектру нейтронов скорость захвата нейтронов делящимся
		 * нуклидом.
		 */
		private BigDecimal capture;

		/**
		 * Средняя по спектру нейтронов скорость деления в делящемся нуклиде.
		 */
		private BigDecimal fission;

		/**
		 * Средняя по спектру нейтронов скорость реакции (n, 2n) в делящемся
		 * нуклиде.
		 */
		private BigDecimal n2n;

		/**
		 * Продукция, вносимая делящимся изотопом.
		 */
		private BigDecimal product;

		public IsotopeLine(Isotope isotope) {
			this.isotope = isotope;
		}

		public Isotope getIsotope() {
			return isotope;
		}

		public BigDecimal getCapture() {
			return capture;
		}

		public void setCapture(BigDecimal capture) {
			this.capture = capture;
		}

		public BigDecimal getFission() {
			return fission;
		}

		public void setFission(BigDecimal fission) {
			this.fission = fission;
		}

		public BigDecimal getMass() {
			return mass;
		}

		public void setMass(BigDecimal mass) {
			this.mass = mass;
		}

		public BigDecimal getN2n() {
			return n2n;
		}

		public void setN2n(BigDecimal n2n) {
			this.n2n = n2n;
		}

		public BigDecimal getProduct() {
			return product;
		}

		public void setProduct(BigDecimal product) {
			this.product = product;
		}

	}

	/**
	 * Carries the same five quantities as an isotope line but no isotope; nothing here sums the
	 * isotope lines into it, so whoever fills the table must set each total.
	 */
	public static class TotalLine implements Serializable {

		private BigDecimal mass;

		private BigDecimal capture;

		private BigDecimal fission;

		private BigDecimal n2n;

		private BigDecimal product;

		public BigDecimal getCapture() {
			return capture;
		}

		public void setCapture(BigDecimal capture) {
			this.capture = capture;
		}

		public BigDecimal getFission() {
			return fission;
		}

		public void setFission(BigDecimal fission) {
			this.fission = fission;
		}

		public BigDecimal getMass() {
			return mass;
		}

		public void setMass(BigDecimal mass) {
			this.mass = mass;
		}

		public BigDecimal getN2n() {
			return n2n;
		}

		public void setN2n(BigDecimal n2n) {
			this.n2n = n2n;
		}

		public BigDecimal getProduct() {
			return product;
		}

		public void setProduct(BigDecimal product) {
			this.product = product;
		}
	}

	/**
	 * A HashMap keyed by Isotope, so lookups rely on Isotope's equals and hashCode; the getter
	 * returns this live map, and changes made through it show in the table.
	 */
	protected Map<Isotope, IsotopeLine> isotopesLines = new HashMap<Isotope, IsotopeLine>();

	protected TotalLine totalLine = new TotalLine();

	public Map<Isotope, IsotopeLine> getIsotopesLines() {
		return isotopesLines;
	}

	public TotalLine getTotalLine() {
		return totalLine;
	}

	/**
	 * Unlike a plain map get, a missing isotope throws NoSuchElementException instead of returning
	 * null.
	 */
	public IsotopeLine getIsotopeLine(Isotope isotope) {
		IsotopeLine result = isotopesLines.get(isotope);
		if (result == null)
			throw new NoSuchElementException("Isotope [" + isotope + "]");
		return result;
	}

	/**
	 * Returns the map's live key view, so removing an isotope from it also removes that isotope's
	 * line.
	 */
	public Set<Isotope> getIsotopes() {
		return isotopesLines.keySet();
	}
}
