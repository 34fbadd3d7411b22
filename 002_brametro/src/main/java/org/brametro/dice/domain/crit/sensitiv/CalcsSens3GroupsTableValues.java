/*
 * Holds the thermal, intermediate, fast and total sensitivities of one row as BigDecimals fixed at
 * four decimal places, and produces a new instance for a sum instead of changing an existing one.
 * Equality compares all four values, and the fixed scale makes that the same as numeric
 * comparison.
 */
package org.brametro.dice.domain.crit.sensitiv;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

/** значения трёх групп энергий */
public class CalcsSens3GroupsTableValues implements Serializable {
    public static final long serialVersionUID = 4920538032656433989L;

    /**
     * Every stored value is rescaled to this many decimal places, so 0.5 is kept as 0.5000.
     */
    public static final int BD_SCALE = 4;

    /** чувствительность в группе термических энергий */
    private final BigDecimal sensivityThermal;

    /** чувствительность в группе промежуточных энергий */
    private final BigDecimal sensivityInter;

    /** чувствительность в группе быстрых энергий */
    private final BigDecimal sensivityFast;

    /** общая чувствительность */
    private final BigDecimal sensivityTotal;

    public CalcsSens3GroupsTableValues(BigDecimal sensivityThermal,
                          BigDecimal sensivityInter,
                          BigDecimal sensivityFast,
                          BigDecimal sensitivityTotal)
    {
        // RoundingMode.UNNECESSARY makes setScale throw ArithmeticException whenever rounding
        // would be needed: 0.12340 becomes 0.1234, but 0.12345 is rejected. All four arguments
        // must be non-null.
        this.sensivityThermal = sensivityThermal.setScale(BD_SCALE, RoundingMode.UNNECESSARY);
        this.sensivityInter = sensivityInter.setScale(BD_SCALE, RoundingMode.UNNECESSARY);
        this.sensivityFast = sensivityFast.setScale(BD_SCALE, RoundingMode.UNNECESSARY);
        this.sensivityTotal = sensitivityTotal.setScale(BD_SCALE, RoundingMode.UNNECESSARY);
    }

    @Override
    public boolean equals(Object objP) {
        if (objP == this)
            return true;
        
        if (!(objP instanceof CalcsSens3GroupsTableValues))
            return false;
        
        CalcsSens3GroupsTableValues o = (CalcsSens3GroupsTableValues)objP;
        
        return sensivityThermal.equals(o.sensivityThermal)
        && sensivityInter.equals(o.sensivityInter)
        && sensivityFast.equals(o.sensivityFast)
        && sensivityTotal.equals(o.sensivityTotal);
    }

    @Override
    public int hashCode() {
        // Hashing only the total stays consistent with equals, since equal objects always have
        // equal totals; rows that differ only in the group values share a hash.
        return sensivityTotal.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("thermal=").append(this.sensivityThermal);
        sb.append(" inter=").append(this.sensivityInter);
        sb.append(" fast=").append(this.sensivityFast);
        sb.append(" total=").append(this.sensivityTotal);
        return sb.toString();
    }

    public CalcsSens3GroupsTableValues
        add(CalcsSens3GroupsTableValues augend)
    {
        // Adding two scale-4 values gives scale 4, so the constructor's setScale never throws
        // here; a total of 0.2500 plus 0.1000 gives 0.3500.
        return new CalcsSens3GroupsTableValues(
            this.sensivityThermal.add(augend.sensivityThermal),
            this.sensivityInter.add(augend.sensivityInter),
            this.sensivityFast.add(augend.sensivityFast),
            this.sensivityTotal.add(augend.sensivityTotal)
        );
    }

    public BigDecimal getSensivityThermal() {
        return sensivityThermal;
    }

    public BigDecimal getSensivityInter() {
        return sensivityInter;
    }

    public BigDecimal getSensivityFast() {
        return sensivityFast;
    }

    public BigDecimal getSensivityTotal() {
        return sensivityTotal;
    }
}
