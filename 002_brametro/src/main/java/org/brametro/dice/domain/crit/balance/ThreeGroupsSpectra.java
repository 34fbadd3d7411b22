/*
 * Immutable, serializable record of a spectrum split over three energy groups (thermal,
 * intermediate and fast), tagged with whether it describes capture, fission or flux. Values are
 * stored exactly as given to the constructor, and toString renders them on one line.
 */
package org.brametro.dice.domain.crit.balance;

import java.io.Serializable;
import java.math.BigDecimal;

public class ThreeGroupsSpectra implements Serializable {
    
    public static final long serialVersionUID = 4920538032656433989L;

    /**
     * Tells which quantity the three percentages split.
     */
    public enum Type { CAPTURE, FISSION, FLUX };

    private final Type type;
    private final BigDecimal percentThermal;
    private final BigDecimal percentInter;
    private final BigDecimal percentFast;
    
    public ThreeGroupsSpectra(Type type, BigDecimal percentThermal, BigDecimal percentInter, BigDecimal percentFast) {
        super();
        this.type = type;
        this.percentThermal = percentThermal;
        this.percentInter = percentInter;
        this.percentFast = percentFast;
    }
    
    
    public Type getType() {
        return type;
    }
    
    public BigDecimal getPercentThermal() {
        return percentThermal;
    }

    public BigDecimal getPercentInter() {
        return percentInter;
    }
    
    public BigDecimal getPercentFast() {
        return percentFast;
    }


    @Override
    public String toString() {
        // Produces for example "type=FISSION thermal=80 inter=15 fast=5"; a null percentage prints
        // as "null".
        StringBuilder sb = new StringBuilder();
        sb.append("type=").append(type);
        sb.append(" thermal=").append(percentThermal);
        sb.append(" inter=").append(percentInter);
        sb.append(" fast=").append(percentFast);
        return sb.toString();
    }
    
}
