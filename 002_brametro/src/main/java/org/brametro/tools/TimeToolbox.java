/*
 * Turns a millisecond count into a readable duration, picking the coarsest format that fits:
 * milliseconds alone, seconds, minutes or hours.
 */
package org.brametro.tools;

/**
 * Time formatting helpers.
 */
public final class TimeToolbox {

	private TimeToolbox() {}

	/**
	 * A duration in milliseconds as text: "850 ms" below a second, "12.345 s" below a minute,
	 * "2 min 05.250 s" below an hour, "1 h 02 min 05.250 s" above.
	 */
	public static String formatTime(long millis) {
		// A negative duration is formatted by its magnitude, with a leading minus.
		if (millis < 0) {
			return "-" + formatTime(-millis);
		}
		if (millis < 1000) {
			return millis + " ms";
		}
		// Each unit is taken modulo the next one up: 125250 ms gives ms 250, s 5, min 2 and h 0,
		// hence "2 min 05.250 s".
		long ms = millis % 1000;
		long s = (millis / 1000) % 60;
		long min = (millis / 60000) % 60;
		long h = millis / 3600000;
		if (millis < 60000) {
			return String.format("%d.%03d s", s, ms);
		}
		if (h == 0) {
			return String.format("%d min %02d.%03d s", min, s, ms);
		}
		return String.format("%d h %02d min %02d.%03d s", h, min, s, ms);
	}
}
