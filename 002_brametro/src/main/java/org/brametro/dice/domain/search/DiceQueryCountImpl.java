/*
 * Keeps how many evaluations and cases a search found, filled through the two setters, and renders
 * them as text; each label pair gives the singular form first and the plural second, as the
 * default toString shows.
 */
package org.brametro.dice.domain.search;

import org.brametro.tools.Pair;

public class DiceQueryCountImpl extends DiceQueryCount {
    public final static long serialVersionUID = 4920538032656433989L;

    private int nbEvaluations;
    private int nbCases;

    @Override
    public String toString() {
        return toString(new Pair<String, String>("Evaluation", "Evaluations"), new Pair<String, String>("Case", "Cases"));
    }

    @Override
    public String toString(Pair<String, String> level1Labels, Pair<String, String> level2Labels) {
        // Zero evaluations returns the fixed message whatever nbCases holds; otherwise the text
        // reads e.g. "3 Evaluations, 1 Case".
        if (nbEvaluations == 0) {
            return "Nothing found";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(nbEvaluations);
        sb.append(" ");
        // The plural is used only above one, so 1 gives "1 Evaluation" and 0 cases gives
        // "0 Case".
        sb.append(nbEvaluations > 1 ? level1Labels.getSecond() : level1Labels.getFirst());
        sb.append(", ");
        sb.append(nbCases);
        sb.append(" ");
        sb.append(nbCases > 1 ? level2Labels.getSecond() : level2Labels.getFirst());
        return sb.toString();
    }

    public void setNbEvaluations(final int nbEvaluations) {
        this.nbEvaluations = nbEvaluations;
    }

    public void setNbCases(final int nbCases) {
        this.nbCases = nbCases;
    }
}
