package org.brametro.dice.domain.crit.balance;

/**
 * This is the balance table of the reactor.
 */
public class ReactorTable extends AbstractBalanceTable<ReactorIsotopeLine> {

    public static final long serialVersionUID = 4920538032656433989L;

    /**
     * Always false, whatever lines the table holds.
     */
    @Override
    public boolean hasNonZeroConc() {
        return false; // Reactor isotope lines carry no concentrations
    }

}
