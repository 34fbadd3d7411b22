/*
 * Checks that Tsunami3DFileParser turns a sensitivity data resource into a Tsunami3DFile, and that
 * a malformed number in it ends in SensitivityFormatException. Both tests read the same classpath
 * resource. The first parses it as it is; the second alters one field of its text and parses the
 * result from memory.
 */
package org.brametro.dice.domain.crit.sensitivity.tsunami3d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.SortedSet;

import org.brametro.dice.domain.crit.sensitivity.SensitivityFormatException;
import org.junit.Test;

public class Tsunami3DFileParserTest {

	/**
	 * Each call opens a new stream on the resource, so each caller must close its own, as the
	 * tests do with try-with-resources.
	 */
	static InputStream resource() {
		return Tsunami3DFileParserTest.class.getResourceAsStream("/org/brametro/sens/domain/sensitivity/tsunami3d.sdf");
	}

	@Test
	public void parsesStreamAndSelectsWholeSystemProfiles() throws Exception {
		Tsunami3DFile f;
		try (InputStream is = resource()) {
			f = Tsunami3DFileParser.parse(is);
		}
		assertEquals(1.0012, f.getKeff(), 1e-12);
		// The four energy bounds enclose three groups, which matches the three values per array in
		// the profile checks below.
		assertArrayEquals(new double[] { 2e7, 1e5, 0.625, 1e-5 }, f.getEValues(), 1e-12);

		SortedSet<Tsunami3DFile.ProfileId> all = f.getProfiles("u-235", false);
		SortedSet<Tsunami3DFile.ProfileId> whole = f.getProfiles("u-235", true);
		assertEquals(3, all.size());
		// the unit 1 / region 1 fission profile is a part of the whole-system one
		assertEquals(2, whole.size());
		// The test expects the ordering of ProfileId to put the fission profile first among the
		// whole-system ones.
		Tsunami3DFile.ProfileId fission = whole.first();
		assertEquals("fission", fission.getSensitivityName());
		assertEquals(null, fission.getUnitNumber());
		Tsunami3DFile.Profile p = f.getProfile(fission);
		assertArrayEquals(new double[] { 0.1, 0.2, 0.3 }, p.getSensitivities(), 1e-12);
		assertArrayEquals(new double[] { 0.01, 0.02, 0.03 }, p.getDeltaSensitivities(), 1e-12);
		assertEquals(0.01, p.getStdDevEnergyIntegratedSensCoeff(), 1e-12);
	}

	@Test(expected = SensitivityFormatException.class)
	public void badNumberIsAFormatError() throws Exception {
		byte[] text;
		try (InputStream is = resource()) {
			// The test depends on this exact text being in the resource. Turning its last digit
			// into a letter leaves the rest of the file unchanged and makes only that one field
			// non-numeric.
			text = new String(readAll(is), StandardCharsets.US_ASCII).replace("u-235 fission 92235 18", "u-235 fission 92235 1x")
					.getBytes(StandardCharsets.US_ASCII);
		}
		Tsunami3DFileParser.parse(new ByteArrayInputStream(text));
	}

	private static byte[] readAll(InputStream is) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		// read returns -1 at the end of the stream, which ends the loop; with a non-empty buffer
		// it never returns 0.
		while ((n = is.read(b)) > 0) {
			bos.write(b, 0, n);
		}
		return bos.toByteArray();
	}
}
