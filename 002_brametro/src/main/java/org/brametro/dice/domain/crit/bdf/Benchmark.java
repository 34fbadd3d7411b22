/*
 * One benchmark: a case and model identity, its experimental value and uncertainty, the code
 * calculations run on it and the paths of its sensitivity files. Equality and hash depend only on
 * the benchmark id. The two maps stay mutable through the add methods and through the maps the
 * getters return directly. BenchmarkXStreamConverter writes it to XML.
 */
package org.brametro.dice.domain.crit.bdf;

import com.thoughtworks.xstream.annotations.XStreamConverter;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.brametro.dice.domain.crit.Calculation;
import org.brametro.dice.domain.crit.CalculationId;
import org.brametro.dice.domain.crit.CritCalcFileId;

@XStreamConverter(BenchmarkXStreamConverter.class)
public class Benchmark  {

    private final BenchmarkId benchmarkId;

    // Experimental references
    private final BigDecimal expVal;
    private final BigDecimal expUnc;

    // Single code calculations
    private final Map<CalculationId,Calculation> calcs;

    // Sensitivity files paths (relative to the store root folder) indexed by CritCalcFileId (written with the "OWN" type)
    private final Map<CritCalcFileId,String> filesMap;

    /**
     * Both maps start empty; the experimental values may be null, which the converter writes as
     * "0".
     */
    public Benchmark(BenchmarkId benchmarkId, BigDecimal expVal, BigDecimal expUnc) {
        super();
        this.benchmarkId = benchmarkId;
        this.expVal = expVal;
        this.expUnc = expUnc;
        this.calcs = new HashMap<>();
        this.filesMap = new HashMap<>();
    }

    @Override
    public boolean equals(Object obj) {
        if(obj==this) return true;
        if(!(obj instanceof Benchmark)) return false;
        Benchmark other = (Benchmark) obj;
        return benchmarkId.equals(other.benchmarkId);
    }

    @Override
    public int hashCode() {
        return benchmarkId.hashCode();
    }

    public BenchmarkId getBenchmarkId() {
        return benchmarkId;
    }

    public BigDecimal getExpVal() {
        return expVal;
    }

    public BigDecimal getExpUnc() {
        return expUnc;
    }

    public Map<CalculationId, Calculation> getCalcs() {
        return calcs;
    }

    public void addCalc(Calculation calc) {
        // Keyed by the calculation's own id, so adding a second calculation with an equal id
        // replaces the first.
        calcs.put(calc.getCalculationId(), calc);
    }

    public Map<CritCalcFileId, String> getFilesMap() {
        return filesMap;
    }

    public void addCritCalcFileId(CritCalcFileId cfid, String storeRelPath) {
        // A repeated file id overwrites its earlier path.
        filesMap.put(cfid, storeRelPath);
    }

}
