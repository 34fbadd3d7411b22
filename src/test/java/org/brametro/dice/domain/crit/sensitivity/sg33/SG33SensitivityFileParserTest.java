/*
 * Reads SG33 sensitivity tables keyed by response and parameter, here "keff" and "U235", and
 * checks column names, group energies and one column's values. Further tests cover a table whose
 * header is not followed by a marker line, and data appearing before any header.
 */
package org.brametro.dice.domain.crit.sensitivity.sg33;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.brametro.dice.domain.crit.sensitivity.SensitivityFormatException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SG33SensitivityFileParserTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void parsesSensitivityTable() throws Exception {
		File f = new File(getClass().getResource("/org/brametro/dice/domain/crit/sensitivity/sg33/sens_keff.txt").toURI());
		SG33SensitivityFile sg33 = SG33SensitivityFileParser.parse(f);

		SG33SensitivityFile.Table t = sg33.getTable("keff", "U235");
		assertEquals(Arrays.asList("Sum over data", "Elastic", "Fission"), Arrays.asList(t.getColumns()));
		// Four energies for three values per column: the upper bounds of the groups plus the final
		// lower bound.
		assertArrayEquals(new double[] { 2e7, 1e5, 0.625, 1e-5 }, t.getGroups(), 1e-12);
		assertArrayEquals(new double[] { 0.08, 0.15, 0.2 }, t.getSensitivities("Fission"), 1e-12);
	}

	@Test
	public void keepsTheFirstRowOfATableWithoutMarkerLine() throws Exception {
		File f = tmp.newFile();
		// No dashed line separates the header from the rows, so row 1 must still be taken as data;
		// the line after the dashed line is a sum, not a group.
		Files.write(f.toPath(), Arrays.asList(
				"# Data: Sensitivity of I=keff to p=U235",
				"#  I2      E_up(eV)          Sum      Fission",
				"    1   2.00000E+07   1.0000E-01   8.0000E-02",
				"    2   1.00000E+05   2.0000E-01   1.5000E-01",
				"#--------------------------------------------",
				"# Sum over energy     3.0000E-01   2.3000E-01"), StandardCharsets.US_ASCII);
		SG33SensitivityFile.Table t = SG33SensitivityFileParser.parse(f).getTable("keff", "U235");
		// Two rows give two values; losing the first row would leave only 0.15.
		assertArrayEquals(new double[] { 0.08, 0.15 }, t.getSensitivities("Fission"), 1e-12);
	}

	@Test(expected = SensitivityFormatException.class)
	public void dataBeforeAnyHeaderIsAFormatError() throws Exception {
		File f = tmp.newFile();
		// A data row with no "# Data" header before it.
		Files.write(f.toPath(), Arrays.asList("    1   2.00000E+07   1.0000E-01"), StandardCharsets.US_ASCII);
		SG33SensitivityFileParser.parse(f);
	}
}
