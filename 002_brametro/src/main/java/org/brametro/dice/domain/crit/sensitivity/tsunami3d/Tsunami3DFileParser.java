/*
 * Reads the fixed-column text format into a Tsunami3DFile. The header comes first: title, group
 * count, profile count, keff, then one line that is skipped and the energy-group bounds. Each
 * profile follows as an id line, a unit and region line, a check line, a statistics line and two
 * blocks of groupwise values. Index and number errors become SensitivityFormatException carrying
 * the reader's current line number. The reader, and with it the stream, is closed in every case.
 */
package org.brametro.dice.domain.crit.sensitivity.tsunami3d;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

import org.brametro.dice.domain.crit.sensitivity.SensitivityFormatException;

public class Tsunami3DFileParser {

	public static Tsunami3DFile parse(File f) throws IOException, SensitivityFormatException {
		// The stream opened here is closed by the overload it is handed to; a missing file fails
		// with FileNotFoundException.
		return parse(new FileInputStream(f));
	}

	/**
	 * Reads the stream to its end and closes it.
	 */
	public static Tsunami3DFile parse(InputStream is) throws IOException, SensitivityFormatException {
		Tsunami3DFile result = new Tsunami3DFile();

		// Uses the platform default charset. LineNumberReader counts the lines read so far, so
		// error messages name the last line read, counting from 1.
		LineNumberReader r = new LineNumberReader(new BufferedReader(new InputStreamReader(is)));
		try {
			String line;

			// read title
			result.setTitle(r.readLine().trim());

			// read number of groups, then number of sensitivity profiles
			line = r.readLine();
			int nbNeutronGroups = Integer.parseInt(line.substring(0, 10).trim());
			line = r.readLine();
			int nbSensitivityProfiles = Integer.parseInt(line.substring(0, 10).trim());
			// Columns 45-55 must hold an integer, but the value is not kept.
			Integer.parseInt(line.substring(45, 55).trim());

			// read keff
			line = r.readLine();
			result.setKeff(Double.parseDouble(line.substring(0, 10).trim()));

			// read neutron energy-group boundaries
			line = r.readLine();
			double[] eValues = new double[nbNeutronGroups + 1];
			for (int iGroup = 0 ; iGroup < nbNeutronGroups + 1 ; iGroup++) {
				if ((iGroup % 5) == 0) {
					line = r.readLine();
				}
				// Each value occupies 14 columns, five per line. With 238 groups there are 239
				// bounds on 48 lines; bound 7 is the third value of the second line, columns
				// 28-42.
				int iLine = (iGroup % 5) * 14;
				eValues[iGroup] = Double.parseDouble(line.substring(iLine, iLine + 14).trim());
				if (iGroup > 0) {
					// Equal or rising bounds throw IOException rather than
					// SensitivityFormatException.
					if (eValues[iGroup] >= eValues[iGroup - 1]) {
						throw new IOException("Energy bounds not ordered in decreasing energy");
					}
				}
			}
			result.setEValues(eValues);

			// read sensitivity profiles
			for (int iProfile = 0 ; iProfile < nbSensitivityProfiles ; iProfile++) {
				// read isotope, sensitivity and other ids
				line = r.readLine();
				// A line that starts with whitespace splits into an empty first field plus the
				// rest. So the isotope name must begin in column 0, or the count check fails.
				String[] fields = line.split("\\s+");
				if (fields.length != 4) {
					throw new SensitivityFormatException("Cannot parse line " + r.getLineNumber() + ": 4 fields expected, but was " + fields.length);
				}
				String isotopeName = fields[0];
				String sensitivityName = fields[1];
				int nuclideId = Integer.parseInt(fields[2]);
				int mt = Integer.parseInt(fields[3]);

				// read profile id
				line = r.readLine();
				int unitOrMaterialNumber = Integer.parseInt(line.substring(0, 7).trim());
				int regionNumber = Integer.parseInt(line.substring(7, 14).trim());
				// The remainder is trimmed and discarded; substring(7, 14) above already requires
				// at least 14 characters.
				line.substring(14).trim();

				// create profile
				Tsunami3DFile.ProfileId profileId = new Tsunami3DFile.ProfileId(isotopeName, sensitivityName, unitOrMaterialNumber, regionNumber);
				Tsunami3DFile.Profile profile = new Tsunami3DFile.Profile(profileId);
				profile.setNuclideId(nuclideId);
				profile.setMt(mt);

				// unused values, the second one must be 0.0
				line = r.readLine();
				Double.parseDouble(line.substring(0, 14).trim());
				// Double.compare separates -0.0 from 0.0, so a written -0.0 is rejected as well.
				double zero = Double.parseDouble(line.substring(14, 28).trim());
				if (Double.compare(zero, 0.0) != 0) {
					throw new IOException("Expected 0.0 at line " + r.getLineNumber() + " columns 14-28");
				}
				// The two integers in columns 28-42 are only checked for format.
				Integer.parseInt(line.substring(28, 35).trim());
				Integer.parseInt(line.substring(35, 42).trim());

				// read statistical data for profile
				line = r.readLine();
				double energyIntegratedSensCoeff = Double.parseDouble(line.substring(0, 14).trim());
				double stdDevEnergyIntegratedSensCoeff = Double.parseDouble(line.substring(14, 28).trim());
				double sumAbsValueGroupwiseSens = Double.parseDouble(line.substring(28, 42).trim());
				// Columns 42-70 must hold two numbers, which are not kept.
				Double.parseDouble(line.substring(42, 56).trim());
				Double.parseDouble(line.substring(56, 70).trim());
				profile.setEnergyIntegratedSensCoeff(energyIntegratedSensCoeff);
				profile.setStdDevEnergyIntegratedSensCoeff(stdDevEnergyIntegratedSensCoeff);
				profile.setSumAbsValueGroupwiseSens(sumAbsValueGroupwiseSens);

				// read Sensitivities
				double[] sensitivities = new double[nbNeutronGroups];
				// Same five-per-line layout as the bounds, but with one value per group. Each
				// block starts on a new line, so the deltas begin on the line after the last
				// sensitivity.
				for (int iGroup = 0 ; iGroup < nbNeutronGroups ; iGroup++) {
					if ((iGroup % 5) == 0) {
						line = r.readLine();
					}
					int iLine = (iGroup % 5) * 14;
					sensitivities[iGroup] = Double.parseDouble(line.substring(iLine, iLine + 14).trim());
				}
				// read StdDev on Sensitivities
				double[] deltaSensitivities = new double[nbNeutronGroups];
				for (int iGroup = 0 ; iGroup < nbNeutronGroups ; iGroup++) {
					if ((iGroup % 5) == 0) {
						line = r.readLine();
					}
					int iLine = (iGroup % 5) * 14;
					deltaSensitivities[iGroup] = Double.parseDouble(line.substring(iLine, iLine + 14).trim());
				}
				profile.setSensitivitiesAndDelta(sensitivities, deltaSensitivities);

				// A repeated profile id throws IllegalArgumentException from addProfile; this
				// escapes both catch clauses unchanged.
				result.addProfile(profile);
			}

		} catch (IndexOutOfBoundsException e) {
			throw new SensitivityFormatException("Cannot parse line " + r.getLineNumber(), e);
		} catch (NumberFormatException e) {
			throw new SensitivityFormatException("Cannot parse line " + r.getLineNumber(), e);
		} finally {
			if (r != null) {
				r.close();
			}
		}

		return result;
	}

}
