package org.brametro.dice.app.gui.personal;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.StringTokenizer;

import org.brametro.dice.app.gui.personal.TextTableRaw.Row;

/**
 * Parser for a text table
 */
public class TextTableParser {
    private TextTableParser() {
        // nothing to do
    }

    /**
     * @return The full input text as a list of non empty lines (pruning empty lines)
     */
    public static List<String> getNonEmptyLines(final String pastedText) throws TextTableException {
        try {
            final List<String> result = new ArrayList<String>();
            // An IOException is rethrown as TextTableException with a fixed message.
            final LineNumberReader r = new LineNumberReader(new StringReader(pastedText));
            String line;
            while ((line = r.readLine()) != null) {
                final String trimmed = line.trim();
                if (trimmed.length() > 0) {
                    // The untrimmed line is kept, so edge spaces still count in separator
                    // detection; whitespace-only lines are dropped.
                    result.add(line);
                }
            }
            return result;
        } catch (final IOException e) {
            throw new TextTableException("Cannot find non empty lines"); //$NON-NLS-1$
        }
    }

    /**
     * @param lines
     *            The non empty lines
     * @return The detected separator char(s). Never returns null. Might return an empty set. Contains SPACE only if it does not appear mixed with other
     *         separators.
     */
    public static EnumSet<TextColumnsSeparator> detectSeparators(final List<String> lines) {
        // With no lines there would be no candidate set to return.
        if (lines.isEmpty()) {
            throw new IllegalArgumentException("lines is empty"); //$NON-NLS-1$
        }
        // Null until the first line is seen; after that it holds the separators found on every
        // line so far.
        EnumSet<TextColumnsSeparator> commonCandidates = null;
        for (final String line : lines) {
            final EnumSet<TextColumnsSeparator> candidates = EnumSet
                    .noneOf(TextColumnsSeparator.class);
            for (int i = 0; i < line.length(); i++) {
                final char ch = line.charAt(i);
                if (TextColumnsSeparator.isSeparatorChar(ch)) {
                    candidates.add(TextColumnsSeparator.forDelimChar(ch));
                }
            }
            if (commonCandidates == null) {
                commonCandidates = candidates;
            } else {
                commonCandidates.retainAll(candidates);
            }
            // An empty intersection can never grow again, so the remaining lines are skipped.
            if (commonCandidates.isEmpty()) {
                break;
            }
        }
        // Space is kept only when it is the sole common separator. For example, lines "1, 2" and
        // "3, 4" give {SPACE, COMMA}, which becomes {COMMA}, and trimming removes the spaces.
        if (commonCandidates.contains(TextColumnsSeparator.SPACE) && commonCandidates.size() > 1) {
            commonCandidates.remove(TextColumnsSeparator.SPACE);
        }
        return commonCandidates;
    }

    /**
     * @param lines
     *            The non empty lines
     * @param separators
     *            The separators
     * @return A table cut up according to the parsing.
     */
    public static TextTableRaw parseTable(final List<String> lines,
            final EnumSet<TextColumnsSeparator> separators) {
        // With no common separator, each trimmed line becomes a single cell.
        if (separators.isEmpty()) {
            // One single cell per line
            final List<Row> rows = new ArrayList<Row>();
            for (final String line : lines) {
                rows.add(new Row(line.trim()));
            }
            return new TextTableRaw(rows.toArray(new Row[0]));
        }
        // Split each line on the separators
        final StringBuilder sb = new StringBuilder();
        for (final TextColumnsSeparator sep : separators) {
            sb.append(sep.getDelim());
        }
        final String delims = sb.toString();

        final List<Row> rows = new ArrayList<Row>();
        for (final String line : lines) {
            // Delimiters are returned as tokens so that adjacent ones can produce empty cells
            // instead of being merged.
            final StringTokenizer st = new StringTokenizer(line, delims, true);
            final List<String> tokensList = new ArrayList<String>(st.countTokens());
            boolean previousWasDelim = true;
            while (st.hasMoreTokens()) {
                final String tok = st.nextToken();
                if (tok.length() == 1 && delims.indexOf(tok.charAt(0)) >= 0) {
                    // Two delimiters in a row produce an empty cell: "a,,b" gives a, "", b. A
                    // leading delimiter adds one: ",a" gives "", a. With SPACE, "1  2" gives 1, "",
                    // 2.
                    if (previousWasDelim) {
                        tokensList.add(""); // empty cell //$NON-NLS-1$
                    }
                    previousWasDelim = true;
                } else {
                    tokensList.add(tok.trim());
                    previousWasDelim = false;
                }
            }
            // A trailing delimiter adds one last empty cell: "a," gives a, "".
            if (previousWasDelim) {
                tokensList.add(""); // empty cell //$NON-NLS-1$
            }
            final String[] tokens = tokensList.toArray(new String[0]);
            final Row row = new Row(tokens);
            rows.add(row);
        }
        return new TextTableRaw(rows.toArray(new Row[0]));
    }
}
