/*
 * Holds the grid of trimmed cell strings that the text table parser builds, one Row per non-empty
 * line. Rows may have different numbers of cells.
 */
package org.brametro.dice.app.gui.personal;

/**
 * The grid of String values, as obtained after cutting each line by the separators.
 */
public class TextTableRaw {
    private final Row[] rows;

    public static class Row {
        private final String[] cells;

        public Row(final String cell) {
            this(new String[] { cell.trim() });
        }

        public Row(final String[] cells) {
            super();
            this.cells = new String[cells.length];
            for (int i = 0; i < cells.length; i++) {
                if (cells[i] == null) {
                    this.cells[i] = null;
                } else {
                    this.cells[i] = cells[i].trim();
                    // Blank cells become null, so callers test for null rather than for empty
                    // strings; for example, " a " gives "a" and "  " gives null.
                    if (this.cells[i].length() <= 0) {
                        this.cells[i] = null;
                    }
                }
            }
        }

        public String[] getCells() {
            return this.cells;
        }

    }

    public TextTableRaw(final Row[] rows) {
        this.rows = rows;
    }

    public Row[] getRows() {
        return this.rows;
    }

    public int getColumnCount() {
        int r = 0;
        for (int i = 0; i < this.rows.length; i++) {
            // The width is the longest row, so rows of 2, 4 and 3 cells give 4, and a table with
            // no rows gives 0.
            r = Math.max(r, this.rows[i].cells.length);
        }
        return r;
    }
}
