/*
 * Links a case to an evaluation id and records whether level 2 is available for that link.
 * Equality, hash code and ordering use only the evaluation id, so the flag can change without
 * moving the object in sets or sorted collections. Two correlations to the same evaluation count
 * as duplicates whatever their flags.
 */
package org.brametro.dice.domain.crit;

import java.io.Serializable;

/**
 * A correlation used between a case and an evaluation
 * 
 */
public class CritEvalCorrelation implements Serializable, Comparable<CritEvalCorrelation> {

    public static final long serialVersionUID = 4920538032656433989L;

    // used for hashCode()
    private final CritEvalId evalId;

    /**
     * Starts false and is changed only through setLevel2Available.
     */
    private boolean level2Available;

    public CritEvalCorrelation(final CritEvalId evalId) {
        this.evalId = evalId;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof CritEvalCorrelation == false) {
            return false;
        }
        CritEvalCorrelation other = (CritEvalCorrelation) obj;
        return this.evalId.equals(other.evalId);
    }

    @Override
    public int hashCode() {
        return this.evalId.hashCode();
    }

    @Override
    public int compareTo(final CritEvalCorrelation o) {
        return this.evalId.compareTo(o.evalId);
    }

    public CritEvalId getEvalId() {
        return this.evalId;
    }

    public boolean isLevel2Available() {
        return this.level2Available;
    }

    public void setLevel2Available(final boolean level2Available) {
        this.level2Available = level2Available;
    }
}
