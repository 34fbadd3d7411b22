package org.brametro.dice.service;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import org.brametro.dice.domain.crit.CritCalcFileId;
import org.brametro.handbook.domain.files.HandbookFileNotFoundException;
import org.brametro.handbook.domain.files.HandbookFileUnauthorizedException;
import org.brametro.sens.domain.sensitivity.SensitivityGenericProfileId;
import org.brametro.sens.domain.sensitivity.SummarizedCoefficients;

/**
 * Service providing sensitivies coefficients per all isotopes and all types
 */
public interface CritSensitivitiesService {

	/**
	 * Loads sensitivity coefficients of given calc files.
	 * 
	 * @param calcFileIds criticality calcFile ids whose sensitivities are demanded to be loaded
	 * @return coefficients per calc file and sensitivity profile
	 * @throws IOException if IO error
	 * @throws HandbookFileNotFoundException if some file was not found
	 * @throws HandbookFileUnauthorizedException if some file is not allowed to download
	 */
	Map<CritCalcFileId, Map<SensitivityGenericProfileId, SummarizedCoefficients>> getSensitivitiesIndex(
		Set<CritCalcFileId> calcFileIds) throws IOException,
			HandbookFileNotFoundException, HandbookFileUnauthorizedException;

}
