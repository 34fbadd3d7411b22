/*
 * Task run on the pool by computeSimilarities: it reads one calculation's binary sensitivity file
 * and scores it against the shared parameter with computeSimilarity_aGrid, returning the case and
 * calculation ids with the score. An IOException while reading or scoring becomes a result with a
 * null similarity. Any other exception propagates and surfaces as an ExecutionException from
 * Future.get, where the caller logs it and drops the entry.
 */
package org.brametro.dice.service.impl.db;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.CalculationId;
import org.brametro.sens.domain.sensitivity.binary.BinarySensitivity;
import org.brametro.sens.domain.sensitivity.binary.BinarySensitivityIO;

public class CritSimilaritySensitivityServiceImplCallable implements Callable<CritSimilaritySensitivityServiceImplResult> {
	private final CritCaseId caseId;
	private final CalculationId calcId;
	private final BinarySensitivity param;
	private final File binaryFilePath;

	public CritSimilaritySensitivityServiceImplCallable(CritCaseId caseId, CalculationId calcId, BinarySensitivity param, File binaryFilePath) {
		super();
		this.caseId = caseId;
		this.calcId = calcId;
		this.param = param;
		this.binaryFilePath = binaryFilePath;
	}

	@Override
	public CritSimilaritySensitivityServiceImplResult call() throws Exception {
		try {
			BinarySensitivity other = BinarySensitivityIO.read(binaryFilePath, false);
			float similarity = CritSimilaritySensitivityServiceImpl.computeSimilarity_aGrid(param, other);
			return new CritSimilaritySensitivityServiceImplResult(caseId, calcId, similarity);
		} catch (IOException e) {
			return new CritSimilaritySensitivityServiceImplResult(caseId, calcId, null);
		}
	}
}
