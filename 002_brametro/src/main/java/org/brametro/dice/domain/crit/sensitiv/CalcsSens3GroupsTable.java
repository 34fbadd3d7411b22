/*
 * Holds all sensitivity rows of one calculation in a map from isotope-reaction key to the four
 * group values. The containing collection fills the map through getMap and compares or prunes
 * tables with sameRows and removeZeroes.
 */
package org.brametro.dice.domain.crit.sensitiv;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.brametro.dice.domain.crit.CalculationId;

/**
 * Все чувствительности, рассчитанные одним calculation code
 * на одной библиотеке. Ключом <b>map</b> служит <i>изотоп</i>,
 * <i>реакция</i>, по которым рассчитана данная чувствительность
 */
public class CalcsSens3GroupsTable implements Serializable {
    public static final long serialVersionUID = 4920538032656433989L;
    
    /** для какого расчёта взяты эти данные */
    private final CalculationId calcId;

    private final Map<CalcsSens3GroupsTableKey, CalcsSens3GroupsTableValues> map;

    public CalcsSens3GroupsTable(CalculationId calcId) {
        this.calcId = calcId;
        this.map = new HashMap<CalcsSens3GroupsTableKey, CalcsSens3GroupsTableValues>();
    }

    public CalculationId getCalcId() {
        return calcId;
    }

    public Map<CalcsSens3GroupsTableKey, CalcsSens3GroupsTableValues> getMap() {
        // The live map is returned, and add in the containing collection writes rows through it.
        return map;
    }

    public boolean sameRows(CalcsSens3GroupsTable other) {
        // Two tables are the same only when they belong to the same calculation and hold equal
        // key-value pairs.
        return this.calcId.equals(other.calcId)
            && this.map.equals(other.map);
    }

    /** удаляет строки, все значения которых нулевые */ 
    public void removeZeroes() {
        Map<CalcsSens3GroupsTableKey, CalcsSens3GroupsTableValues> oldTab = map;
        Map<CalcsSens3GroupsTableKey, CalcsSens3GroupsTableValues> newTab = new HashMap<CalcsSens3GroupsTableKey, CalcsSens3GroupsTableValues>();
        
        for (Entry<CalcsSens3GroupsTableKey, CalcsSens3GroupsTableValues> en : oldTab.entrySet()) {
            CalcsSens3GroupsTableKey k = en.getKey();
            CalcsSens3GroupsTableValues v = en.getValue();
            
            // signum ignores scale, so 0.0000 counts as zero; a row (0, 0, 0, 0.0001) is kept
            // because one value is nonzero.
            boolean allZeroes =
                v.getSensivityThermal().signum() == 0 
            && v.getSensivityInter().signum() == 0
            && v.getSensivityFast().signum() == 0
            && v.getSensivityTotal().signum() == 0;
            
            if (!allZeroes) {
                newTab.put(k, v);
            }
        }
        
        // map is final, so the pruned content is copied back into the same object once iteration
        // has ended.
        map.clear();
        map.putAll(newTab);
    }
}
