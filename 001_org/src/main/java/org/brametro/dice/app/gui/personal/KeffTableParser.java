/*
 * Turns the text lines of a Keff table into a map from case id to calculations keyed by
 * calculation id, and then filters that map against known cases and models. parse splits the lines
 * with TextTableParser and hands each raw row to parseRow. parseRow reads each cell according to
 * its column type, fills gaps from KeffTableCommonValues, and returns a case id and calculation
 * pair. validateParsedTable then maps case ids through cross-references and keeps only
 * calculations whose case and model are known, collecting errors and warnings.
 * checkColumnsDefinitions and validateCell give whole-table and per-cell checks without parsing
 * rows; all methods are static and share no state.
 */
package org.brametro.dice.app.gui.personal;

import java.math.BigDecimal;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.brametro.dice.domain.connection.personal.PersCalculation;
import org.brametro.dice.domain.connection.personal.PersCalculationId;
import org.brametro.dice.domain.connection.personal.PersonalDB;
import org.brametro.dice.domain.connection.personal.PersonalDBValidationValues;
import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.CritEvalId;

/**
 * Parse a Keff table, assuming it is represented by a list of {@link String} and a set of columns definition (which can be determined from the {@link String}, but this is
 * not performed here).
 */
public class KeffTableParser {

    /**
     * Check "smooth" validity of columns definition.
     */
    public static void checkColumnsDefinitions(KeffTableColumnType[] columnsDefinitions, KeffTableCommonValues commonValues) throws KeffTableException {
        // The EnumSet records each assigned column type so that a second column with the same role
        // is caught; UNASSIGNED may repeat any number of times.
        EnumSet<KeffTableColumnType> cols = EnumSet.noneOf(KeffTableColumnType.class);
        for (KeffTableColumnType col : columnsDefinitions) {
            if (!KeffTableColumnType.UNASSIGNED.equals(col)) {
                if (cols.contains(col)) {
                    throw new KeffTableException("Two columns give " + col.toGUIString());
                }
                cols.add(col);
            }
        }
        // A single EVAL_AND_CASE_ID column meets both the Eval ID and the Case ID requirement, so
        // the columns {EVAL_AND_CASE_ID, KEFF} pass when the common values supply a code name and
        // a library.
        if (!cols.contains(KeffTableColumnType.EVAL_ID) && !cols.contains(KeffTableColumnType.EVAL_AND_CASE_ID)) {
            throw new KeffTableException("A column giving Eval ID is required");
        }
        if (!cols.contains(KeffTableColumnType.CASE_ID) && !cols.contains(KeffTableColumnType.EVAL_AND_CASE_ID)) {
            throw new KeffTableException("A column giving Case ID is required");
        }
        if (!cols.contains(KeffTableColumnType.KEFF)) {
            throw new KeffTableException("A column giving Keff is required");
        }
        // Code name and library may come from the common values instead of a column; DKEFF is
        // never required.
        if (!cols.contains(KeffTableColumnType.CODENAME) && commonValues.getCodeName() == null) {
            throw new KeffTableException("A column giving " + KeffTableColumnType.CODENAME.toGUIString() + " is required");
        }
        if (!cols.contains(KeffTableColumnType.LIBRARY) && commonValues.getDataLibrary() == null) {
            throw new KeffTableException("A column giving " + KeffTableColumnType.LIBRARY.toGUIString() + " is required");
        }
    }

