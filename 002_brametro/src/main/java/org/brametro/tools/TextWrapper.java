/*
 * Splits text on its line breaks, then greedily breaks each line at blanks so that no output line
 * exceeds the width.
 */
package org.brametro.tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps text into lines of limited width.
 */
public final class TextWrapper {

	private TextWrapper() {}

	/**
	 * Cuts the text into lines of at most {@code width} characters. Line breaks of the text are
	 * kept; a line is broken at its last blank within the width (the blank is dropped), and a word
	 * longer than the width is cut.
	 */
	public static String[] wrapString(String text, int width) {
		List<String> lines = new ArrayList<String>();
		// The limit -1 keeps empty lines, including a trailing one: "a\n" gives ["a", ""]. Each of
		// \r\n, \r and \n counts as one break.
		for (String paragraph : text.split("\r\n|\r|\n", -1)) {
			String rest = paragraph;
			while (rest.length() > width) {
				// Searching back from index width lets a blank just past the limit serve: "ab cd"
				// with width 2 breaks at index 2 into "ab" and "cd". A break at 0 is refused,
				// since it would give an empty line, and the text is cut hard instead.
				int iBreak = rest.lastIndexOf(' ', width);
				if (iBreak > 0) {
					lines.add(rest.substring(0, iBreak));
					rest = rest.substring(iBreak + 1);
				} else {
					lines.add(rest.substring(0, width));
					rest = rest.substring(width);
				}
			}
			lines.add(rest);
		}
		return lines.toArray(new String[lines.size()]);
	}
}
