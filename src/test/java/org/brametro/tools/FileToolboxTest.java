package org.brametro.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileToolboxTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The arguments of CritCalcFileNameGenerator.safeFilename on the parts it joins with '_'. */
	private static String calcFilePart(String text) {
		return FileToolbox.safeFilename(text, "-", new char[] { ' ', '+', '/', '\\' });
	}

	@Test
	public void safeFilename_calcFileNameParts() {
		assertEquals("HEU-MET-FAST-001-001", calcFilePart("HEU-MET-FAST-001-001"));
		assertEquals("SCALE6.0", calcFilePart("SCALE6.0"));
		assertEquals("ENDF-B-VI.8-Continuous", calcFilePart("ENDF/B-VI.8 Continuous"));
		assertEquals("MCNP-5-x", calcFilePart("MCNP+5:x"));
	}

	@Test
	public void getFileExtension_neverNull() {
		assertEquals("xls", FileToolbox.getFileExtension(new File("dir.d", "data.xls")));
		assertEquals("", FileToolbox.getFileExtension("report."));
		assertEquals("", FileToolbox.getFileExtension("dir.d/report"));
	}

	@Test
	public void listDirectoryFilesRecursively_depthAndPathForm() throws IOException {
		File root = tmp.getRoot();
		new File(root, "top.sdf.zip").createNewFile();
		File heu = new File(root, "HEU");
		new File(new File(heu, "deeper"), "x").mkdirs();
		new File(heu, "HEU-MET-FAST-001-001.sdf.zip").createNewFile();
		new File(new File(heu, "deeper"), "too-deep.txt").createNewFile();

		Set<File> files = FileToolbox.listDirectoryFilesRecursively(root, 1);
		assertEquals(2, files.size());
		// NeaTsunami3DFiles looks files up as new File(new File(root, material), name)
		assertTrue(files.contains(new File(new File(root, "HEU"), "HEU-MET-FAST-001-001.sdf.zip")));
		assertTrue(files.contains(new File(root, "top.sdf.zip")));
	}
}
