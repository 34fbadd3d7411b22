/*
 * Builds, for one sensitivity file, a map from SensitivityGenericProfileId to
 * SummarizedCoefficients. The text path copies the figures the TSUNAMI-3D parser reports for every
 * profile, including per-unit, per-material and per-region ones. The binary path computes the
 * figures itself from the group values, all keyed to the whole system. The two methods share no
 * state; the caller chooses one by file format.
 */
package org.brametro.sens.domain.sensitivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.brametro.sens.domain.sensitivity.binary.BinarySensitivity;
import org.brametro.sens.domain.sensitivity.binary.BinarySensitivityIO;
import org.brametro.dice.domain.crit.sensitivity.SensitivityFormatException;
import org.brametro.dice.domain.crit.sensitivity.tsunami3d.Tsunami3DFile;
import org.brametro.dice.domain.crit.sensitivity.tsunami3d.Tsunami3DFileParser;

/**
 * Builds the index of a sensitivity file: the energy-integrated figures of each profile.
 */
public class SummarizedCoefficientsExtractor {

	/**
	 * Reads a text sensitivity file (TSUNAMI-3D format) and returns the figures the file gives for
	 * each of its profiles, whole system and parts alike. The parser closes the stream.
	 */
	public static Map<SensitivityGenericProfileId, SummarizedCoefficients> extractFromStream(InputStream is)
			throws IOException, SensitivityFormatException {
		Tsunami3DFile tsunami3D = Tsunami3DFileParser.parse(is);
		Map<SensitivityGenericProfileId, SummarizedCoefficients> result = new HashMap<SensitivityGenericProfileId, SummarizedCoefficients>();
		for (String isotopeName : tsunami3D.getIsotopeNames()) {
			// Passing false lists every profile of the isotope, where the converter passes true to
			// get only the whole-system ones.
			for (Tsunami3DFile.ProfileId profileId : tsunami3D.getProfiles(isotopeName, false)) {
				Tsunami3DFile.Profile profile = tsunami3D.getProfile(profileId);
				// The internal unit/material and region numbers of the parser are passed
				// unchanged, so their sign convention is the one SensitivityGenericProfileId
				// decodes.
				SensitivityGenericProfileId id = new SensitivityGenericProfileId(profileId.getIsotopeName(),
						profileId.getSensitivityName(), profileId.getInternalUnitOrMaterialNumber(),
						profileId.getInternalRegionNumber());
				// If an id repeats, the later entry replaces the earlier one in the map.
				result.put(id, new SummarizedCoefficients(profile.getEnergyIntegratedSensCoeff(),
						profile.getStdDevEnergyIntegratedSensCoeff(), profile.getSumAbsValueGroupwiseSens()));
			}
		}
		return result;
	}

	/**
	 * Reads a binary sensitivity and computes the figures of each profile (all for the whole
	 * system) from its group values: their sum and the sum of their absolute values. The binary
	 * form carries no standard deviation, so it is NaN. The stream is left open.
	 */
	public static Map<SensitivityGenericProfileId, SummarizedCoefficients> extractFromStream_binary(InputStream is)
			throws IOException {
		BinarySensitivity binarySens = BinarySensitivityIO.read(is);
		Map<SensitivityGenericProfileId, SummarizedCoefficients> result = new HashMap<SensitivityGenericProfileId, SummarizedCoefficients>();
		for (BinarySensitivity.ProfileId profileId : binarySens.getProfilesIds()) {
			double sum = 0.;
			double sumAbs = 0.;
			// Each id comes from getProfilesIds, so its profile is present and the call never
			// returns null here.
			for (double s : binarySens.getProfileUnchecked(profileId).getSens()) {
				sum += s;
				// Example: group values {0.2, -0.5} give sum -0.3 and sumAbs 0.7.
				sumAbs += Math.abs(s);
			}
			SensitivityGenericProfileId id = new SensitivityGenericProfileId(profileId.getIsotopeIdStr(),
					profileId.getReactionIdStr(), 0, 0);
			result.put(id, new SummarizedCoefficients(sum, Double.NaN, sumAbs));
		}
		return result;
	}
}
