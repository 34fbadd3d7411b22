/*
 * One isotope's line in a zone balance table, holding its concentration, three cross sections and
 * nu, all mutable and null until set. Equality and hash look only at the isotope, so changing the
 * numeric fields never changes how the line behaves as a key.
 */
package org.brametro.dice.domain.crit.balance;

import java.math.BigDecimal;

import org.brametro.dice.domain.Isotope;

public class ZoneIsotopeLine extends AbstractIsotopeLine {

    public static final long serialVersionUID = 4920538032656433989L;

    /**
     * Must be set before ZoneTable.hasNonZeroConc runs, since that method calls signum on it.
     */
    private BigDecimal conc;
    private BigDecimal sigC;
    private BigDecimal sigF;
    /**
     * Read and written through getSig2N and setSig2N.
     */
    private BigDecimal sig2N;
 
    // Average number of (n,f) neutrons
    private BigDecimal nu;

    public ZoneIsotopeLine(Isotope isot) {
        super(isot);
    }

    @Override
    public boolean equals(Object o) {
        if( !(o instanceof ZoneIsotopeLine)) { return false; }
        ZoneIsotopeLine other = (ZoneIsotopeLine) o;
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

    public BigDecimal getNu() {
        return nu;
    }
    public void setNu(BigDecimal nu) {
        this.nu = nu;
    }

    public BigDecimal getSigC() {
        return sigC;
    }
    public void setSigC(BigDecimal sigC) {
        this.sigC = sigC;
    }

    public BigDecimal getSigF() {
        return sigF;
    }
    public void setSigF(BigDecimal sigF) {
        this.sigF = sigF;
    }

    public BigDecimal getSig2N() {
        return sig2N;
    }
    public void setSig2N(BigDecimal sigN) {
        this.sig2N = sigN;
    }

}
