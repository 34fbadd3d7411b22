/*
 * Parses a one-dimensional TSUNAMI sensitivity data file from the test resources. It checks keff,
 * the energy bounds, and the u-235 profiles in decreasing order of their summed absolute
 * sensitivity. A copy with one malformed number must fail with SensitivityFormatException.
 */
package org.brametro.dice.domain.crit.sensitivity.tsunami1d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.brametro.dice.domain.crit.sensitivity.ESensitivitiesSortOrder;
import org.brametro.dice.domain.crit.sensitivity.SensitivityFormatException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Tsunami1DFileParserTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static File resource() throws Exception {
		return new File(Tsunami1DFileParserTest.class.getResource("/org/brametro/dice/domain/crit/sensitivity/tsunami1d.sdf").toURI());
	}

	@Test
	public void parsesBoundsAndProfiles() throws Exception {
		Tsunami1DFile f = Tsunami1DFileParser.parse(resource());

		assertEquals(0.9987, f.getKeff(), 1e-12);
		assertArrayEquals(new double[] { 2e7, 1e5, 0.625, 1e-5 }, f.getEValues(), 1e-12);
		List<Tsunami1DFile.ProfileId> ids = f.getProfiles("u-235", ESensitivitiesSortOrder.DECREASING_ABS);
		// u-235 has three profiles in the sample.
		assertEquals(3, ids.size());
		// the whole-system fission profile has the largest sum of absolute values
		Tsunami1DFile.ProfileId first = ids.get(0);
		assertEquals("fission", first.getSensitivityName());
		// A null zone number marks the whole-system profile; its values sum to 0.6 in absolute
		// terms, more than the others.
		assertEquals(null, first.getZoneNumber());
		assertArrayEquals(new double[] { 0.1, 0.2, 0.3 }, f.getProfile(first).getSensitivities(), 1e-12);
		// The next profile belongs to zone 1.
		assertEquals(Integer.valueOf(1), ids.get(1).getZoneNumber());
	}

	@Test(expected = SensitivityFormatException.class)
	public void badNumberIsAFormatError() throws Exception {
		List<String> lines = Files.readAllLines(resource().toPath(), StandardCharsets.US_ASCII);
		// Index 5 is the line of energy bounds, the same values checked by getEValues above, now
		// with the unreadable "1.00000xE+05".
		lines.set(5, "  2.000000E+07  1.00000xE+05  6.250000E-01  1.000000E-05");
		File f = tmp.newFile();
		Files.write(f.toPath(), lines, StandardCharsets.US_ASCII);
		Tsunami1DFileParser.parse(f);
	}
}
