/*
 * Checks SparseSymMatrix.reorderByClusters on five ids that form two correlated groups, reusing
 * the helpers of DenseSymMatrixFloatTest.
 */
package org.brametro.dice.domain.matrix;

import static org.brametro.dice.domain.matrix.DenseSymMatrixFloatTest.assertAdjacent;
import static org.brametro.dice.domain.matrix.DenseSymMatrixFloatTest.assertValuesKeptAtIdPairs;

import java.util.HashMap;
import java.util.Map;

import org.brametro.dice.domain.matrix.SparseSymMatrix.CellId;
import org.junit.Test;

public class SparseSymMatrixTest {

	@Test
	public void reorderByClusters_groupsCorrelatedIdsAndKeepsValues() {
		Map<CellId<String>, Double> cells = new HashMap<>();
		String[] ids = { "A", "B", "C", "D", "E" };
		for (String a : ids) {
			for (String b : ids) {
				// A, C and E belong together, as do B and D
				boolean sameGroup = ("ACE".indexOf(a) >= 0) == ("ACE".indexOf(b) >= 0);
				// Every ordered pair is stored, both (a, b) and (b, a), with 1.0 on the diagonal,
				// 0.9 within a group and 0.1 across groups.
				cells.put(new CellId<>(a, b), a.equals(b) ? 1.0 : sameGroup ? 0.9 : 0.1);
			}
		}
		SparseSymMatrix<String, Double> m = new SparseSymMatrix<>(Double.class, cells);

		SymMatrix<String, Double> reordered = m.reorderByClusters(v -> Math.sqrt(1 - v));

		// Only B and D are sure to be neighbours, since A, C and E form a run of three whose inner
		// order is not fixed.
		assertAdjacent(reordered.getIds(), "B", "D");
		assertValuesKeptAtIdPairs(m, reordered);
	}
}
