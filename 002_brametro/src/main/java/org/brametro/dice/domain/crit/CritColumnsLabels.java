/*
 * Gives one shared set of column labels read from labels.properties next to this class. The holder
 * class is initialized only on the first getInstance call, so the file is loaded lazily and once,
 * and JVM class initialization makes that thread-safe.
 */
package org.brametro.dice.domain.crit;

import org.brametro.handbook.domain.HandbookColumnsLabelsImpl;

/**
 * Default column labels for CRIT, loaded from labels.properties
 * 
 */
public class CritColumnsLabels extends HandbookColumnsLabelsImpl {

    private static class LazyHolder {
        private static final CritColumnsLabels INSTANCE = new CritColumnsLabels();
    }

    private CritColumnsLabels() {
        super(CritColumnsLabels.class.getResource("labels.properties"));
    }

    public static CritColumnsLabels getInstance() {
        return LazyHolder.INSTANCE;
    }

}
