/*
 * Immutable, serializable pair of entity counts on one similarity axis that formats itself as a
 * count and a percentage.
 */
package org.brametro.handbook.domain.similar;

import java.io.Serializable;
import java.util.Locale;

/**
 * How many entities have data on a similarity axis, out of all entities.
 */
public class Coverage implements Serializable {

	public static final long serialVersionUID = 3048450144849904170L;

	private final int total;
	private final int withData;

	public Coverage(int total, int withData) {
		this.total = total;
		this.withData = withData;
	}

	public int getTotal() {
		return total;
	}

	public int getWithData() {
		return withData;
	}

	/**
	 * Reads as "12 / 40 (30.0%)"; "0 / 0" when there is no entity.
	 */
	@Override
	public String toString() {
		if (total == 0) {
			return withData + " / " + total;
		}
		// 100.0 makes the division floating point, so 1 of 3 gives 33.3 rather than 0; Locale.US
		// keeps '.' as the decimal separator.
		return String.format(Locale.US, "%d / %d (%.1f%%)", withData, total, 100.0 * withData / total);
	}
}
