/*
 * Static helpers for double arrays: reversing into a copy or in place, and merging two increasing
 * arrays into one with no repeated value.
 */
package org.brametro.tools;

import java.util.Arrays;

/**
 * Array helpers.
 */
public final class ArraysToolbox {

	private ArraysToolbox() {}

	/**
	 * @return a new array with the values in reverse order; the argument is left unchanged
	 */
	public static double[] reverseArray(double[] a) {
		double[] r = new double[a.length];
		for (int i = 0; i < a.length; i++) {
			r[i] = a[a.length - 1 - i];
		}
		return r;
	}

	/**
	 * Reverses the order of the values of the array itself.
	 */
	public static void reverseArrayInPlace(double[] a) {
		// Swaps from both ends toward the middle; with an odd length the middle element stays put,
		// and empty or one-element arrays are left untouched.
		for (int i = 0, j = a.length - 1; i < j; i++, j--) {
			double t = a[i];
			a[i] = a[j];
			a[j] = t;
		}
	}

	/**
	 * Merges two increasing arrays into one increasing array holding each value once: {1, 3, 5}
	 * and {2, 3, 6} give {1, 2, 3, 5, 6}. Used to build a common energy grid, where a value in
	 * both grids must not give an empty group.
	 */
	public static double[] mergeSortedArrays(double[] a, double[] b) {
		// Sized for the case where no value is shared, then trimmed by copyOf to the n values
		// written.
		double[] r = new double[a.length + b.length];
		int i = 0, j = 0, n = 0;
		while (i < a.length || j < b.length) {
			double v;
			// On a tie the value of a is taken first, and the equal value of b then fails the
			// check below. Each value is compared with the last one written, so repeats inside one
			// array are dropped too.
			if (j >= b.length || (i < a.length && a[i] <= b[j])) {
				v = a[i++];
			} else {
				v = b[j++];
			}
			if (n == 0 || v != r[n - 1]) {
				r[n++] = v;
			}
		}
		return Arrays.copyOf(r, n);
	}
}
