/*
 * Converts the text sensitivity resource into a BinarySensitivity and checks what later steps keep
 * of it. Those steps are a write to a file and a read back through BinarySensitivityIO, the
 * rejection of a file in another format, collapsing three energy groups onto two, and the
 * canonical merge of isotopes and reactions. Every test converts the resource afresh through
 * convertResource, so no test sees objects another has changed.
 */
package org.brametro.sens.domain.sensitivity.binary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.brametro.sens.domain.EnergyGroups;
import org.brametro.sens.domain.sensitivity.binary.BinarySensitivity.ProfileId;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BinarySensitivityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static BinarySensitivity convertResource() throws Exception {
		try (InputStream is = BinarySensitivityTest.class.getResourceAsStream("/org/brametro/sens/domain/sensitivity/tsunami3d.sdf")) {
			return BinarySensitivityConverter.convert(is);
		}
	}

	@Test
	public void convertWriteReadKeepsProfiles() throws Exception {
		BinarySensitivity converted = convertResource();
		// whole-system profiles only: the unit 1 / region 1 fission profile is left out
		assertEquals(Arrays.asList(new ProfileId("h-poly", "capture"), new ProfileId("hfreegas", "capture"),
				new ProfileId("u-235", "fission"), new ProfileId("u-235", "total")),
				Arrays.asList(converted.getProfilesIds().toArray()));

		File f = tmp.newFile();
		Files.write(f.toPath(), converted.toByteArray());
		BinarySensitivity read = BinarySensitivityIO.read(f, false);

		// A delta of 0 means the bounds and values must come back bit for bit, not merely close.
		assertArrayEquals(converted.getEValues(), read.getEValues(), 0.);
		assertEquals(converted.getProfilesIds(), read.getProfilesIds());
		// Every profile's values are compared, not only the list of ids.
		for (ProfileId id : converted.getProfilesIds()) {
			assertArrayEquals(converted.getProfileUnchecked(id).getSens(), read.getProfileUnchecked(id).getSens(), 0.);
		}
		// Pins actual figures so that a round trip losing values cannot pass: the u-235 fission
		// profile holds 0.1, 0.2 and 0.3 over its three groups.
		assertArrayEquals(new double[] { 0.1, 0.2, 0.3 }, read.getProfileUnchecked(new ProfileId("u-235", "fission")).getSens(), 0.);
	}

	@Test(expected = IOException.class)
	public void readingAnotherFormatFails() throws Exception {
		File f = tmp.newFile();
		// Text that is not the converter's output must make read throw IOException rather than
		// return profiles.
		Files.write(f.toPath(), "small test sensitivity file\n".getBytes(StandardCharsets.US_ASCII));
		BinarySensitivityIO.read(f, false);
	}

	@Test
	public void collapseToGroupsConservesTheIntegral() throws Exception {
		BinarySensitivity converted = convertResource();
		// 3 groups (2e7, 1e5, 0.625, 1e-5) onto 2 groups whose common bound falls inside a group
		EnergyGroups two = new EnergyGroups("two", new double[] { 2e7, 1.0, 1e-5 });
		BinarySensitivity collapsed = BinarySensitivityCollapse.collapseToGroups(converted, two);

		assertArrayEquals(two.getBounds(), collapsed.getEValues(), 0.);
		for (ProfileId id : converted.getProfilesIds()) {
			double[] before = converted.getProfileUnchecked(id).getSens();
			double[] after = collapsed.getProfileUnchecked(id).getSens();
			assertEquals(2, after.length);
			// The new bound 1.0 falls inside the old group from 0.625 to 1e5, so that group's
			// value is shared between both new groups. Whatever the split, the two new values must
			// still add up to the three old ones.
			assertEquals(before[0] + before[1] + before[2], after[0] + after[1], 1e-12);
		}
	}

	@Test
	public void canonicalFormMergesIsotopesAndDropsOverlappingReactions() throws Exception {
		BinarySensitivity canonical = BinarySensitivityCollapse.canonicalIsotopesReactions(convertResource(), true, true);

		// "total" is the sum of the others; h-poly and hfreegas are both h-1
		assertEquals(Arrays.asList(new ProfileId("h-1", "capture"), new ProfileId("u-235", "fission")),
				Arrays.asList(canonical.getProfilesIds().toArray()));
		assertArrayEquals(new double[] { -0.011, -0.022, -0.033 },
				canonical.getProfileUnchecked(new ProfileId("h-1", "capture")).getSens(), 1e-12);
	}
}
