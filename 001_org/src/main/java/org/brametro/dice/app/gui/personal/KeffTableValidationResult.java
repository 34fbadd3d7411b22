/*
 * Carries the result of reading the Keff table: calculations grouped by crit case and then by
 * calculation id, plus sorted sets of error and warning messages. The constructor rejects a null
 * argument with IllegalArgumentException, so no getter returns null. The getters return the same
 * collections that were passed in.
 */
package org.brametro.dice.app.gui.personal;

import java.util.Map;
import java.util.SortedSet;

import org.brametro.dice.domain.connection.personal.PersCalculation;
import org.brametro.dice.domain.connection.personal.PersCalculationId;
import org.brametro.dice.domain.crit.CritCaseId;

public class KeffTableValidationResult {
    /**
     * The outer key is the crit case and the inner key is the calculation id within that case.
     */
    private final Map<CritCaseId, Map<PersCalculationId, PersCalculation>> calcs;
    private final SortedSet<String> errors;
    private final SortedSet<String> warnings;

    public KeffTableValidationResult(
            final Map<CritCaseId, Map<PersCalculationId, PersCalculation>> calcs,
            final SortedSet<String> errors, final SortedSet<String> warnings) {
        super();
        if (calcs == null) {
            throw new IllegalArgumentException("calcs is null"); //$NON-NLS-1$
        }
        if (errors == null) {
            throw new IllegalArgumentException("errors is null"); //$NON-NLS-1$
        }
        if (warnings == null) {
            throw new IllegalArgumentException("warnings is null"); //$NON-NLS-1$
        }
        this.calcs = calcs;
        this.errors = errors;
        this.warnings = warnings;
    }

    public Map<CritCaseId, Map<PersCalculationId, PersCalculation>> getCalcs() {
        return this.calcs;
    }

    public SortedSet<String> getErrors() {
        return this.errors;
    }

    public SortedSet<String> getWarnings() {
        return this.warnings;
    }

}