    /**
     * Validate a cell, and assuming the delta Keff is either null or a proper BigDecimal. Simple checks about formats, but no check about uniqueness.
     */
    public static KeffTableValidatedCellStatus validateCell(KeffTableColumnType columnType, String text) {
        // A null column type is treated like UNASSIGNED here, whereas parseRow cannot switch on a
        // null type.
        if (columnType == null) {
            return KeffTableValidatedCellStatus.IGNORED;
        }
        switch (columnType) {
        case UNASSIGNED:
            return KeffTableValidatedCellStatus.IGNORED;
        case EVAL_ID:
            if (text == null) {
                return KeffTableValidatedCellStatus.INVALID;
            }
            // This is the same Eval ID test parseRow applies, so an OK status here means that
            // column's cell will pass there.
            return CritEvalId.isValidEvalId(text, true) ? KeffTableValidatedCellStatus.OK : KeffTableValidatedCellStatus.INVALID;
        case EVAL_AND_CASE_ID:
            if (text == null) {
                return KeffTableValidatedCellStatus.INVALID;
            }
            return CritCaseId.isValidCaseId(text, true) ? KeffTableValidatedCellStatus.OK : KeffTableValidatedCellStatus.INVALID;
        case CASE_ID:
            if (text == null) {
                return KeffTableValidatedCellStatus.INVALID;
            }
            // The text is parsed as is, without trimming, just as parseRow does for this column.
            try {
                int caseNumericId = Integer.parseInt(text);
                // Only 1 to 999 is accepted: "12" is OK, while "0" and "1000" are INVALID.
                return (caseNumericId > 0 && caseNumericId <= 999) ? KeffTableValidatedCellStatus.OK : KeffTableValidatedCellStatus.INVALID;
            } catch (NumberFormatException nfe) {
                return KeffTableValidatedCellStatus.INVALID;
            }
        case MODEL:
        case CODENAME:
        case LIBRARY:
        case FREE_TEXT:
            // These columns take any text, including null, because their values are copied without
            // checks.
            return KeffTableValidatedCellStatus.OK;
        case KEFF:
            if (text == null) {
                return KeffTableValidatedCellStatus.INVALID;
            }
            // Here the text is not trimmed, so an empty or space-padded value is INVALID. parseRow
            // trims instead, turning a blank Keff into "Keff required" and accepting " 1.0".
            try {
                new BigDecimal(text);
                return KeffTableValidatedCellStatus.OK;
            } catch (NumberFormatException nfe) {
                return KeffTableValidatedCellStatus.INVALID;
            }
        case DKEFF:
            // Delta Keff is optional, so a missing cell is OK, unlike KEFF.
            if (text == null) {
                return KeffTableValidatedCellStatus.OK;
            }
            try {
                new BigDecimal(text);
                return KeffTableValidatedCellStatus.OK;
            } catch (NumberFormatException nfe) {
                return KeffTableValidatedCellStatus.INVALID;
            } catch (NullPointerException npe) {
                return KeffTableValidatedCellStatus.INVALID;
            }
        // Any column type not listed above ends here with an exception rather than a status.
        default:
            throw new IllegalStateException("Unexpected column type : " + columnType);
        }
    }

