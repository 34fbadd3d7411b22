/*
 * Gives one shared instance whose labels come from the labels.properties resource, found relative
 * to this class's package.
 */
package org.brametro.dice.app.gui.theme.fund;

import org.brametro.handbook.domain.HandbookColumnsLabelsImpl;

/**
 * Columns labels for the fund table.
 */
public class FundColumnsLabels extends HandbookColumnsLabelsImpl {

    private FundColumnsLabels() {
        super(FundColumnsLabels.class.getResource("labels.properties"));
    }

    /**
     * The JVM initializes this holder only on the first getInstance call, so the labels load
     * lazily and once, without explicit locking.
     */
    private static class LazyHolder {
        private static final FundColumnsLabels INSTANCE = new FundColumnsLabels();
    }

    public static FundColumnsLabels getInstance() {
        return LazyHolder.INSTANCE;
    }
}
