/*
 * Turns a parsed TSUNAMI-3D text file into the compact BinarySensitivity form, keeping its energy
 * bounds and one whole-system profile per isotope and reaction. The result can then be written
 * with BinarySensitivityIO or normalized with BinarySensitivityCollapse.
 */
package org.brametro.sens.domain.sensitivity.binary;

import java.io.IOException;
import java.io.InputStream;

import org.brametro.dice.domain.crit.sensitivity.SensitivityFormatException;
import org.brametro.sens.domain.sensitivity.binary.BinarySensitivity.ProfileId;
import org.brametro.dice.domain.crit.sensitivity.tsunami3d.Tsunami3DFile;
import org.brametro.dice.domain.crit.sensitivity.tsunami3d.Tsunami3DFileParser;

/**
 * Converts a text sensitivity file (TSUNAMI-3D format) to a binary sensitivity.
 */
public class BinarySensitivityConverter {

	/**
	 * Keeps the energy bounds and the whole-system profile of each (isotope, reaction) pair, named
	 * as in the text file; the per-unit, per-material and per-region profiles are left out.
	 * The parser closes the stream.
	 */
	public static BinarySensitivity convert(InputStream is) throws IOException, SensitivityFormatException {
		Tsunami3DFile tsunami3D = Tsunami3DFileParser.parse(is);
		BinarySensitivity result = new BinarySensitivity(tsunami3D.getEValues());
		for (String isotopeName : tsunami3D.getIsotopeNames()) {
			// Passing true limits the list to whole-system profiles, unlike the extractor, which
			// passes false.
			for (Tsunami3DFile.ProfileId profileId : tsunami3D.getProfiles(isotopeName, true)) {
				double[] sens = tsunami3D.getProfile(profileId).getSensitivities();
				// addProfile throws IllegalArgumentException if a profile's length is not the
				// group count or if an (isotope, reaction) pair repeats.
				result.addProfile(new ProfileId(profileId.getIsotopeName(), profileId.getSensitivityName()), sens);
			}
		}
		return result;
	}
}