    /**
     * Parse a row into a pair (case id, calculation).
     */
    public static Object[] parseRow(TextTableRaw.Row rawRow, KeffTableColumnType[] columnsDefinitions, KeffTableCommonValues commonValues) throws KeffTableException {
        // Each column overwrites its variable, so if both EVAL_ID and EVAL_AND_CASE_ID are
        // present, the one further right sets evalId.
        CritEvalId evalId = null;
        Integer caseNumericId = null;
        String benchmarkModelId = null;
        String calcFreeText = null;
        String codeNameStr = null;
        String dataLibraryStr = null;
        BigDecimal keff = null;
        BigDecimal dKeff = null;
        String[] cells = rawRow.getCells();
        for (int c = 0; c < columnsDefinitions.length; c++) {
            // A row shorter than the column definitions reads null for its missing trailing cells;
            // cells beyond the last definition are ignored.
            String cell = (c < cells.length) ? cells[c] : null;
            KeffTableColumnType type = columnsDefinitions[c];
            // Switching on a null enum throws NullPointerException, so every entry of
            // columnsDefinitions must be non-null.
            switch (type) {
            case UNASSIGNED:
                // nothing to do
                break;
            case EVAL_ID:
                if (cell == null) {
                    throw new KeffTableException("Eval ID required");
                } else if (CritEvalId.isValidEvalId(cell, true)) {
                    evalId = CritEvalId.valueOf(cell, true);
                } else {
                    throw new KeffTableException("Unexpected Eval ID : [" + cell + "]");
                }
                break;
            case EVAL_AND_CASE_ID:
                if (cell == null) {
                    throw new KeffTableException("Eval and Case ID required");
                } else if (CritCaseId.isValidCaseId(cell, true)) {
                    // One combined id sets both the eval id and the case number.
                    CritCaseId caseId = CritCaseId.valueOf(cell, true);
                    evalId = caseId.getEvalId();
                    caseNumericId = caseId.getNumber();
                } else {
                    throw new KeffTableException("Unexpected Eval and Case ID : [" + cell + "]");
                }
                break;
            case CASE_ID:
                if (cell == null) {
                    throw new KeffTableException("Case ID required");
                }
                try {
                    // The cell is not trimmed, so " 5" raises "Unexpected Case ID".
                    caseNumericId = Integer.parseInt(cell);
                } catch (NumberFormatException nfe) {
                    throw new KeffTableException("Unexpected Case ID : [" + cell + "]");
                }
                if (caseNumericId <= 0 || caseNumericId > 999) {
                    throw new KeffTableException("Illegal Case ID : [" + cell + "]");
                }
                break;
            case MODEL:
                // Text columns are copied raw. An empty code name or library cell is kept as "",
                // because the fallback to the common values below happens only on null.
                benchmarkModelId = cell;
                break;
            case CODENAME:
                codeNameStr = cell;
                break;
            case LIBRARY:
                dataLibraryStr = cell;
                break;
            case FREE_TEXT:
                calcFreeText = cell;
                break;
            case KEFF:
                // parseBigDecimal returns null for a null or blank cell, which is reported here as
                // "Keff required".
                keff = parseBigDecimal(KeffTableColumnType.KEFF.toGUIString(), cell);
                if (keff == null) {
                    throw new KeffTableException("Keff required");
                }
                break;
            case DKEFF:
                // A blank delta Keff becomes null and later falls back to the common delta Keff,
                // which may itself be null.
                dKeff = parseBigDecimal(KeffTableColumnType.DKEFF.toGUIString(), cell);
                break;
            default:
                throw new IllegalStateException("Unexpected column type : " + type);
            }
        }
        // Fallbacks apply only where the row gave null, so a row's own value always wins over the
        // common value.
        if (codeNameStr == null) {
            codeNameStr = commonValues.getCodeName();
        }
        if (dataLibraryStr == null) {
            dataLibraryStr = commonValues.getDataLibrary();
        }
        if (dKeff == null) {
            dKeff = commonValues.getDeltaKeff();
        }
        // These checks catch roles with no column at all. For example, an EVAL_ID column without a
        // CASE_ID column leaves caseNumericId null and yields "Missing Case ID".
        if (evalId == null) {
            throw new KeffTableException("Missing Eval ID");
        }
        if (caseNumericId == null) {
            throw new KeffTableException("Missing Case ID");
        }
        if (codeNameStr == null) {
            throw new KeffTableException("Missing Code");
        }
        if (dataLibraryStr == null) {
            throw new KeffTableException("Missing Library");
        }
        if (keff == null) {
            throw new KeffTableException("Missing Keff");
        }
        CritCaseId caseId = CritCaseId.create(evalId, caseNumericId);
        PersCalculationId calcId = new PersCalculationId(benchmarkModelId, codeNameStr, dataLibraryStr, calcFreeText);
        PersCalculation calc = new PersCalculation(calcId, keff, dKeff);
        // Index 0 holds the CritCaseId and index 1 the PersCalculation; parse casts them back in
        // that order.
        return new Object[] { caseId, calc };
    }

    /**
     * Parse a Keff table.
     */
    public static Map<CritCaseId, Map<PersCalculationId, PersCalculation>> parse(PersonalDB personalDB,
                                                                                 List<String> lines,
                                                                                 EnumSet<TextColumnsSeparator> separators,
                                                                                 KeffTableColumnType[] columnsDefinitions,
                                                                                 KeffTableCommonValues commonValues)
        throws KeffTableException {

        TextTableRaw rawTable = TextTableParser.parseTable(lines, separators);
        Map<CritCaseId, Map<PersCalculationId, PersCalculation>> result = new HashMap<CritCaseId, Map<PersCalculationId, PersCalculation>>();
        // iLine is the 1-based position of the row among the parsed rows, used only in error
        // messages.
        int iLine = 1;
        for (TextTableRaw.Row rawRow : rawTable.getRows()) {
            try {
                Object[] parsedRow = parseRow(rawRow, columnsDefinitions, commonValues);
                CritCaseId caseId = (CritCaseId) parsedRow[0];
                PersCalculation calc = (PersCalculation) parsedRow[1];
                // Rows are grouped by case id, and a new inner map is created the first time a
                // case appears.
                Map<PersCalculationId, PersCalculation> caseCalc = result.get(caseId);
                if (caseCalc == null) {
                    result.put(caseId, caseCalc = new HashMap<PersCalculationId, PersCalculation>());
                }
                // A row whose calculation id equals one already stored for the same case is a
                // duplicate. The put has already replaced the earlier entry, but the throw
                // abandons the whole result.
                PersCalculation dupCalc = caseCalc.put(calc.getId(), calc);
                if (dupCalc != null) {
                    throw new KeffTableException("Duplicate at line " + iLine);
                }
            } catch (KeffTableException kte) {
                // The first failing row ends the parse with no partial result. Its message gets
                // the row position appended, including duplicate messages that already name the
                // line.
                throw new KeffTableException(kte.getMessage() + ", at line" + iLine);
            }
            iLine++;
        }

        return result;

    }

