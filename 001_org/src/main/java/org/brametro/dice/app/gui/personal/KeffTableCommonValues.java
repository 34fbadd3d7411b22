/*
 * Holds the code name, data library and delta Keff that apply to every row of a Keff table;
 * KeffTableParser.parseRow uses each one only when the row's own value is null.
 */
package org.brametro.dice.app.gui.personal;

import java.math.BigDecimal;

/**
 * Constant values for the DB file (except cases ids and keffs, obviously).
 */
public class KeffTableCommonValues {

    private final String codeName;

    private final String dataLibrary;

    private final BigDecimal deltaKeff;

    public KeffTableCommonValues(String codeName, String dataLibrary, BigDecimal deltaKeff) {
        // An empty string is rejected so that null is the only way to say a value is absent;
        // deltaKeff gets no check and may be null.
        if (codeName != null && codeName.length() <= 0) {
            throw new IllegalArgumentException("codeName is empty (should be null)");
        }
        if (dataLibrary != null && dataLibrary.length() <= 0) {
            throw new IllegalArgumentException("dataLibrary is empty (should be null)");
        }
        this.codeName = codeName;
        this.dataLibrary = dataLibrary;
        this.deltaKeff = deltaKeff;
    }

    public String getCodeName() {
        return codeName;
    }

    public String getDataLibrary() {
        return dataLibrary;
    }

    public BigDecimal getDeltaKeff() {
        return deltaKeff;
    }

}
