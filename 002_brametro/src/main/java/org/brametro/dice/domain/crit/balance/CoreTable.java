/*
 * Core balance table whose lines are CoreIsotopeLine entries, plus a core volume and flux set
 * through accessors. Its two queries scan every line's concentration: one reports whether any is
 * non-zero, the other collects the isotopes whose concentration is positive.
 */
package org.brametro.dice.domain.crit.balance;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

import org.brametro.dice.domain.Isotope;

public class CoreTable extends AbstractBalanceTable<CoreIsotopeLine> {

    public static final long serialVersionUID = 4920538032656433989L;

    private BigDecimal coreVolume;
    private BigDecimal coreFlux;

    public BigDecimal getCoreVolume() {
        return coreVolume;
    }
    public void setCoreVolume(BigDecimal coreVolume) {
        this.coreVolume = coreVolume;
    }

    public BigDecimal getCoreFlux() {
        return coreFlux;
    }
    public void setCoreFlux(BigDecimal coreFlux) {
        this.coreFlux = coreFlux;
    }

    @Override
    public boolean hasNonZeroConc() {
        for( CoreIsotopeLine il : isotopesLines.values() ) {
            if( il.getConc().signum() != 0 ) { return true; }
        }
        return false;
    }

    public Set<Isotope> getIsotopesNonZeroAtomDens() {
        Set<Isotope> result = new HashSet<>();
        for( CoreIsotopeLine il : isotopesLines.values() ) {
            // Only strictly positive values count here, unlike hasNonZeroConc, which also accepts
            // negatives; e.g. lines A=0.5 and B=0 give {A}, and A=-0.1 alone gives an empty set,
            // so the fallback below applies.
            if( il.getConc().compareTo(BigDecimal.ZERO) > 0 ) { result.add(il.getIsotope()); }
        }
        if (result.isEmpty()) { return getIsotopes(); } // in the case the field is empty, return the available isotopes (at least concentrations 0.)
        return result;
    }

}
