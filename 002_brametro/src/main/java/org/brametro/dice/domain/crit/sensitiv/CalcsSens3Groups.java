/*
 * Collects sensitivity values per calculation, a code and data library pair, each owning a table
 * keyed by isotope and reaction whose rows hold thermal, intermediate, fast and total values. add
 * routes a value to its table, creating the table on first use, and either rejects or sums a
 * repeated isotope-reaction pair. buildAllRows flattens the tables into rows that carry their
 * calculation, sameRows compares two collections table by table, and removeZeroes prunes all-zero
 * rows and any tables left empty.
 */
package org.brametro.dice.domain.crit.sensitiv;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.brametro.dice.domain.crit.SensReaction;
import org.brametro.dice.domain.crit.CalculationId;
import org.brametro.dice.domain.crit.CodeName;
import org.brametro.dice.domain.crit.DataLibrary;
import org.brametro.dice.domain.Isotope;

/**
 * Значения чувствительностей, рассчитанные на трёх группах энергий
 * (thermal, inter, fast) и в сумме (total).
 */
public class CalcsSens3Groups implements Serializable {
    public static final long serialVersionUID = 4920538032656433989L;

    private final Map<CalculationId, CalcsSens3GroupsTable> calcs =
        new HashMap<CalculationId, CalcsSens3GroupsTable>();

    /**
     * Добавляет новое значение чувствительности в это представление.
     * Реализация автоматически построит для calcId
     * соответствующую таблицу. Если строка для isotope, reaction
     * уже есть и accumulate == true, значения суммируются.
     * 
     * @see CalcsSens3GroupsTable
     * @throws IllegalArgumentException
     *         если уже есть такая строка и accumulate == false
     */
    public void add(boolean accumulate,
                    CodeName code, DataLibrary library, Isotope isotope,
                    SensReaction reaction,
                    BigDecimal therm, BigDecimal inter, BigDecimal fast,
                    BigDecimal total)
    {
        // Key and values are built before any map is touched, so a null isotope or reaction, or a
        // value with a nonzero digit past four decimal places such as 0.12345, throws before a
        // table is created.
        CalculationId calcId = new CalculationId(code, library);
        CalcsSens3GroupsTableKey k = new CalcsSens3GroupsTableKey(isotope, reaction);
        CalcsSens3GroupsTableValues row = new CalcsSens3GroupsTableValues(therm, inter, fast, total);

        CalcsSens3GroupsTable sensTable = calcs.get(calcId);
        if (sensTable == null) {
            calcs.put(calcId, sensTable = new CalcsSens3GroupsTable(calcId));
        }
        
        // put both stores the new row and reports a duplicate through its return value, so no
        // separate containsKey lookup is needed.
        CalcsSens3GroupsTableValues previousRow = sensTable.getMap().put(k, row);
        if (previousRow != null) {
            if (!accumulate) {
                throw new IllegalArgumentException
                    ("A row for [code=" + code.getDescr()
                    + ", library=" + library.getDescr()
                    + ", isotope=" + isotope.getDescr()
                    + ", reaction=" + reaction.getDescr()
                    + "] is already present");
            }
            
            // With accumulate set, the stored row becomes the field-wise sum: a previous thermal
            // of 0.1000 plus a new 0.0500 gives 0.1500.
            CalcsSens3GroupsTableValues sum = row.add(previousRow);
            sensTable.getMap().put(k, sum);
        }
    }

    /**
     * Returns the internal map itself, so changes made by the caller alter this collection.
     */
    public Map<CalculationId, CalcsSens3GroupsTable> getCalcs() {
        return calcs;
    }

    /**
     * строит массив из всех строк как есть.
     * 
     * @see CalcsSens3Groups
     * @see CalcsSens3GroupsTable
     * @see CalcsSens3GroupsTableKey
     * @see CalcsSens3GroupsTableValues
     */
    public List<CalcsSens3GroupsTableRow> buildAllRows() {
        // Row order follows HashMap iteration and is not stable; with no tables the list is empty.
        List<CalcsSens3GroupsTableRow> rows =
            new ArrayList<CalcsSens3GroupsTableRow>();
        
        for (Entry<CalculationId, CalcsSens3GroupsTable> en
                : calcs.entrySet())
        {
            CalculationId calcId = en.getKey();
            CalcsSens3GroupsTable sensTable = en.getValue();
            
            for (Entry<CalcsSens3GroupsTableKey, CalcsSens3GroupsTableValues> enS
                    : sensTable.getMap().entrySet())
            {
                rows.add(new CalcsSens3GroupsTableRow(calcId, enS.getKey(),
                                                      enS.getValue()));
            }
        }
        
        return rows;
    }

    public boolean sameRows(CalcsSens3Groups other) {
        // проверка ключей
        Set<CalculationId> keysThis = this.calcs.keySet();
        Set<CalculationId> keysOther = other.calcs.keySet();
        // Equal key sets guarantee that other.calcs.get(k) below finds a table, so tabOther is
        // never null.
        if (!keysThis.equals(keysOther))
            return false;
        
        // сравнение объектов
        for (Entry<CalculationId, CalcsSens3GroupsTable> en : calcs.entrySet()) {
            CalculationId k = en.getKey();
            CalcsSens3GroupsTable tabThis = en.getValue();
            CalcsSens3GroupsTable tabOther = other.calcs.get(k);
            // Tables match only when their maps are equal; since every value is stored at scale 4,
            // BigDecimal equality here amounts to numeric equality.
            if (!tabThis.sameRows(tabOther))
                return false;
        }
        
        return true;
    }

    /** удаляет строки, все значения которых нулевые, и опустевшие таблицы */ 
    public void removeZeroes() {
        Map<CalculationId, CalcsSens3GroupsTable> oldTab = calcs;
        Map<CalculationId, CalcsSens3GroupsTable> newCalcs = new HashMap<CalculationId, CalcsSens3GroupsTable>();
        
        for (Entry<CalculationId, CalcsSens3GroupsTable> en : oldTab.entrySet()) {
            CalculationId k = en.getKey();
            CalcsSens3GroupsTable v = en.getValue();
            
            // Each table prunes its own zero rows first, so a table whose rows were all zero ends
            // up empty and is left out below.
            v.removeZeroes();
            
            if (!v.getMap().isEmpty()) {
                newCalcs.put(k, v);
            }
        }
        
        // Survivors are gathered in a separate map so calcs is not changed while its entries are
        // iterated; calcs is final, so it is refilled in place.
        calcs.clear();
        calcs.putAll(newCalcs);
    }
}
