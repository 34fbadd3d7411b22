/*
 * Parses a sample ABBN sensitivity file from the test resources and checks its isotopes, the
 * per-group values for two reaction kinds and the energy group bounds. A second test spoils one
 * number in a copy of the file and expects SensitivityFormatException.
 */
package org.brametro.dice.domain.crit.sensitivity.abbn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.brametro.dice.domain.crit.sensitivity.SensitivityFormatException;
import org.brametro.dice.domain.crit.sensitivity.abbn.AbbnSensitivityFile.ESensitivityData;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AbbnSensitivityFileParserTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static File resource(String name) throws Exception {
		// Resources are found by an absolute path from the class path root, shared with the other
		// sensitivity formats.
		return new File(AbbnSensitivityFileParserTest.class.getResource("/org/brametro/dice/domain/crit/sensitivity/" + name).toURI());
	}

	@Test
	public void parsesZonesGroupsAndEnergyStructure() throws Exception {
		AbbnSensitivityFile f = AbbnSensitivityFileParser.parse(resource("abbn.txt"));

		assertEquals(new HashSet<String>(Arrays.asList("U235", "H")), new HashSet<String>(f.getIsotopes()));
		double[] fission = f.getSensitivities("U235", ESensitivityData.FISSION);
		// The sample has 26 energy groups, so index 25 is the last.
		assertEquals(26, fission.length);
		assertEquals(0.001, fission[0], 1e-12);
		assertEquals(0.026, fission[25], 1e-12);
		assertEquals(-0.0005, f.getSensitivities("H", ESensitivityData.FISSION)[0], 1e-12);
		assertEquals(0.003, f.getSensitivities("U235", ESensitivityData.NU_BAR)[0], 1e-12);
		// one bound more than the groups, decreasing
		double[] bounds = f.getEnergyGroups().getBounds();
		// n groups need n + 1 bounds, listed from the highest energy downward.
		assertEquals(fission.length + 1, bounds.length);
		for (int i = 1; i < bounds.length; i++) {
			assertTrue(bounds[i] < bounds[i - 1]);
		}
	}

	@Test(expected = SensitivityFormatException.class)
	public void badNumberIsAFormatError() throws Exception {
		List<String> lines = Files.readAllLines(resource("abbn.txt").toPath(), StandardCharsets.US_ASCII);
		// Index 4, the fifth line, becomes a data row in which "2.00x0E-04" cannot be parsed; the
		// rest of the file is left as it was, so only that number causes the error.
		lines.set(4, "   2  2.0000E-03 -2.00x0E-04  4.0000E-04  1.0000E-04  6.0000E-03 -2.0000E-05");
		AbbnSensitivityFileParser.parse(write(lines));
	}

	private File write(List<String> lines) throws IOException {
		File f = tmp.newFile();
		Files.write(f.toPath(), lines, StandardCharsets.US_ASCII);
		return f;
	}
}
