package org.brametro.dice.domain.crit.sensitiv;

import java.io.Serializable;

import org.brametro.dice.domain.crit.CalculationId;

/** строка одной таблицы, но вместе с {@link CalculationId} */
public class CalcsSens3GroupsTableRow implements Serializable {
    public static final long serialVersionUID = 4920538032656433989L;

    /** для какого расчёта взяты эти данные */
    private final CalculationId calcId;

    /** изотоп и реакция */
    private final CalcsSens3GroupsTableKey key;

    /** thermal, inter, fast, total */
    private final CalcsSens3GroupsTableValues values;

    /**
     * Arguments are stored as given, with no null checks. buildAllRows passes the table's own key
     * and values instances, whose fields are final.
     */
    public CalcsSens3GroupsTableRow(CalculationId calcId,
                                    CalcsSens3GroupsTableKey key,
                                    CalcsSens3GroupsTableValues values)
    {
        this.calcId = calcId;
        this.key = key;
        this.values = values;
    }

    public CalculationId getCalcId() {
        return calcId;
    }

    public CalcsSens3GroupsTableKey getKey() {
        return key;
    }

    public CalcsSens3GroupsTableValues getValues() {
        return values;
    }
}
