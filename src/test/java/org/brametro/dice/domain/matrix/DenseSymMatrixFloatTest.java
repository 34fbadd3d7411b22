/*
 * Checks reordering by ids, reordering by clusters and cutting of DenseSymMatrixFloat on a four-id
 * matrix. It also holds the two assertion helpers that SparseSymMatrixTest reuses. Each test
 * builds the matrix afresh and compares every cell of the result with the original through its id
 * pair.
 */
package org.brametro.dice.domain.matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class DenseSymMatrixFloatTest {

	/** A and C are strongly correlated, so are B and D; the other pairs hardly. */
	private static DenseSymMatrixFloat<String> matrix() {
		// The rows give the lower triangle with its diagonal, so row i holds i + 1 values; for
		// example, (C, A) = 0.9 comes from row 2, column 0.
		return new DenseSymMatrixFloat<>(new String[] { "A", "B", "C", "D" }, new float[][] {
				{ 1f },
				{ 0.1f, 1f },
				{ 0.9f, 0.2f, 1f },
				{ 0.3f, 0.8f, 0.4f, 1f } });
	}

	/** Every cell of the reordered matrix, read by index, holds the original value of its id pair. */
	static void assertValuesKeptAtIdPairs(SymMatrix<String, ?> original, Matrix<String, ?> reordered) {
		for (int r = 0; r < reordered.getRowCount(); r++) {
			for (int c = 0; c < reordered.getColumnCount(); c++) {
				// The ids are read by index from the result and the values by id from the
				// original, so a cell moved without its ids would not match.
				assertEquals(original.getValue(reordered.getRowId(r), reordered.getColumnId(c)), reordered.getValue(r, c));
			}
		}
	}

	static void assertAdjacent(List<String> ids, String a, String b) {
		// The id list is the failure message, so the order shows when the two indices are more
		// than one apart.
		assertEquals(ids.toString(), 1, Math.abs(ids.indexOf(a) - ids.indexOf(b)));
	}

	@Test
	public void reorderByIds_keepsValuesAtTheirIds() {
		DenseSymMatrixFloat<String> m = matrix();
		SymMatrix<String, Float> reordered = m.reorderByIds(Collections.reverseOrder());
		assertEquals(Arrays.asList("D", "C", "B", "A"), reordered.getIds());
		assertValuesKeptAtIdPairs(m, reordered);
	}

	@Test
	public void reorderByClusters_groupsCorrelatedIdsAndKeepsValues() {
		DenseSymMatrixFloat<String> m = matrix();
		// Distance falls as correlation rises: 0.9 gives about 0.32, 0.8 about 0.45 and 0.1 about
		// 0.95. That makes A with C and B with D the nearest pairs.
		SymMatrix<String, Float> reordered = m.reorderByClusters(v -> Math.sqrt(1 - v));
		assertTrue(reordered.getIds().containsAll(m.getIds()));
		assertAdjacent(reordered.getIds(), "A", "C");
		assertAdjacent(reordered.getIds(), "B", "D");
		assertValuesKeptAtIdPairs(m, reordered);
	}

	@Test
	public void cut_keepsFilteredRowsAndColumnsWithTheirValues() {
		DenseSymMatrixFloat<String> m = matrix();
		// The rows keep the ids before C (A, B) and the columns keep the ids after B (C, D).
		Matrix<String, Float> cut = m.cut(id -> id.compareTo("C") < 0, id -> id.compareTo("B") > 0);
		assertEquals(Arrays.asList("A", "B"), cut.getRowIds());
		assertEquals(Arrays.asList("C", "D"), cut.getColumnIds());
		assertEquals(0.9f, cut.getValue("A", "C"), 0f);
		// Index (1, 1) is the cell (B, D), which holds 0.8 from the last row of the triangle.
		assertEquals(0.8f, cut.getValue(1, 1), 0f);
	}
}
