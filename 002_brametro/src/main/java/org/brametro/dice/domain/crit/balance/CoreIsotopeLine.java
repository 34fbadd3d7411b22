/*
 * Holds one isotope's line in the core balance table, with a concentration that stays null until
 * setConc is called. Equality and hash use only the isotope, so two lines for the same isotope
 * collide in sets and maps.
 */
package org.brametro.dice.domain.crit.balance;

import java.math.BigDecimal;

import org.brametro.dice.domain.Isotope;

public class CoreIsotopeLine extends AbstractIsotopeLine {

    public static final long serialVersionUID = 4920538032656433989L;

    /**
     * CoreTable's scans call signum and compareTo on this value, so it must be set before they
     * run.
     */
    private BigDecimal conc;

    public CoreIsotopeLine(Isotope isot) {
        super(isot);
    }

    @Override
    public boolean equals(Object o) {
        if( !(o instanceof CoreIsotopeLine)) { return false; }
        CoreIsotopeLine other = (CoreIsotopeLine) o;
        return getIsotope().equals(other.getIsotope());
    }

    @Override
    public int hashCode() {
        return getIsotope().hashCode();
    }

    public BigDecimal getConc() {
        return conc;
    }
    public void setConc(BigDecimal conc) {
        this.conc = conc;
    }

}
