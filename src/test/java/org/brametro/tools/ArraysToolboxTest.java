package org.brametro.tools;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class ArraysToolboxTest {

	@Test
	public void mergeSortedArrays_commonGridHasNoEmptyGroup() {
		// energy bounds shared by both grids appear once
		assertArrayEquals(new double[] { 1e-5, 0.625, 1e3, 2e7 },
				ArraysToolbox.mergeSortedArrays(new double[] { 1e-5, 0.625, 2e7 }, new double[] { 1e-5, 1e3, 2e7 }), 0);
	}
}
