/*
 * Folds Unicode text to ASCII in one pass. The text is first decomposed with NFD; then each char
 * is kept if ASCII, dropped if it is a combining mark, spelt out from the replacement table, or
 * else replaced by '?'. The table is filled once in the static initializer and only read
 * afterwards.
 */
package org.brametro.tools;

import java.text.Normalizer;
import java.util.HashMap;
import java.util.Map;

/**
 * Unicode text helpers.
 */
public final class UnicodeToolbox {

	/**
	 * Letters and signs that do not decompose into an ASCII base letter plus accents.
	 */
	private static final Map<Character, String> REPLACEMENTS = new HashMap<Character, String>();

	static {
		String[][] pairs = {
				{ "\u00df", "ss" }, { "\u00c6", "AE" }, { "\u00e6", "ae" }, { "\u0152", "OE" }, { "\u0153", "oe" },
				{ "\u00d8", "O" }, { "\u00f8", "o" }, { "\u0141", "L" }, { "\u0142", "l" }, { "\u0110", "D" },
				{ "\u0111", "d" }, { "\u00d0", "D" }, { "\u00f0", "d" }, { "\u00de", "TH" }, { "\u00fe", "th" },
				{ "\u0131", "i" },
				{ "\u2018", "'" }, { "\u2019", "'" }, { "\u201a", "'" }, { "\u201c", "\"" }, { "\u201d", "\"" },
				{ "\u201e", "\"" }, { "\u00ab", "\"" }, { "\u00bb", "\"" }, { "\u2013", "-" }, { "\u2014", "-" },
				{ "\u2212", "-" }, { "\u2026", "..." }, { "\u00a0", " " }, { "\u00b1", "+/-" }, { "\u00d7", "x" },
				{ "\u00b5", "u" }, { "\u03bc", "u" } };
		for (String[] pair : pairs) {
			// Each key is the single char of its string, so every key string must hold exactly one
			// UTF-16 char.
			REPLACEMENTS.put(pair[0].charAt(0), pair[1]);
		}
	}

	private UnicodeToolbox() {}

	/**
	 * Best-effort ASCII form of the text: accents are dropped ("\u00e9" gives "e"), the letters and
	 * signs of a small table are spelt out ("\u00df" gives "ss", "\u00b1" gives "+/-"), and any other
	 * non-ASCII character becomes '?'.
	 */
	public static String convertUtf8ToAscii(String s) {
		// NFD must come first: it splits an accented letter into its base letter and a non-spacing
		// mark, which the loop then drops.
		String decomposed = Normalizer.normalize(s, Normalizer.Form.NFD);
		StringBuilder sb = new StringBuilder(decomposed.length());
		for (int i = 0; i < decomposed.length(); i++) {
			char c = decomposed.charAt(i);
			if (c < 0x80) {
				sb.append(c);
			} else if (Character.getType(c) == Character.NON_SPACING_MARK) {
				// accent separated from its base letter by the decomposition
				continue;
			} else if (REPLACEMENTS.containsKey(c)) {
				sb.append(REPLACEMENTS.get(c));
			} else if (Character.isHighSurrogate(c) && i + 1 < decomposed.length()
					&& Character.isLowSurrogate(decomposed.charAt(i + 1))) {
				// A surrogate pair is one code point beyond 16 bits; skipping its low half turns
				// it into a single '?' rather than two.
				sb.append('?');
				i++;
			} else {
				sb.append('?');
			}
		}
		return sb.toString();
	}
}
