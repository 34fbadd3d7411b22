/*
 * Immutable holder that each task returns and computeSimilarities reads back to build the result
 * key and value. similarity is a boxed Float so it can be null, which is how a task reports an
 * IOException.
 */
package org.brametro.dice.service.impl.db;

import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.CalculationId;

/**
 * A tuple (CritCaseId, CalculationId, similarity), so that similarities can be
 * computed in parallel.
 */
public class CritSimilaritySensitivityServiceImplResult {

	private final CritCaseId caseId;
	private final CalculationId calcId;
	private final Float similarity;

	public CritSimilaritySensitivityServiceImplResult(CritCaseId caseId, CalculationId calcId, Float similarity) {
		super();
		this.caseId = caseId;
		this.calcId = calcId;
		this.similarity = similarity;
	}

	public CritCaseId getCaseId() {
		return caseId;
	}

	public CalculationId getCalcId() {
		return calcId;
	}

	public Float getSimilarity() {
		return similarity;
	}
}
