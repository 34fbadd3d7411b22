/*
 * Picks colours for display: a readable text colour over a given background, and a colour
 * interpolated along a gradient of value stops.
 */
package org.brametro.tools;

import java.awt.Color;

/**
 * Colour helpers.
 */
public final class ColorToolbox {

	private ColorToolbox() {}

	/**
	 * Black on a light colour, white on a dark one, judged by the perceived brightness
	 * (0.299 R + 0.587 G + 0.114 B).
	 */
	public static Color getContrastColor(Color color) {
		// Pure yellow gives 76.2 + 149.7 = 225.9, so black; pure blue gives 29.1, so white. Alpha
		// is ignored.
		double brightness = 0.299 * color.getRed() + 0.587 * color.getGreen() + 0.114 * color.getBlue();
		return brightness >= 128 ? Color.BLACK : Color.WHITE;
	}

	/**
	 * The colour of {@code value} on a gradient: {@code stops} are increasing values, each with its
	 * colour in {@code stopColors}, and between two stops the red, green and blue parts are
	 * interpolated linearly. For stops -1/0/+1 coloured red/white/green, -0.5 gives (255,128,128).
	 * A NaN value gives {@code fallback}; so does a value outside the stops, unless {@code clamp}
	 * is true, which gives it the colour of the nearest end stop.
	 */
	public static Color rgbGradient(double[] stops, Color[] stopColors, Color fallback, double value, boolean clamp) {
		int last = stops.length - 1;
		if (Double.isNaN(value)) {
			return fallback;
		}
		if (value < stops[0]) {
			return clamp ? stopColors[0] : fallback;
		}
		if (value > stops[last]) {
			return clamp ? stopColors[last] : fallback;
		}
		// Needs increasing stops and at least one colour per stop. The loop finds the first stop
		// not below the value; two equal stops give a zero span and take the later colour (t = 1).
		// The result is always opaque.
		for (int i = 0; i < last; i++) {
			if (value <= stops[i + 1]) {
				double span = stops[i + 1] - stops[i];
				double t = span > 0 ? (value - stops[i]) / span : 1.0;
				Color c0 = stopColors[i];
				Color c1 = stopColors[i + 1];
				return new Color(mix(c0.getRed(), c1.getRed(), t), mix(c0.getGreen(), c1.getGreen(), t),
						mix(c0.getBlue(), c1.getBlue(), t));
			}
		}
		// Reached only with a single stop, where the value equals that stop.
		return stopColors[last];
	}

	private static int mix(int a, int b, double t) {
		// With t in [0, 1] the result stays between a and b, so within 0..255: going from white to
		// green (0,255,0) at t = 0.25 gives a red part of 191.
		return (int) Math.round(a + (b - a) * t);
	}
}
