/*
 * Provides a lazily created singleton of column labels loaded from the labels.properties resource
 * next to this class. The nested holder defers construction until getInstance is first called.
 */
package org.brametro.dice.domain.alarm;

import org.brametro.handbook.domain.HandbookColumnsLabelsImpl;

public class AlarmColumnsLabels extends HandbookColumnsLabelsImpl
{
    private static class LazyHolder
    {
        private static final AlarmColumnsLabels INSTANCE = new AlarmColumnsLabels();
    }

    private AlarmColumnsLabels()
    {
        super(AlarmColumnsLabels.class.getResource("labels.properties"));
    }

    public static AlarmColumnsLabels getInstance()
    {
        return LazyHolder.INSTANCE;
    }
}
