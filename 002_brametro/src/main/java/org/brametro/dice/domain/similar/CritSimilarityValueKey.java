/*
 * Keys one similarity value by criticality case, calculation and axis, fixing SimilarityValueKey's
 * type parameters to CritCaseId and CritSimilarityAxis. The constructor forwards all three parts
 * to the parent unchanged.
 */
package org.brametro.dice.domain.similar;

import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.CalculationId;
import org.brametro.handbook.domain.similar.SimilarityValueKey;

public class CritSimilarityValueKey
	extends
	SimilarityValueKey<CritCaseId, CritSimilarityAxis> {

	public static final long serialVersionUID = 4920538032656433989L;

	public CritSimilarityValueKey(CritCaseId id, CalculationId calcId,
		CritSimilarityAxis simAxis) {
		super(id, calcId, simAxis);
	}

}
