/*
 * Names the sort properties, mapped to and from lowercase web parameters. fromWeb upper-cases its
 * input, and an unknown name throws IllegalArgumentException.
 */
package org.brametro.dice.domain.alarm;

public enum AlarmEvalIdInfoSortProperty
{
    EVAL_ID,
    MAIN_EVAL_ID,
    NUMBER_CASES,
    ACCEPTABLE,
    DATE_APPROVED,
    DATE_REVISED;

    public static String[] alwaysPresent()
    {
        return new String[]{ EVAL_ID.toWeb() };
    }

    public String toWeb()
    {
        return name().toLowerCase();
    }

    public static AlarmEvalIdInfoSortProperty fromWeb(final String web)
    {
        return AlarmEvalIdInfoSortProperty.valueOf(web.toUpperCase());
    }
}
