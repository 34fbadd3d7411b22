/*
 * Static numeric helpers; pow10 delegates to Math.pow with base 10.
 */
package org.brametro.math;

/**
 * Small numeric helpers.
 */
public class JMath {
	/** This class cannot be instantiated. */
	private JMath()
	{
	}

	/**
	 * Returns 10 raised to the power n, e.g. pow10(4) = 10000.0 and pow10(-2) = 0.01.
	 */
	public static double pow10(int n) {
		return Math.pow(10.0, n);
	}
}
