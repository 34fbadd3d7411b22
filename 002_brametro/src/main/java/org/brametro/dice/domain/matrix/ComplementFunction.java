/*
 * Computes one minus a float, returned as a double.
 */
package org.brametro.dice.domain.matrix;

import java.util.function.Function;

final class ComplementFunction implements Function<Float, Double> {

	@Override
	public Double apply(Float input) {
		// Null counts as zero, so a null input yields 1.0.
		final float value = input == null ? 0 : input;
		return 1.0 - value;
	}

}
