/*
 * Immutable key pairing a criticality case id with a model id string; it indexes benchmarks in
 * BenchmarksSet and decides Benchmark equality.
 */
package org.brametro.dice.domain.crit.bdf;

import org.brametro.dice.domain.crit.CritCaseId;

public class BenchmarkId {
    
    private final CritCaseId caseId;    
    private final String modelId;
    
    public BenchmarkId(CritCaseId caseId, String modelId) {
        this.caseId= caseId;
        this.modelId = modelId;
    }

    public CritCaseId getCritCaseId() {
        return caseId;
    }

    public String getModelId() {
        return modelId;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj==this) return true;
        if( !(obj instanceof BenchmarkId) ) return false;
        BenchmarkId other = (BenchmarkId) obj;
        return caseId.equals(other.caseId) && modelId.equals(other.modelId);
    }

    @Override
    public int hashCode() {
        // Ids that are equal under equals get the same value; e.g. a case hash of 2 and a model
        // hash of 5 give 2*31+5 = 67.
        return caseId.hashCode()*31+modelId.hashCode();
    }

}
