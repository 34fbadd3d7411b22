/*
 * Formats a byte count for display, dividing by 1024 until the value is below 1024 or the largest
 * unit is reached.
 */
package org.brametro.tools;

import java.util.Locale;

/**
 * Byte count formatting helpers.
 */
public final class BytesToolbox {

	private static final String[] UNITS = { "KB", "MB", "GB", "TB", "PB", "EB" };

	private BytesToolbox() {}

	/**
	 * A byte count as text, in units of 1024: "512 B", "1.5 KB", "12.3 MB".
	 */
	public static String formatBytesCount(long bytes) {
		if (Math.abs(bytes) < 1024) {
			return bytes + " B";
		}
		double value = bytes;
		// Starts at -1 because UNITS begins at KB: 1536 is divided once, giving unit 0 and "1.5
		// KB".
		int unit = -1;
		while (Math.abs(value) >= 1024 && unit < UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		return String.format(Locale.US, "%.1f %s", value, UNITS[unit]);
	}
}
