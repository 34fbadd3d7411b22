/*
 * One shared set of column labels, read from the labels.properties resource beside this class; the
 * nested holder defers loading until getInstance is first called.
 */
package org.brametro.dice.domain.fund;

import org.brametro.handbook.domain.HandbookColumnsLabelsImpl;

public class FundColumnsLabels
        extends
            HandbookColumnsLabelsImpl
{
    private static class LazyHolder
    {
        private static final FundColumnsLabels INSTANCE = new FundColumnsLabels();
    }

    private FundColumnsLabels()
    {
        super(FundColumnsLabels.class.getResource("labels.properties"));
    }

    public static FundColumnsLabels getInstance()
    {
        return LazyHolder.INSTANCE;
    }
}