    /**
     * Parse into BigDecimal, ignoring null values.
     */
    private static BigDecimal parseBigDecimal(final String label, final String text) throws KeffTableException {
        // Null and whitespace-only text both give null, so callers treat a blank cell as absent
        // rather than malformed.
        if (text == null) {
            return null;
        }
        // Surrounding spaces are removed first: " 1.00012 " parses to 1.00012 with scale 5.
        final String trimText = text.trim();
        if (trimText.length() <= 0) {
            return null;
        }
        try {
            return new BigDecimal(trimText);
        } catch (NumberFormatException nfe) {
            throw new KeffTableException("Unexpected " + label + " : [" + trimText + "]");
        }
    }

    /**
     * Validate and filter a parsed Keff table. In particular, case ids are cross-checked and calculations whose case or model is unknown are dropped.
     */
    public static KeffTableValidationResult validateParsedTable(
                                                                Map<CritCaseId, Map<PersCalculationId, PersCalculation>> parsedTable,
                                                                PersonalDBValidationValues validationValues) {
        // A new map is built and parsedTable is left unchanged. The TreeSets keep messages sorted
        // and drop repeats, so the same "Model ID required" error for several calculations of one
        // case appears once.
        Map<CritCaseId, Map<PersCalculationId, PersCalculation>> filtered = new HashMap<CritCaseId, Map<PersCalculationId, PersCalculation>>();
        SortedSet<String> errors = new TreeSet<String>();
        SortedSet<String> warnings = new TreeSet<String>();
        for (Map.Entry<CritCaseId, Map<PersCalculationId, PersCalculation>> entry : parsedTable.entrySet()) {
            CritCaseId parsedCaseId = entry.getKey();
            Map<PersCalculationId, PersCalculation> calcs = entry.getValue();
            // A cross-reference may redirect a parsed case id to another id. A missing entry keeps
            // the parsed id, and an entry equal to it gives no warning.
            CritCaseId caseId = validationValues.getCasesIdsXRefs().get(parsedCaseId);
            if (caseId == null) {
                caseId = parsedCaseId;
            } else if (!caseId.equals(parsedCaseId)) {
                warnings.add("XRef : " + parsedCaseId.toShortString() + " replaced by " + caseId.toShortString());
            }
            // An unknown case drops all its calculations with one error that gives their count.
            if (!validationValues.getCasesIdsModels().containsKey(caseId)) {
                errors.add("No Case " + caseId.toShortString() + " in database, " + calcs.size() + " calculation(s) ignored");
            } else {
                for (PersCalculation calc : calcs.values()) {
                    PersCalculationId calcId = calc.getId();
                    String modelId = calcId.getBenchmarkModel();
                    // A blank model id is treated as null, so a calculation without a model is
                    // kept only if the case's model set contains null.
                    if (modelId != null && modelId.trim().length() <= 0) {
                        modelId = null;
                    }
                    Set<String> existingModelIds = validationValues.getCasesIdsModels().get(caseId);
                    if (!existingModelIds.contains(modelId)) {
                        if (modelId == null) {
                            errors.add("Model ID required for case " + caseId.toShortString() + ", calculation(s) ignored");
                        } else {
                            errors.add("No Model \"" + modelId + "\" for case " + caseId.toShortString() + ", models known are : " + existingModelIds.toString());
                        }
                    } else {
                        // Two parsed case ids that map to the same case share one inner map, so a
                        // later calculation with an equal id overwrites the earlier one without an
                        // error.
                        Map<PersCalculationId, PersCalculation> filteredCalcs = filtered.get(caseId);
                        if (filteredCalcs == null) {
                            filtered.put(caseId, filteredCalcs = new HashMap<PersCalculationId, PersCalculation>());
                        }
                        filteredCalcs.put(calcId, calc);
                    }
                }
            }
        }
        // filtered holds only the accepted calculations, while errors and warnings list what was
        // dropped or redirected.
        return new KeffTableValidationResult(filtered, errors, warnings);
    }

}
