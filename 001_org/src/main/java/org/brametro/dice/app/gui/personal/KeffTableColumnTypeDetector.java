/*
 * Proposes one column type for each column of a text table cut by separators. A previous choice
 * with the same column count is returned as a copy. Otherwise each column's cells are tested,
 * column by column, first against the formatted types through the parser's cell validation and
 * then against the known code names and data libraries from the lookup service. Each type but
 * UNASSIGNED goes to at most one column, so an earlier column wins a type that fits several.
 */
package org.brametro.dice.app.gui.personal;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.brametro.dice.domain.DicEntry;
import org.brametro.dice.domain.DicNode;
import org.brametro.dice.service.DICELookupsService;

/**
 * Proposes a type for each column of a raw Keff table, from the contents of the column. The user
 * may change every proposal afterwards.
 */
public class KeffTableColumnTypeDetector {

    /**
     * Types recognised by the format of the cells, in the order they are tried. A column takes the
     * first one all its cells fit and no earlier column took, so "001" is a Case ID before a Keff,
     * and the first decimal column is the Keff, the second one the delta Keff.
     */
    private static final KeffTableColumnType[] FORMATTED_TYPES = {
            KeffTableColumnType.EVAL_AND_CASE_ID,
            KeffTableColumnType.EVAL_ID,
            KeffTableColumnType.CASE_ID,
            KeffTableColumnType.KEFF,
            KeffTableColumnType.DKEFF };

    /**
     * Private, so the class only offers its static method.
     */
    private KeffTableColumnTypeDetector() {
        // nothing to do
    }

    /**
     * @param rawTable
     *            The table cut up by the separators
     * @param previous
     *            The types chosen for an earlier cut of the same text, or null. They are kept as
     *            they are when the column count has not changed.
     * @param lookupsService
     *            Gives the known code names and data libraries
     * @return One type per column of the raw table, never null; columns nothing was found for are
     *         UNASSIGNED.
     */
    public static KeffTableColumnType[] columnPreselection(final TextTableRaw rawTable,
            final KeffTableColumnType[] previous, final DICELookupsService lookupsService) {
        final int nbColumns = rawTable.getColumnCount();
        if (previous != null && previous.length == nbColumns) {
            // A clone, so the caller can change the returned array without changing the one it
            // passed in.
            return previous.clone();
        }
        // Both sets are built on every call that is not answered by the previous types, and hold
        // plain descriptions, so a cell matches only by exact, case-sensitive text.
        final Set<String> codeNames = getDescriptions(lookupsService.getCodeNamesTree());
        final Set<String> dataLibraries = getDescriptions(lookupsService.getDataLibrariesTree());
        final KeffTableColumnType[] result = new KeffTableColumnType[nbColumns];
        // Every type but UNASSIGNED is proposed for one column at most, since the parser rejects
        // a type given twice.
        final EnumSet<KeffTableColumnType> used = EnumSet.noneOf(KeffTableColumnType.class);
        for (int c = 0; c < nbColumns; c++) {
            final List<String> cells = getColumnCells(rawTable, c);
            KeffTableColumnType type = KeffTableColumnType.UNASSIGNED;
            // A column with no cells stays UNASSIGNED; without this check allCellsValid would
            // accept every formatted type on an empty list.
            if (!cells.isEmpty()) {
                for (final KeffTableColumnType candidate : FORMATTED_TYPES) {
                    if (!used.contains(candidate) && allCellsValid(candidate, cells)) {
                        type = candidate;
                        break;
                    }
                }
                // Names are tried only when no format fits, and code names before libraries, so a
                // column whose cells are half known in both sets becomes CODENAME.
                if (type == KeffTableColumnType.UNASSIGNED) {
                    if (!used.contains(KeffTableColumnType.CODENAME) && mostlyKnown(cells, codeNames)) {
                        type = KeffTableColumnType.CODENAME;
                    } else if (!used.contains(KeffTableColumnType.LIBRARY) && mostlyKnown(cells, dataLibraries)) {
                        type = KeffTableColumnType.LIBRARY;
                    }
                }
            }
            if (type != KeffTableColumnType.UNASSIGNED) {
                used.add(type);
            }
            result[c] = type;
        }
        return result;
    }

    /**
     * The descriptions of all entries below the root of a dictionary tree. The root itself only
     * holds the tree together and is no name a table would give.
     */
    private static <T extends DicEntry> Set<String> getDescriptions(final DicNode<T> tree) {
        final Set<String> result = new HashSet<String>();
        for (final T entry : tree.getDescendantEntries()) {
            // The root is skipped by identity with the tree's own item, not by an equal
            // description, so an entry that shares the root's text is still collected.
            if (entry != tree.getItem()) {
                result.add(entry.getDescr());
            }
        }
        return result;
    }

    /**
     * The non-blank cells of a column; short rows and blank cells are skipped.
     */
    private static List<String> getColumnCells(final TextTableRaw rawTable, final int column) {
        final List<String> result = new ArrayList<String>();
        for (final TextTableRaw.Row row : rawTable.getRows()) {
            final String[] cells = row.getCells();
            // A cell counts when the row reaches the column and the cell is not null; the cells
            // keep the row order.
            if (column < cells.length && cells[column] != null) {
                result.add(cells[column]);
            }
        }
        return result;
    }

    /**
     * Ids and numbers must all fit, because the parser stops at the first one that does not.
     */
    private static boolean allCellsValid(final KeffTableColumnType type, final List<String> cells) {
        for (final String cell : cells) {
            if (KeffTableParser.validateCell(type, cell) != KeffTableValidatedCellStatus.OK) {
                return false;
            }
        }
        return true;
    }

    /**
     * Names need only be known for half of the cells: new code names and libraries are accepted
     * and added to the dictionaries when the table is stored.
     */
    private static boolean mostlyKnown(final List<String> cells, final Set<String> known) {
        int nbKnown = 0;
        for (final String cell : cells) {
            if (known.contains(cell)) {
                nbKnown++;
            }
        }
        // Example: 4 cells with 2 known gives 4 >= 4 and the name type is proposed; 5 cells with 2
        // known gives 4 < 5 and it is not. The nbKnown > 0 check rejects a column where no cell is
        // known.
        return nbKnown > 0 && 2 * nbKnown >= cells.size();
    }
}
