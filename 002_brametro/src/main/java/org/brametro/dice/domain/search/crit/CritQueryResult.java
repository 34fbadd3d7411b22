/*
 * Wraps a streamed query result and rewrites its columns and rows. The raw evaluation, case and
 * subcase ID columns are replaced by typed ID columns, and link columns for pictures, calculation
 * files and uncertainty or sensitivity matrices are added when their source columns are selected.
 * The constructor fixes the output column layout and decides which link columns exist by leaving
 * the rest null. decorateRow then reads those same fields to convert each raw row. Rows are keyed
 * by either case or subcase, chosen once from whether any other selected column belongs to the
 * subcase table chain, and a case number of 0 blanks a row's case-level values.
 */
package org.brametro.dice.domain.search.crit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.brametro.dice.domain.CalcFileType;
import org.brametro.dice.domain.crit.CritCalcFileId;
import org.brametro.dice.domain.crit.CritCalcFileLink;
import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.dice.domain.crit.CritSubcaseId;
import org.brametro.dice.domain.crit.pics.CritEvalPicId;
import org.brametro.dice.domain.crit.pics.CritEvalPicLink;
import org.brametro.dice.domain.matrix.MatrixLvl1Id;
import org.brametro.dice.domain.matrix.MatrixLvl1Link;
import org.brametro.dice.domain.matrix.MatrixLvl2Id;
import org.brametro.dice.domain.matrix.MatrixLvl2Link;
import org.brametro.dice.domain.crit.CalculationId;
import org.brametro.dice.domain.crit.CodeName;
import org.brametro.dice.domain.crit.DataLibrary;
import org.brametro.dice.domain.crit.pics.EvalPicFormat;
import org.brametro.handbook.domain.search.QueryResultRow;
import org.brametro.dice.domain.search.DiceQueryResult;
import org.brametro.handbook.domain.search.StreamingQueryResultDecorating;
import org.brametro.dice.schema.AbstractTable;
import org.brametro.dice.schema.Column;
import org.brametro.dice.schema.Schema;

public class CritQueryResult extends StreamingQueryResultDecorating
{
    private final Column evalIdColumn;
    
    private final Column caseIdColumn;
    
    private final Column subcaseIdColumn;
    
    private final Column picIndexColumn;
    
    private final Column picFormatColumn;
    
    private final Column calcsInpCodeColumn;
    
    private final Column calcsInpLibColumn;
    
    private final Column calcsBalCodeColumn;
    
    private final Column calcsBalLibColumn;
    
    private final Column calcsSensCodeColumn;
    
    private final Column calcsSensLibColumn;
    
    private final Column calcsSensBinaryCodeColumn;
    
    private final Column calcsSensBinaryLibColumn;
    
    private final Column calcsSpecCodeColumn;
    
    private final Column calcsSpecLibColumn;
    
    private final Column uncsMatrixLvl1Column;
    
    private final Column uncsMatrixLvl2Column;
    
    private final Column sensMatrixLvl2Column;
    
    /**
     * True when rows are keyed by subcase rather than case. It is set once in the constructor and
     * decides which of the two ID columns decorateRow fills.
     */
    private final boolean needSubcase;
    
    private final Column newEvalIdColumn;
    
    private final Column newCaseIdColumn;
    
    private final Column newSubcaseIdColumn;
    
    private final Column newPicLinkColumn;
    
    private final Column newCalcsInpLinkColumn;
    
    private final Column newCalcsBalLinkColumn;
    
    private final Column newCalcsSensLinkColumn;
    
    private final Column newCalcsSensBinaryLinkColumn;
    
    private final Column newCalcsSpecLinkColumn;
    
    private final Column newUncsMatrixLvl1Column;
    
    private final Column newUncsMatrixLvl2Column;
    
    private final Column newSensMatrixLvl2Column;
    
    /**
     * Output column layout built once in the constructor and returned as is by getColumns.
     */
    private final List<Column> columns;
    

