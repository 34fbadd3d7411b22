package org.brametro.dice.domain.search;

/**
 * Zero evaluations short-circuits to a fixed message, whatever the case count.
 */
public class DiceQueryCountImpl extends DiceQueryCount {
    public final static long serialVersionUID = 4920538032656433989L;

    private int nbEvaluations;
    private int nbCases;

    @Override
    public String toString() {
        if (nbEvaluations == 0) {
            return "Nothing found";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(nbEvaluations);
        sb.append(" Evaluation");
        // The plural suffix is added only above one, so 1 gives "1 Evaluation" and 0 cases gives
        // "0 Case".
        sb.append(nbEvaluations > 1 ? "s" : "");
        sb.append(", ");
        sb.append(nbCases);
        sb.append(" Case");
        sb.append(nbCases > 1 ? "s" : "");
        return sb.toString();
    }

    public void setNbEvaluations(final int nbEvaluations) {
        this.nbEvaluations = nbEvaluations;
    }

    public void setNbCases(final int nbCases) {
        this.nbCases = nbCases;
    }
}
