package org.brametro.dice.domain.crit;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Nabs soluble together with its concentration
 */
public class NabsSolubleAndConc implements Serializable {

	public static final long serialVersionUID = 4920538032656433989L;
	
	/** nab soluble */
	private NabsSoluble nabsSoluble;
	
	/** concentration */
	private BigDecimal concentration;

	
	/**
	 * @param nabsSoluble nab soluble
	 */
	public NabsSolubleAndConc(NabsSoluble nabsSoluble) {
		super();
		// Concentration stays null until setConcentration; toString then omits the " conc=" part.
		this.nabsSoluble = nabsSoluble;
	}

	

	/**
	 * @return the nabsSoluble
	 */
	public NabsSoluble getNabsSoluble() {
		return nabsSoluble;
	}


	
	/**
	 * @param nAbsSoluble the nabsSoluble to set
	 */
	public void setNabsSoluble(NabsSoluble nAbsSoluble) {
		// No equals or hashCode override, so sets hold these by identity; replacing the soluble
		// does not move the entry within a hash set.
		nabsSoluble = nAbsSoluble;
	}


	
	/**
	 * @return the concentration
	 */
	public BigDecimal getConcentration() {
		return concentration;
	}

	
	/**
	 * @param concentration the concentration to set
	 */
	public void setConcentration(BigDecimal concentration) {
		this.concentration = concentration;
	}

	public String toString() {
		// Throws NullPointerException if the soluble is null.
		return nabsSoluble.toDebugString() 
				+ (concentration != null ? " conc=" + concentration : "");
	}

}
