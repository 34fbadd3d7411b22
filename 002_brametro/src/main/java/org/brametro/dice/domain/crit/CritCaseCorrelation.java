/*
 * Pairs another case's id with a value of type T. Equality, hash code and ordering use only the
 * case id, so two correlations to the same case are equal whatever their values, and sorted
 * collections order them as CritCaseId.compareTo does.
 */
package org.brametro.dice.domain.crit;

import java.io.Serializable;

/**
 * A correlation used between a case and another one (same type)
 * 
 * @param <T>
 *            the correlation type
 */
public class CritCaseCorrelation<T> implements Serializable, Comparable<CritCaseCorrelation<T>> {

    public static final long serialVersionUID = 4920538032656433989L;

    // used for hashCode()
    private final CritCaseId caseId;

    /**
     * The value is not part of equals or hashCode, so it can change while the correlation sits in
     * a hash-based collection.
     */
    private T value;

    public CritCaseCorrelation(final CritCaseId caseId) {
        this.caseId = caseId;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof CritCaseCorrelation<?> == false) {
            return false;
        }
        CritCaseCorrelation<?> other = (CritCaseCorrelation<?>) obj;
        return this.caseId.equals(other.caseId);
    }

    @Override
    public int hashCode() {
        return this.caseId.hashCode();
    }

    @Override
    public int compareTo(final CritCaseCorrelation<T> o) {
        return this.caseId.compareTo(o.caseId);
    }

    public CritCaseId getCaseId() {
        return this.caseId;
    }

    public T getValue() {
        return this.value;
    }

    public void setValue(final T value) {
        this.value = value;
    }

}
