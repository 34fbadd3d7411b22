/*
 * Reads calculation file locations from one table per file type (icbinputs, icbbalances,
 * icbspectra, icbsens, icbsens_binary), with no version filtering. Each table row keys a relative
 * file path by evaluation, case number, codename and library. The relative path is normalized to
 * the local separator and resolved against a root folder for single lookups, and getAllFilesImpl
 * reads every row of a type's table into a map. The lookups service must be injected before
 * getAllFilesImpl can decode codename and library ids.
 */
package org.brametro.dice.service.impl.db;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.brametro.dice.domain.CalcFileType;
import org.brametro.dice.domain.crit.CritCalcFileId;
import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.dice.service.CritCalcFilesServiceR;
import org.brametro.dice.service.CritCalcFilesServiceRL;
import org.brametro.dice.service.DICELookupsService;
import org.brametro.dice.domain.crit.CalculationId;
import org.brametro.dice.domain.crit.CodeName;
import org.brametro.dice.domain.crit.DataLibrary;
import org.brametro.handbook.domain.files.HandbookFileNotFoundException;
import org.brametro.handbook.service.impl.db.HandbookFilesServiceNoHistory;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.transaction.annotation.Transactional;

public class CritCalcFilesServiceNoHistory
    extends HandbookFilesServiceNoHistory<CritCalcFileId, CalcFileType>
    implements CritCalcFilesServiceR, CritCalcFilesServiceRL
{
    private static final Logger logger = Logger.getLogger(CritCalcFilesServiceNoHistory.class);


    /**
     * Used only when listing all files, to turn stored integer ids into CodeName and DataLibrary
     * objects.
     */
    private DICELookupsService lookupsService;


    @Required
    public void setLookupsService(DICELookupsService lookupsService)
    {
        this.lookupsService = lookupsService;
    }


    /**
     * Exposes the inherited root folder so callers can resolve the relative paths returned by
     * getFilePathRelative.
     */
    public File getStoreRootFolder()
    {
        return storeRootFolder;
    }
    
    /**
     * The table name is spliced into SQL text, so it can only be one of these five constants. Any
     * other type is rejected before a query is built.
     */
    private String getTableName(CalcFileType calcFileType)
    {
        switch (calcFileType)
        {
            case INPUT :
                return "icbinputs";
            case BALANCE :
                return "icbbalances";
            case SPECTRA :
                return "icbspectra";
            case SENSITIVITY :
                return "icbsens";
            case SENSITIVITY_BINARY :
                return "icbsens_binary";
            default :
                throw new IllegalArgumentException("Unsupported CalcFileType : " + calcFileType);  
        }
    }

    
    @Transactional(readOnly = true) 
    public String getFilePathRelative(CritCalcFileId calcFileId) throws HandbookFileNotFoundException
    {
        // Resolving the table first means an unsupported type throws IllegalArgumentException
        // instead of HandbookFileNotFoundException.
        String table = getTableName(calcFileId.getFileType());
        try
        {
            CritCaseId caseId = calcFileId.getCaseId();
            CalculationId calcId = calcFileId.getCalcId();
            String sql = "SELECT filepath FROM " + table + " WHERE eval_id=? AND case_id=? AND codename=? AND library=?";
            // Spring's queryForObject needs exactly one row, so both no match and duplicate rows
            // fall into the catch block below.
            String dbRelPath = jdbcTemplate.queryForObject(sql,
                                                       String.class,
                                                       caseId.getEvalId().toString(),
                                                       caseId.getNumber(),
                                                       calcId.getCodeName().getSQLId(),
                                                       calcId.getDataLibrary().getSQLId());
            // Normalize the file separator to the local one:
            dbRelPath = dbRelPath.replace('/', File.separatorChar);
            dbRelPath = dbRelPath.replace('\\', File.separatorChar);
            return dbRelPath;
        } catch (IncorrectResultSizeDataAccessException e)
        {
            // Zero rows means the file is unknown. Several rows means duplicates, and the
            // exception is logged to show the count.
            if (e.getActualSize() == 0)
                logger.error("CalcFile not found in db : " + calcFileId);
            else
                logger.error("CalcFile not found in db : " + calcFileId + " -> " + e);
            throw new HandbookFileNotFoundException(calcFileId.toGUIString() + " not found in database", e); 
        }
    }

    
    @Override
    @Transactional(readOnly = true)
    public boolean isFilePresent(CritCalcFileId calcFileId)
    {
        String table = getTableName(calcFileId.getFileType());
        CritCaseId caseId = calcFileId.getCaseId();
        CalculationId calcId = calcFileId.getCalcId();
        // The file type picks the table, so it is not a query parameter here.
        String sql = "SELECT COUNT(1) FROM " + table + " WHERE eval_id=? AND case_id=? AND codename=? AND library=?";
        int nb = jdbcTemplate.queryForObject(sql,
                                             Integer.class,
                                             caseId.getEvalId().toString(),
                                             caseId.getNumber(),
                                             calcId.getCodeName().getSQLId(),
                                             calcId.getDataLibrary().getSQLId());
        // A count above one means duplicate rows for one key, which is reported as a data
        // integrity error instead of counting as present.
        if (nb != 0 && nb != 1)
            throw new DataIntegrityViolationException(sql + " returned " + nb);
        return (nb == 1);
    }


    @Override
    @Transactional(readOnly = true)
    public File getFilePath(File storeRootFolder, CritCalcFileId calcFileId) throws HandbookFileNotFoundException
    {
        // The root folder comes from the caller, so the same database path can be resolved against
        // different stores.
        return new File(storeRootFolder, getFilePathRelative(calcFileId));
    }

    @Override
    protected Map<CritCalcFileId, File> getAllFilesImpl(final File storeRootFolder, final CalcFileType calcFileType)
    {
        String table = getTableName(calcFileType);
        final Map<CritCalcFileId, File> map = new HashMap<CritCalcFileId, File>();
        // Reads the whole table with no WHERE clause, so every row of the type is listed.
        String sql = "SELECT eval_id, case_id, codename, library, filepath" +
                " FROM " + table;
        jdbcTemplate.query(sql,
                           new RowCallbackHandler()
                           {
                            public void processRow(ResultSet rs) throws SQLException
                            {
                                // The counter follows the SELECT column order, so the query and
                                // these reads must stay aligned.
                                int c = 1;
                                CritEvalId evalId = CritEvalId.valueOf(rs.getString(c++));
                                CritCaseId caseId = CritCaseId.create(evalId, rs.getInt(c++));
                                CodeName codename = lookupsService.getCodeName(rs.getInt(c++));
                                DataLibrary library = lookupsService.getDataLibrary(rs.getInt(c++));
                                String dbRelPath = rs.getString(c++);
                                // Normalize the file separator to the local one:
                                dbRelPath = dbRelPath.replace('/', File.separatorChar);
                                dbRelPath = dbRelPath.replace('\\', File.separatorChar);
                                // The type comes from the argument, because each table holds only
                                // one file type.
                                CritCalcFileId calcFileId = new CritCalcFileId(caseId, calcFileType, new CalculationId(codename, library));
                                File f = new File(storeRootFolder, dbRelPath);
                                // Rows that map to an equal id overwrite earlier entries.
                                map.put(calcFileId, f);
                            }
                        });
        return map;
    }

}
