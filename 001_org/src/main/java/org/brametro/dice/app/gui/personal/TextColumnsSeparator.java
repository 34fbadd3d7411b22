package org.brametro.dice.app.gui.personal;

/**
 * Column delimiters that pasted text may use; the label is for display.
 */
public enum TextColumnsSeparator {
    SPACE(' ', "Space"), //$NON-NLS-1$
    TAB('\t', "Tabulation"), //$NON-NLS-1$
    COMMA(',', "Comma"), //$NON-NLS-1$
    SEMICOLON(';', "Semicolon"); //$NON-NLS-1$

    private final char delim;
    private final String label;

    private TextColumnsSeparator(final char delim, final String label) {
        this.delim = delim;
        this.label = label;
    }

    public char getDelim() {
        return this.delim;
    }

    public String getLabel() {
        return this.label;
    }

    /**
     * @return true if ch is a separator char
     */
    public static boolean isSeparatorChar(final char ch) {
        return forDelimChar(ch) != null;
    }

    /**
     * @return A TextColumnsSeparator corresponding to a separator char or null.
     */
    public static TextColumnsSeparator forDelimChar(final char ch) {
        // The delimiter chars are distinct, so at most one constant matches. Returns null for any
        // other char, which isSeparatorChar relies on.
        for (final TextColumnsSeparator sep : TextColumnsSeparator.values()) {
            if (sep.getDelim() == ch) {
                return sep;
            }
        }
        return null;
    }
}
