/*
 * Maps sort keys to and from their lower-case web names through name(), so toWeb and fromWeb
 * round-trip for every constant.
 */
package org.brametro.handbook.domain;

/**
 * Sort keys of the dictionary entries list, exchanged as lower-case names.
 */
public enum DicEntrySortProperty {

	DIC_NAME,
	DESCR,
	DIC_KEY;

	public static String[] alwaysPresent() {
		// The entry key is unique, so ending every sort with it gives a complete, stable order
		// for the pages, as "dic_key".
		return new String[] {DIC_KEY.toWeb()};
	}

	public String toWeb() {
		return name().toLowerCase();
	}

	/**
	 * Upper-cases, so "dic_name" maps to DIC_NAME. Unknown text throws IllegalArgumentException.
	 */
	public static DicEntrySortProperty fromWeb(String text) {
		// Case is ignored, so "Dic_Key" also maps to DIC_KEY. A null text throws
		// NullPointerException.
		return valueOf(text.toUpperCase());
	}
}
