/*
 * Static helpers for padding, joining, splitting and trimming text, plus base-26 numbering and
 * count labels. Each method works on its arguments alone and keeps no state between calls.
 */
package org.brametro.tools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * String helpers used to build ids, file names, SQL placeholder lists and labels.
 */
public final class StringToolbox {

	private StringToolbox() {}

	/**
	 * Left-pads the decimal text of {@code value} with {@code pad} up to {@code width}
	 * characters: (7, 3, '0') gives "007". A longer text is returned unchanged, never cut.
	 */
	public static String rightJustisfy(int value, int width, char pad) {
		// Delegates to the String form, so a negative number keeps its sign after the padding:
		// (-7, 4, '0') gives "00-7".
		return rightJustisfy(String.valueOf(value), width, pad);
	}

	/**
	 * Left-pads {@code value} with {@code pad} up to {@code width} characters: ("A", 3, '0') gives
	 * "00A". A longer text is returned unchanged, never cut.
	 */
	public static String rightJustisfy(String value, int width, char pad) {
		// Zero or less means the text already fills the width; a negative width also lands here.
		int missing = width - value.length();
		if (missing <= 0) {
			return value;
		}
		StringBuilder sb = new StringBuilder(width);
		for (int i = 0; i < missing; i++) {
			sb.append(pad);
		}
		sb.append(value);
		return sb.toString();
	}

	/**
	 * Joins the {@code toString()} of the items in array order, with {@code separator} between
	 * them. An empty array gives "".
	 */
	public static String join(String separator, Object[] items) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < items.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			// A null item gives "null", as StringBuilder.append does.
			sb.append(items[i]);
		}
		return sb.toString();
	}

	/**
	 * Joins the {@code toString()} of the items in iteration order, with {@code separator} between
	 * them. An empty collection gives "".
	 */
	public static String join(String separator, Iterable<?> items) {
		StringBuilder sb = new StringBuilder();
		Iterator<?> it = items.iterator();
		while (it.hasNext()) {
			sb.append(it.next());
			// The separator is added only when another item follows, so none trails after the last
			// item.
			if (it.hasNext()) {
				sb.append(separator);
			}
		}
		return sb.toString();
	}

	/**
	 * Splits {@code s} at each {@code separator}. With {@code keepEmptyTokens} false, runs of
	 * separators and leading or trailing separators give no empty token: "  ZONE  3 " split on ' '
	 * gives ["ZONE", "3"].
	 */
	public static String[] split(String s, char separator, boolean keepEmptyTokens) {
		List<String> tokens = new ArrayList<String>();
		int start = 0;
		// The loop runs one step past the end and treats the end as a final separator, so the last
		// token is added. "a,,b" on ',' gives ["a", "", "b"] when keeping empty tokens and ["a",
		// "b"] when not. "" gives [""] or [] respectively.
		for (int i = 0; i <= s.length(); i++) {
			if (i == s.length() || s.charAt(i) == separator) {
				if (keepEmptyTokens || i > start) {
					tokens.add(s.substring(start, i));
				}
				start = i + 1;
			}
		}
		return tokens.toArray(new String[tokens.size()]);
	}

	/**
	 * Removes the trailing characters up to and including space (the ones String.trim removes), at
	 * the end only.
	 */
	public static String trimRight(String s) {
		int end = s.length();
		// Stops at the first character above space, counting from the right; an all-blank string
		// gives "".
		while (end > 0 && s.charAt(end - 1) <= ' ') {
			end--;
		}
		return s.substring(0, end);
	}

	/**
	 * Writes a non-negative number in base 26 with the digits 'a' (0) to 'z' (25): 0 gives "a",
	 * 25 gives "z", 26 gives "ba". Picture file names append it to the evaluation id.
	 */
	public static String intToBase26(int value) {
		if (value < 0) {
			throw new IllegalArgumentException("Negative value : " + value);
		}
		StringBuilder sb = new StringBuilder();
		int v = value;
		// A do-while, so that 0 still writes one digit. Digits come out least significant first
		// and are reversed at the end: 26 gives 'a' then 'b', reversed to "ba".
		do {
			sb.append((char) ('a' + v % 26));
			v /= 26;
		} while (v > 0);
		return sb.reverse().toString();
	}

	/**
	 * The count, a space and the word, with {@code pluralSuffix} added when the count is above one:
	 * (44, "group", "s") gives "44 groups", (1, "group", "s") gives "1 group".
	 */
	public static String plural(int count, String word, String pluralSuffix) {
		// Only counts above one take the suffix, so 0 and negative counts also give the singular:
		// (0, "group", "s") gives "0 group".
		return count + " " + word + (count > 1 ? pluralSuffix : "");
	}
}