    public CritQueryResult(Schema schema, DiceQueryResult sqr)
    {
        super(sqr);
        
        evalIdColumn = schema.getColumn("ICBEVALS.EVAL_ID");
        caseIdColumn = schema.getColumn("ICBCASES.CASE_ID");
        subcaseIdColumn = schema.getColumn("ICBSUBCASES.SUBCASE_ID");
        picIndexColumn = schema.getColumn("ICBPICS.IDX");
        picFormatColumn = schema.getColumn("ICBPICS.FMT");
        calcsInpCodeColumn = schema.getColumn("ICBINPUTS.CODENAME");
        calcsInpLibColumn = schema.getColumn("ICBINPUTS.LIBRARY");
        calcsBalCodeColumn = schema.getColumn("ICBBALANCES.CODENAME");
        calcsBalLibColumn = schema.getColumn("ICBBALANCES.LIBRARY");
        calcsSensCodeColumn = schema.getColumn("ICBSENS.CODENAME");
        calcsSensLibColumn = schema.getColumn("ICBSENS.LIBRARY");
        calcsSensBinaryCodeColumn = schema.getColumn("ICBSENS_BINARY.CODENAME");
        calcsSensBinaryLibColumn = schema.getColumn("ICBSENS_BINARY.LIBRARY");
        calcsSpecCodeColumn = schema.getColumn("ICBSPECTRA.CODENAME");
        calcsSpecLibColumn = schema.getColumn("ICBSPECTRA.LIBRARY");
        uncsMatrixLvl1Column = schema.getColumn("ICBMATRIX_EVALS.EVAL_ID_R");
        uncsMatrixLvl2Column = schema.getColumn("ICBMATRIX_EVALS.CASES_AVAILABLE");
        // Not looked up in the schema like the other source columns. It is built here, so it is
        // only found in the result when the raw result holds an equal Column.
        sensMatrixLvl2Column = new Column("SENS_LVL2", "string", String.class);
        
        // The typed ID columns keep the tables of the raw columns they replace, so isCaseColumn
        // and isSubcaseColumn classify them the same way.
        newEvalIdColumn = new Column("EVAL_ID", "CritEvalId", CritEvalId.class,
            evalIdColumn.getTable());
        
        newCaseIdColumn = new Column("CASE_ID", "CritCaseId", CritCaseId.class,
            caseIdColumn.getTable());
        
        newSubcaseIdColumn = new Column("SUBCASE_ID", "CritSubcaseId", CritSubcaseId.class,
            subcaseIdColumn.getTable());
        
        List<Column> rawColumns = sqr.getColumns();
        
        // Determine whether we need subcase or case.
        boolean tmpNeedSubcase = false;
        
        // Stops at the first subcase-table column, ignoring the three raw ID columns, so a query
        // that selects only the subcase ID still works per case.
        for (Column rawColumn : rawColumns)
        {
            if (!rawColumn.equals(evalIdColumn) && !rawColumn.equals(caseIdColumn) &&
                !rawColumn.equals(subcaseIdColumn))
            {
                if (isSubcaseColumn(rawColumn))
                {
                    tmpNeedSubcase = true;
                    
                    break;
                }
            }
        }
        
        needSubcase = tmpNeedSubcase;
        
        // Split columns into 3 groups.
        List<Column> evalColumns = new ArrayList<>();
        
        List<Column> caseColumns = new ArrayList<>();
        
        List<Column> subcaseColumns = new ArrayList<>();
        
        // Subcase membership is tested before case membership, so a column whose table chain
        // reaches both tables goes to the subcase group. The raw ID columns are left out here;
        // only the typed ID columns replace them.
        for (Column rawColumn : rawColumns)
        {
            if (!rawColumn.equals(evalIdColumn) && !rawColumn.equals(caseIdColumn) &&
                !rawColumn.equals(subcaseIdColumn))
            {
                if (isSubcaseColumn(rawColumn))
                {
                    subcaseColumns.add(rawColumn);
                }
                else if (isCaseColumn(rawColumn))
                {
                    caseColumns.add(rawColumn);
                }
                else
                {
                    evalColumns.add(rawColumn);
                }
            }
        }
        
        // The resulting order is typed eval ID, eval columns, typed subcase or case ID, case
        // columns, then subcase columns. Because both loops skip the same columns and test the
        // same predicate first, the subcase ID is chosen exactly when needSubcase is true.
        columns = new ArrayList<>();
        
        columns.add(newEvalIdColumn);
        
        columns.addAll(evalColumns);
        
        if (!subcaseColumns.isEmpty())
        {
            columns.add(newSubcaseIdColumn);
        }
        else
        {
            columns.add(newCaseIdColumn);
        }
        
        columns.addAll(caseColumns);
        
        columns.addAll(subcaseColumns);
        
        // Build link columns;
        if (columns.contains(picIndexColumn) && columns.contains(picFormatColumn))
        {
            newPicLinkColumn = new Column("LINK", "CritEvalPicLink", CritEvalPicLink.class,
                schema.getTable("ICBPICS"));

            addAfter(columns, newPicLinkColumn, newEvalIdColumn);
            
            columns.remove(picIndexColumn);
            
            columns.remove(picFormatColumn);
        }
        else
        {
            newPicLinkColumn = null;
        }
        
        // Unlike the picture columns, the code and library columns stay visible next to the
        // calculation-file link. Each pair is independent, so any subset of the five file types
        // can get a link.
        if (columns.contains(calcsInpCodeColumn) && columns.contains(calcsInpLibColumn))
        {
            newCalcsInpLinkColumn = new Column("LINK", "CalcFileLink", CritCalcFileLink.class,
                schema.getTable("ICBINPUTS"));

            addAfter(columns, newCalcsInpLinkColumn, calcsInpCodeColumn, calcsInpLibColumn);
        }
        else
        {
            newCalcsInpLinkColumn = null;
        }
        
        if (columns.contains(calcsBalCodeColumn) && columns.contains(calcsBalLibColumn))
        {
            newCalcsBalLinkColumn = new Column("LINK", "CalcFileLink", CritCalcFileLink.class,
                schema.getTable("ICBBALANCES"));

            addAfter(columns, newCalcsBalLinkColumn, calcsBalCodeColumn, calcsBalLibColumn);
        }
        else
        {
            newCalcsBalLinkColumn = null;
        }
        
        if (columns.contains(calcsSensCodeColumn) && columns.contains(calcsSensLibColumn))
        {
            newCalcsSensLinkColumn = new Column("LINK", "CalcFileLink", CritCalcFileLink.class,
                schema.getTable("ICBSENS"));

            addAfter(columns, newCalcsSensLinkColumn, calcsSensCodeColumn, calcsSensLibColumn);
        }
        else
        {
            newCalcsSensLinkColumn = null;
        }
        
        if (columns.contains(calcsSensBinaryCodeColumn) && columns.contains(calcsSensBinaryLibColumn))
        {
            newCalcsSensBinaryLinkColumn = new Column("LINK", "CalcFileLink", CritCalcFileLink.class,
                schema.getTable("ICBSENS_BINARY"));

            addAfter(columns, newCalcsSensBinaryLinkColumn, calcsSensBinaryCodeColumn, calcsSensBinaryLibColumn);
        }
        else
        {
            newCalcsSensBinaryLinkColumn = null;
        }
        
        if (columns.contains(calcsSpecCodeColumn) && columns.contains(calcsSpecLibColumn))
        {
            newCalcsSpecLinkColumn = new Column("LINK", "CalcFileLink", CritCalcFileLink.class,
                schema.getTable("ICBSPECTRA"));

            addAfter(columns, newCalcsSpecLinkColumn, calcsSpecCodeColumn, calcsSpecLibColumn);
        }
        else
        {
            newCalcsSpecLinkColumn = null;
        }
        
        // The raw referenced-eval column is swapped for a matrix level 1 link anchored on the
        // typed eval ID.
        if(columns.contains(uncsMatrixLvl1Column))
        {
            newUncsMatrixLvl1Column = new Column("LINK", "MatrixLvl1Link", MatrixLvl1Link.class, 
                schema.getTable("ICBMATRIX_EVALS"));
            
            addAfter(columns, newUncsMatrixLvl1Column, newEvalIdColumn);
            
            columns.remove(uncsMatrixLvl1Column);
        }
        else
        {
            newUncsMatrixLvl1Column = null;
        }
        
        // The cases-available count is replaced by a matrix level 2 link. The link lives on the
        // ICBMATRIX_CASES table, while the count comes from ICBMATRIX_EVALS.
        if(columns.contains(uncsMatrixLvl2Column))
        {
            newUncsMatrixLvl2Column = new Column("LINK", "UncsMatrixLvl2Link", MatrixLvl2Link.class, 
                schema.getTable("ICBMATRIX_CASES"));
            
            addAfter(columns, newUncsMatrixLvl2Column, newCaseIdColumn);
            
            columns.remove(uncsMatrixLvl2Column);
        }
        else
        {
            newUncsMatrixLvl2Column = null;
        }
        
        if(columns.contains(sensMatrixLvl2Column))
        {
            newSensMatrixLvl2Column = new Column("VIRTUAL_SENS_MATRIX_LINK", "SensMatrixLvl2Link", MatrixLvl2Link.class, 
                schema.getTable("ICBCASES"));
            
            addAfter(columns, newSensMatrixLvl2Column, newCaseIdColumn);
            
            columns.remove(sensMatrixLvl2Column);
        }
        else
        {
            newSensMatrixLvl2Column = null;
        }
    }


