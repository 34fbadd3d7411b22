package org.brametro.dice.service;

import org.brametro.dice.domain.ExtractDataException;
import org.brametro.dice.domain.crit.CritCalcFileId;
import org.brametro.dice.domain.crit.sensitiv.CalcsSens3Groups;
import org.brametro.dice.domain.crit.CodeName;
import org.brametro.dice.domain.crit.DataLibrary;
import org.brametro.handbook.domain.files.HandbookFile;
import org.brametro.dice.domain.crit.sensitivity.abbn.AbbnSensitivityFile;
import org.brametro.dice.domain.crit.sensitivity.tsunami1d.Tsunami1DFile;
import org.brametro.dice.domain.crit.sensitivity.tsunami3d.Tsunami3DFile;

/**
 * Methods for extracting data from sensitivity files.
 */
public interface CritExtractDataService {

	/**
	 * @param file the file
	 * @return sensitivities
	 * @throws ExtractDataException exc
	 */
	CalcsSens3Groups extract3GSensitivitiesFromSensitivityFile(
			HandbookFile<CritCalcFileId> file)
			throws ExtractDataException;

	/**
	 * @param file the file
	 * @param codeName the code name (necessary, unless it has been found in the file)
	 * @param dataLibrary the data library (necessary, unless it has been found in the file)
	 * @return sensitivities
	 * @throws ExtractDataException exc
	 */
	CalcsSens3Groups extract3GSensitivitiesFromSensitivityFile(
			Tsunami1DFile file, CodeName codeName, DataLibrary dataLibrary)
			throws ExtractDataException;

	/**
	 * @param file the file
	 * @param codeName the code name (necessary, unless it has been found in the file)
	 * @param dataLibrary the data library (necessary, unless it has been found in the file)
	 * @return sensitivities
	 * @throws ExtractDataException exc
	 */
	CalcsSens3Groups extract3GSensitivitiesFromSensitivityFile(
			Tsunami3DFile file, CodeName codeName, DataLibrary dataLibrary)
			throws ExtractDataException;

	/**
	 * @param file the file
	 * @param codeName the code name (necessary, unless it has been found in the file)
	 * @param dataLibrary the data library (necessary, unless it has been found in the file)
	 * @return sensitivities
	 * @throws ExtractDataException exc
	 */
	CalcsSens3Groups extract3GSensitivitiesFromSensitivityFile(
			AbbnSensitivityFile file, CodeName codeName, DataLibrary dataLibrary)
			throws ExtractDataException;

}
