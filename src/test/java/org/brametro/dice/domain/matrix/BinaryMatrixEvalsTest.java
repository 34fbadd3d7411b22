/*
 * Writes small matrix files into a temporary folder and checks that BinaryMatrixEvals reads back
 * their ids and chosen rows. It also checks that a file whose leading four-byte marker differs is
 * refused.
 */
package org.brametro.dice.domain.matrix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.brametro.dice.domain.crit.CritEvalId;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BinaryMatrixEvalsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Writes a file in the format documented by BinaryMatrix. */
	private File write(byte[] magic, String[] ids, double[][] rows) throws IOException {
		File file = folder.newFile("matrixEvals.bin");
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
			// The layout is four marker bytes, the id count as a big-endian int, and each id from
			// writeUTF (a two-byte length, then modified UTF-8). The n by n values follow row
			// after row as 8-byte doubles.
			out.write(magic);
			out.writeInt(ids.length);
			for (String id : ids) {
				out.writeUTF(id);
			}
			// With three ids each row takes 24 bytes, so row 2 starts 48 bytes after the last id.
			for (double[] row : rows) {
				for (double v : row) {
					out.writeDouble(v);
				}
			}
		}
		return file;
	}

	@Test
	public void readsIdsAndRows() throws IOException {
		File file = write("DMX1".getBytes("US-ASCII"),
				new String[] { "HEU-MET-FAST-001", "LEU-COMP-THERM-002", "PU-SOL-THERM-003" },
				new double[][] { { 1, 0.5, -0.25 }, { 0.5, 1, 0.125 }, { -0.25, 0.125, 1 } });

		try (BinaryMatrixEvals matrix = new BinaryMatrixEvals(file)) {
			assertEquals(Arrays.asList(CritEvalId.valueOf("HEU-MET-FAST-001"), CritEvalId.valueOf("LEU-COMP-THERM-002"),
					CritEvalId.valueOf("PU-SOL-THERM-003")), matrix.getIds());
			// rows are read in any order
			assertArrayEquals(new double[] { -0.25, 0.125, 1 }, matrix.readRow(2), 0);
			// A delta of 0 demands the exact doubles written, and all of these values are exact in
			// binary.
			assertArrayEquals(new double[] { 0.5, 1, 0.125 }, matrix.readRow(1), 0);
		}
	}

	@Test(expected = IOException.class)
	public void otherFileIsRejected() throws IOException {
		// Only the marker differs from a valid file, so the constructor alone must throw
		// IOException, before close is reached.
		File file = write("DMX0".getBytes("US-ASCII"), new String[] { "HEU-MET-FAST-001" }, new double[][] { { 1 } });
		new BinaryMatrixEvals(file).close();
	}
}