    /**
     * Converts a raw row into a row with typed IDs and link columns.
     */
    protected QueryResultRow decorateRow(QueryResultRow rawRow)
    {
        // Builds a new row rather than editing rawRow, so raw values stay available to the link
        // builders and to the case and subcase branches below.
        QueryResultRow row = new QueryResultRow();
        
        boolean isUnacceptableRow = false;
        
        for (Map.Entry<Column, Comparable<?>> e : rawRow.entrySet())
        {
            Column rawColumn = e.getKey();
            
            Comparable<?> rawValue = e.getValue();
            
            // Entry order in rawRow is not relied on. The case and subcase branches read the eval
            // ID string from rawRow again instead of from the typed value stored here.
            if (rawColumn.equals(evalIdColumn))
            {
                String evalIdStr = (String) rawValue;
                
                CritEvalId critEvalId = CritEvalId.valueOf(evalIdStr);
                
                row.put(newEvalIdColumn, critEvalId);
            }
            else if (rawColumn.equals(caseIdColumn))
            {
                // In subcase mode the raw case ID gets no column of its own. It is only read by
                // the subcase branch.
                if (!needSubcase)
                {
                    String evalIdStr = (String) rawRow.get(evalIdColumn);
                    
                    CritEvalId critEvalId = CritEvalId.valueOf(evalIdStr);
            
                    if (rawValue != null)
                    {
                        int caseNumber = (Integer) rawValue;
                        
                        // Case number 0 produces no case ID. It flags the row so its case-level
                        // values are blanked at the end. For example, eval "E" with case 2 gives
                        // CritCaseId(E, 2), but case 0 gives null plus the flag.
                        if (caseNumber == 0)
                        {
                            isUnacceptableRow = true;
                            
                            row.put(newCaseIdColumn, null);
                        }
                        else
                        {
                            CritCaseId critCaseId = CritCaseId.create(critEvalId, caseNumber);
                            
                            row.put(newCaseIdColumn, critCaseId);
                        }
                    }
                    else
                    {
                        row.put(newCaseIdColumn, null);
                    }
                }
            }
            else if (rawColumn.equals(subcaseIdColumn))
            {
                // In case mode the raw subcase ID is dropped entirely.
                if (needSubcase)
                {
                    String evalIdStr = (String) rawRow.get(evalIdColumn);
                    
                    CritEvalId critEvalId = CritEvalId.valueOf(evalIdStr);
                    
                    if (rawRow.get(caseIdColumn) != null)
                    {
                        int caseNumber = (Integer) rawRow.get(caseIdColumn);
                        
                        if (caseNumber == 0)
                        {
                            isUnacceptableRow = true;
                            
                            row.put(newSubcaseIdColumn, null);
                        }
                        else
                        {
                            CritCaseId critCaseId = CritCaseId.create(critEvalId, caseNumber);
                        
                            // Only the first character of the subcase string becomes the subcase
                            // letter, so an empty string would throw here.
                            Character subcaseLetter = ((String) rawValue).charAt(0);
                            
                            CritSubcaseId critSubcaseId = CritSubcaseId.create(critCaseId, subcaseLetter);
                            
                            row.put(newSubcaseIdColumn, critSubcaseId);
                        }
                    }
                    else
                    {
                        row.put(newSubcaseIdColumn, null);
                    }
                }
            }
            else
            {
                // Every other raw value is copied under its own column, including columns removed
                // from the layout, which the link builders read below.
                row.put(rawColumn, rawValue);
            }
        }
        
        // Each link is added only when the constructor created its column. A builder may still
        // return null when a needed value is missing, and that null is stored.
        if (newPicLinkColumn != null)
        {
            row.put(newPicLinkColumn, 
                buildCritEvalPicLink(row, evalIdColumn, picIndexColumn, picFormatColumn));
        }
        
        if (newCalcsInpLinkColumn != null)
        {
            row.put(newCalcsInpLinkColumn, buildCritCalcFileLink(row, caseIdColumn, subcaseIdColumn,
                CalcFileType.INPUT, calcsInpCodeColumn, calcsInpLibColumn));
        }
        
        if (newCalcsBalLinkColumn != null)
        {
            row.put(newCalcsBalLinkColumn, buildCritCalcFileLink(row, caseIdColumn, subcaseIdColumn,
                CalcFileType.BALANCE, calcsBalCodeColumn, calcsBalLibColumn));
        }
        
        if (newCalcsSensLinkColumn != null)
        {
            row.put(newCalcsSensLinkColumn, buildCritCalcFileLink(row, caseIdColumn, subcaseIdColumn,
                CalcFileType.SENSITIVITY, calcsSensCodeColumn, calcsSensLibColumn));
        }
        
        if (newCalcsSensBinaryLinkColumn != null)
        {
            row.put(newCalcsSensBinaryLinkColumn, buildCritCalcFileLink(row, caseIdColumn, subcaseIdColumn,
                CalcFileType.SENSITIVITY_BINARY, calcsSensBinaryCodeColumn, calcsSensBinaryLibColumn));
        }
        
        if (newCalcsSpecLinkColumn != null)
        {
            row.put(newCalcsSpecLinkColumn, buildCritCalcFileLink(row, caseIdColumn, subcaseIdColumn,
                CalcFileType.SPECTRA, calcsSpecCodeColumn, calcsSpecLibColumn));
        }
        
        if (newUncsMatrixLvl1Column != null)
        {
            // Reads the raw referenced-eval string that was copied into the row. When it is null,
            // no link entry is stored for this row.
            String evalIdStr = (String) row.get(uncsMatrixLvl1Column);
            
            if (evalIdStr != null)
            {
                row.put(newUncsMatrixLvl1Column, new MatrixLvl1Link(
                    new MatrixLvl1Id(CritEvalId.valueOf(evalIdStr))));
            }    
        }
        
        if (newUncsMatrixLvl2Column != null)
        {
            Integer casesAvailable = (Integer) row.get(uncsMatrixLvl2Column);

            CritCaseId caseId = (CritCaseId) row.get(newCaseIdColumn);

            CritSubcaseId subcaseId = (CritSubcaseId) row.get(newSubcaseIdColumn);

            // A UNCS link needs a positive available-cases count plus a case ID, or a subcase
            // whose case is used instead. For example, a count of 3 with case (E, 2) gives a level
            // 2 UNCS link for (E, 2), while a count of 0 or null gives no entry.
            if (casesAvailable != null && casesAvailable > 0 && caseId != null)
            {
                row.put(newUncsMatrixLvl2Column,
                    new MatrixLvl2Link(new MatrixLvl2Id(caseId, MatrixLvl2Id.Type.UNCS)));
            }
            else if (casesAvailable != null && casesAvailable > 0 && subcaseId != null)
            {
                row.put(newUncsMatrixLvl2Column,
                    new MatrixLvl2Link(new MatrixLvl2Id(subcaseId.getCaseId(), MatrixLvl2Id.Type.UNCS)));
            }
        }
        
        if(newSensMatrixLvl2Column != null)
        {
            CritCaseId caseId = (CritCaseId) row.get(newCaseIdColumn);
            
            CritSubcaseId subcaseId = (CritSubcaseId) row.get(newSubcaseIdColumn);
            
            // The sensitivity link has no count condition. It only needs a case, either directly
            // or through a subcase.
            if(caseId != null)
            {
                row.put(newSensMatrixLvl2Column, new MatrixLvl2Link(new MatrixLvl2Id(caseId, MatrixLvl2Id.Type.SENS)));
            }
            else if(subcaseId != null)
            {
                row.put(newSensMatrixLvl2Column, 
                    new MatrixLvl2Link(new MatrixLvl2Id(subcaseId.getCaseId(), MatrixLvl2Id.Type.SENS)));
            }
        }
        
        // Runs after all links are built, so it also blanks any link column whose table chain
        // reaches ICBCASES. It only overwrites values of keys already in the row and adds none.
        if (isUnacceptableRow)
        {
            for (Column dbCol : row.keySet())
            {
                if (isCaseColumn(dbCol))
                {
                    row.put(dbCol, null);
                }
            }
        }
        
        return row;
    }
    
    
    /**
     * Returns null unless both the index and the format are present. The format string must match
     * an EvalPicFormat constant name, or valueOf throws.
     */
    private CritEvalPicLink buildCritEvalPicLink(Map<Column, Comparable<?>> row, Column evalIdColumn, 
        Column picIndexColumn, Column picFormatColumn)
    {
        CritEvalId evalId = (CritEvalId) row.get(evalIdColumn);
        
        Integer picIndex = (Integer) row.get(picIndexColumn);
        
        String picFormatStr = (String) row.get(picFormatColumn);
        
        if (picIndex != null && picFormatStr != null)
        {
            EvalPicFormat picFormat = EvalPicFormat.valueOf(picFormatStr);
            
            CritEvalPicId picId = new CritEvalPicId(evalId, picIndex, picFormat);
            
            return new CritEvalPicLink(picId);
        }
        else
        {
            return null;
        }
    }

    
    /**
     * A subcase ID, when present, takes priority: its parent case replaces the case value. A link
     * is built only when a case, code and library are all known, otherwise the result is null.
     */
    private CritCalcFileLink buildCritCalcFileLink(Map<Column, Comparable<?>> row, Column caseIdColumn, 
        Column subcaseIdColumn, CalcFileType calcFileType, Column codeColumn, Column libraryColumn)
    {
        CritCaseId caseId = (CritCaseId) row.get(caseIdColumn);
        
        CritSubcaseId subcaseId = (CritSubcaseId) row.get(subcaseIdColumn);
        
        CodeName code = (CodeName) row.get(codeColumn);
        
        DataLibrary library = (DataLibrary) row.get(libraryColumn);
        
        if (subcaseId != null)
        {
            caseId = subcaseId.getCaseId();
        }
        
        if (caseId != null && code != null && library != null)
        {
            CritCalcFileId calcFileId = new CritCalcFileId(caseId, calcFileType, 
                new CalculationId(code, library));
            
            return new CritCalcFileLink(calcFileId);
        }
        else
        {
            return null;
        }
    }


    /**
     * Walks from the column's table up through its parent tables, so columns of tables nested
     * under ICBCASES also count. A column with no table gives false.
     */
    private static boolean isCaseColumn(Column column)
    {
        AbstractTable table = column.getTable();
        
        while (table != null)
        {
            if ("ICBCASES".equals(table.getId()))
            {
                return true;
            }
            
            table = table.getParentTable();
        }
        
        return false;
    }
    
    
    /**
     * Same parent-chain walk as isCaseColumn, but it looks for ICBSUBCASES.
     */
    private static boolean isSubcaseColumn(Column column)
    {
        AbstractTable table = column.getTable();
        
        while (table != null)
        {
            if ("ICBSUBCASES".equals(table.getId()))
            {
                return true;
            }
            
            table = table.getParentTable();
        }
        
        return false;
    }
    
    
    /**
     * @see org.brametro.dice.domain.search.DiceQueryResult#getColumns()
     */
    @Override
    public List<Column> getColumns()
    {
        // The same mutable list instance is returned on every call.
        return columns;
    }
}
