package org.brametro.dice.domain.crit.sensitivity.abbn;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.List;

import org.brametro.dice.domain.crit.sensitivity.SensitivityFormatException;
import org.brametro.sens.domain.EnergyGroups;

/**
 * Parser of ABBN sensitivity result files
 */
public class AbbnSensitivityFileParser {
	/**
	 * Length of the lines holding data: ZONE header lines and group lines (a 4-character group
	 * number followed by six 12-character values)
	 */
	private static int	LINE_LENGTH						= 76;

	/**
	 * The files carry group numbers but no energies. The bounds (eV, decreasing) are those of the
	 * 26-group BNAB structure of the ABBN constants, the thermal group closed at 1e-5 eV like the
	 * other structures of this library.
	 */
	private static final EnergyGroups	ABBN_26_GROUPS	= new EnergyGroups("ABBN 26 groups", new double[] {
			1.05e7, 6.5e6, 4.0e6, 2.5e6, 1.4e6, 8.0e5, 4.0e5, 2.0e5, 1.0e5,
			4.65e4, 2.15e4, 1.0e4, 4.65e3, 2.15e3, 1.0e3, 465., 215., 100.,
			46.5, 21.5, 10., 4.65, 2.15, 1.0, 0.465, 0.215, 1e-5 });
	
	/**
	 * A missing file throws from the FileReader constructor, before the try. Read errors propagate
	 * as IOException; bad fields become SensitivityFormatException.
	 */
	public static AbbnSensitivityFile parse(File f) throws IOException,
			SensitivityFormatException {
		List<AbbnSensitivityFile.Table> isotopes = new ArrayList<AbbnSensitivityFile.Table>();
		List<AbbnSensitivityFile.Group> groups = null; // set when the first zone header is met
		LineNumberReader r = new LineNumberReader(new BufferedReader(new FileReader(f)));
		String line;
		try {
			while ((line = r.readLine()) != null) {
				// Only lines exactly 76 characters long are read; lines starting with G after
				// trimming are skipped.
				if (line.length() == LINE_LENGTH && !line.trim().startsWith("G")) {
					if (line.trim().startsWith("ZONE")) {
						// header of a new isotope (or zone)
						String isotopeCode = line.substring(40, 52).trim();
						// The header keeps the code in columns 40-52 and the concentration in
						// 64-76; the rest is ignored.
						double concentration = Double.parseDouble(line.substring(64, 76).trim());
						// create a new list, will contain subsequent energy groups
						groups = new ArrayList<AbbnSensitivityFile.Group>();
						// The table holds this same list, so the group lines that follow are
						// appended to it through groups.
						AbbnSensitivityFile.Table zone = new AbbnSensitivityFile.Table(
								isotopeCode, concentration, groups);
						isotopes.add(zone);
					} else {
						// group line of the current isotope (or zone)
						int groupNumber = Integer.parseInt(line.substring(0, 4).trim());
						double fission = Double.parseDouble(line.substring(4, 16).trim());
						double capture = Double.parseDouble(line.substring(16, 28).trim());
						double inelastic = Double.parseDouble(line.substring(28, 40).trim());
						double elastic = Double.parseDouble(line.substring(40, 52).trim());
						double nubar = Double.parseDouble(line.substring(52, 64).trim());
						double mubar = Double.parseDouble(line.substring(64, 76).trim());
						
						AbbnSensitivityFile.Group group = new AbbnSensitivityFile.Group(
								groupNumber, fission, capture, inelastic, elastic, nubar, mubar);
						// Group lines before the first ZONE header are still parsed, so bad
						// numbers still throw, but they are dropped.
						if (groups != null) {
							groups.add(group);
						}
					}
				}
			}
		} catch (IndexOutOfBoundsException e) {
			throw new SensitivityFormatException("Cannot parse line " + r.getLineNumber(), e);
		} catch (NumberFormatException e) {
			throw new SensitivityFormatException("Cannot parse line " + r.getLineNumber(), e);
		} finally {
			if (r != null) {
				// r is always non-null here; closing it in finally releases the file on parse
				// errors too.
				r.close();
			}
		}
		return new AbbnSensitivityFile(isotopes, ABBN_26_GROUPS);
	}

}
