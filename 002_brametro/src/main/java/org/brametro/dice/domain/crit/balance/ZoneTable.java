/*
 * Balance table for one zone of a criticality calculation case, holding ZoneIsotopeLine entries
 * plus the zone's index, volume and flux.
 */
package org.brametro.dice.domain.crit.balance;

import java.math.BigDecimal;

public class ZoneTable extends AbstractBalanceTable<ZoneIsotopeLine> {

    public static final long serialVersionUID = 4920538032656433989L;

    // index among all the zones of a crit. calc. case
    private int zoneIndex;

    private BigDecimal zoneVolume;
    private BigDecimal zoneFlux;


    public void setZoneIndex(int zoneIndex) {
        this.zoneIndex = zoneIndex;
    }
    public int getZoneIndex() {
        return zoneIndex;
    }

    public BigDecimal getZoneVolume() {
        return zoneVolume;
    }
    public void setZoneVolume(BigDecimal zoneVolume) {
        this.zoneVolume = zoneVolume;
    }

    public BigDecimal getZoneFlux() {
        return zoneFlux;
    }
    public void setZoneFlux(BigDecimal zoneFlux) {
        this.zoneFlux = zoneFlux;
    }


    @Override
    public boolean hasNonZeroConc() {
        // Returns at the first line whose concentration is non-zero, negatives included; e.g.
        // concentrations 0 and -0.1 give true, and a table with no lines gives false.
        for( ZoneIsotopeLine il : isotopesLines.values() ) {
            if( il.getConc().signum() != 0 ) { return true; }
        }
        return false;
    }

}
