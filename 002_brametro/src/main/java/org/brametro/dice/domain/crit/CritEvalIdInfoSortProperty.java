/*
 * Sort keys are exchanged as lower-case constant names, e.g. "date_approved". fromWeb upper-cases
 * the text and calls valueOf, which throws for unknown names.
 */
package org.brametro.dice.domain.crit;

public enum CritEvalIdInfoSortProperty {

    EVAL_ID,
    MAIN_EVAL_ID,
    NUMBER_CASES,
    ACCEPTABLE,
    DATE_APPROVED,
    DATE_REVISED;

    public static String[] alwaysPresent() {
        return new String[] {EVAL_ID.toWeb()};
    }

    public String toWeb() {
        return name().toLowerCase();
    }

    public static CritEvalIdInfoSortProperty fromWeb(String text) {
        return valueOf(text.toUpperCase());
    }


}
