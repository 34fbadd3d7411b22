/*
 * Reactor balance line that carries only its isotope; equality and hash use just the isotope, so
 * two lines for the same isotope are interchangeable as map keys or set members.
 */
package org.brametro.dice.domain.crit.balance;

import org.brametro.dice.domain.Isotope;

public class ReactorIsotopeLine extends AbstractIsotopeLine {

    public static final long serialVersionUID = 4920538032656433989L;

    public ReactorIsotopeLine(Isotope isot) {
        super(isot);
    }

    @Override
    public boolean equals(Object o) {
        if( !(o instanceof ReactorIsotopeLine)) { return false; }
        ReactorIsotopeLine other = (ReactorIsotopeLine) o;
        return getIsotope().equals(other.getIsotope());
    }

    @Override
    public int hashCode() {
        return getIsotope().hashCode();
    }

}
