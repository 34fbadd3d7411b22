/*
 * Stores criticality calculation files with version history and finds them through the active
 * evaluation version in dice_versions joined to icbcasescalcs. A file id becomes a disk location
 * of the form root/type subfolder/fissile material subfolder/case_code_library_shortcode, and
 * binary sensitivities are the one type kept without GZip. The inherited machinery uses
 * getActiveVersionId and getFileKey to reach a stored file. confirmUpload adds a step to the base
 * confirmation: a confirmed text sensitivity is downloaded again, converted to binary, and
 * uploaded and confirmed as a second file in the same transaction. The lookups service must be
 * injected before getAllFiles can turn database ids into code names and libraries.
 */
package org.brametro.dice.service.impl.db;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.brametro.dice.domain.CalcFileType;
import org.brametro.dice.domain.crit.CritCalcFileId;
import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.dice.service.CritCalcFilesServiceRW;
import org.brametro.dice.service.DICELookupsService;
import org.brametro.dice.domain.crit.CalculationId;
import org.brametro.dice.domain.crit.CodeName;
import org.brametro.dice.domain.crit.DataLibrary;
import org.brametro.handbook.domain.files.HandbookFileNotFoundException;
import org.brametro.handbook.domain.files.HandbookFileStored;
import org.brametro.handbook.domain.files.HandbookFileTemp;
import org.brametro.handbook.service.impl.db.HandbookFilesServiceHistory;
import org.brametro.dice.domain.crit.sensitivity.SensitivityFormatException;
import org.brametro.sens.domain.sensitivity.binary.BinarySensitivity;
import org.brametro.sens.domain.sensitivity.binary.BinarySensitivityConverter;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.transaction.annotation.Transactional;

public class CritCalcFilesServiceHistory
    extends HandbookFilesServiceHistory<CritCalcFileId, CalcFileType>
    implements CritCalcFilesServiceRW
{
    /**
     * Used only for error and info messages; failures are still raised to the caller as
     * exceptions.
     */
    private static final Logger logger = Logger.getLogger(CritCalcFilesServiceHistory.class);


    /**
     * Turns the integer codename and library columns into domain objects when rows are read in
     * getAllFiles.
     */
    private DICELookupsService lookupsService;

    public CritCalcFilesServiceHistory()
    {
      // Passes the final table, the temporary table and their sequences to the base class, which
      // uses these names for stored and pending uploads.
      super("icbfiles", "icbfiles_tmp", "icbfiles_seq", "icbfiles_tmp_seq");
    }

    
    @Required
    public void setLookupsService(DICELookupsService lookupsService)
    {
        this.lookupsService = lookupsService;
    }


    /**
     * Binary sensitivities are written as they are and every other calculation file type is
     * GZip-compressed.
     */
    @Override
    protected boolean useGZipCompression(CritCalcFileId handbookFileId)
    {
        switch (handbookFileId.getFileType())
        {
            case SENSITIVITY_BINARY :
                return false;
            default :
                return true;
        }
    }


    @Override
    protected File idToFolder(File rootFolder, CritCalcFileId calcFileId)
    {
        // Each supported type has its own subfolder, so files of different types for the same
        // calculation never share a directory.
        File r;
        // Select subfolder from FileType
        switch (calcFileId.getFileType())
        {
            case SENSITIVITY_BINARY :
                r = new File(rootFolder, "sensitivity_binary");
                break;
            case INPUT :
                r = new File(rootFolder, "input");
                break;
            case BALANCE :
                r = new File(rootFolder, "balance");
                break;
            case SPECTRA :
                r = new File(rootFolder, "spectra");
                break;
            case SENSITIVITY :
                r = new File(rootFolder, "sensitivity");
                break;
            default :
                // A type missing from this switch fails here, before any path is built, so adding
                // a CalcFileType needs a matching case.
                throw new IllegalArgumentException("Unsupported CalcFileType : " + calcFileId.getFileType());
        }
        // We do NOT create case/evaluation subfolders on the filesystem, using a prefix in the filename instead.
        // We DO create subfolders per FissileMaterial:
        CritEvalId.FissileMaterial fm = calcFileId.getCaseId().getEvalId().getFissileMaterial();
        // For example, a fissile material whose toString is "U" puts an input file in
        // root/input/U, with the name passed through safeFilename.
        return new File(r, safeFilename(fm.toString()));
    }


    @Override
    protected String idToFilename(CritCalcFileId calcFileId)
    {
        // The name joins case, code description, library description and type short code with
        // underscores. For parts "C1", "A", "B" and "S", after safeFilename, it is "C1_A_B_S".
        CalculationId calcId = calcFileId.getCalcId();
        CalcFileType calcFileType = calcFileId.getFileType();
        StringBuilder sb = new StringBuilder();
        // Prefix with case; that takes the role of the eval subfolder:
        sb.append(safeFilename(calcFileId.getCaseId().toString()));
        sb.append('_').append(safeFilename(calcId.getCodeName().getDescr()));
        sb.append('_').append(safeFilename(calcId.getDataLibrary().getDescr()));
        sb.append('_').append(safeFilename(calcFileType.getShortCode()));
        return sb.toString();
    }


    @Transactional(readOnly = true)
    @Override
    public boolean isFilePresent(CritCalcFileId calcFileId)
    {
        // Counts matching calculation rows that belong to the active version of the evaluation, so
        // rows attached to inactive versions are not counted.
        String sql = "SELECT COUNT(1) FROM dice_versions v INNER JOIN icbcasescalcs c ON c.id=v.id WHERE v.eval_id=? AND v.active=1 AND c.case_id=? AND c.file_type=? AND c.codename=? AND c.library=?";
        int nb = jdbcTemplate.queryForObject(sql, Integer.class,
                                             calcFileId.getCaseId().getEvalId().toString(),
                                             calcFileId.getCaseId().getNumber(),
                                             calcFileId.getFileType().getShortCode(),
                                             calcFileId.getCalcId().getCodeName().getSQLId(),
                                             calcFileId.getCalcId().getDataLibrary().getSQLId());
        // More than one match means duplicate active rows for the same key, which is reported as a
        // data integrity error rather than treated as present.
        if (nb != 0 && nb != 1)
            throw new DataIntegrityViolationException(sql + " returned " + nb);
        return (nb == 1);
    }

    @Override
    protected int getActiveVersionId(CritCalcFileId calcFileId) throws HandbookFileNotFoundException
    {
        // Only the evaluation part of the id matters here. All calculation files of an evaluation
        // share the same active version record.
        CritEvalId evalId = calcFileId.getCaseId().getEvalId();
        try
        {
            // Spring's queryForObject needs exactly one row, so zero or several active versions
            // both end up in the catch block.
            return jdbcTemplate.queryForObject("SELECT id FROM dice_versions WHERE eval_id=? AND active=1",
                                               Integer.class,
                                               evalId.toString());
        } catch (IncorrectResultSizeDataAccessException e)
        {
            // Zero rows means no active version. Otherwise several are active, and the exception
            // is appended to the log to show the actual size.
            if (e.getActualSize() == 0)
                logger.error("Evaluation not found in db : " + evalId);
            else
                logger.error("Evaluation not found in db : " + evalId + " -> " + e);
            throw new HandbookFileNotFoundException("Evaluation not found : " + evalId, e); 
        }
    }

    @Override
    protected int getFileKey(int evalRecordId, CritCalcFileId calcFileId) throws HandbookFileNotFoundException
    {
        try
        {
            // Finds the file key for one calculation file inside the given version record, using
            // the same five-part key as isFilePresent.
            return jdbcTemplate.queryForObject("SELECT file_key FROM icbcasescalcs WHERE id=? AND case_id=? AND file_type=? AND codename=? AND library=?",
                                                   Integer.class,
                                               evalRecordId,
                                               calcFileId.getCaseId().getNumber(),
                                               calcFileId.getFileType().getShortCode(),
                                               calcFileId.getCalcId().getCodeName().getSQLId(),
                                               calcFileId.getCalcId().getDataLibrary().getSQLId());
        } catch (IncorrectResultSizeDataAccessException e)
        {
            if (e.getActualSize() == 0)
                logger.error("CalcFile not found in db : " + calcFileId);
            else
                logger.error("CalcFile not found in db : " + calcFileId + " -> " + e);
            // Zero rows and duplicate rows are both reported to the caller as a missing file,
            // named by its GUI string.
            throw new HandbookFileNotFoundException(calcFileId.toGUIString() + " not found", e); 
        }
    }
    

    @Override
    @Transactional(readOnly = true)
    public Map<CritCalcFileId, File> getAllFiles(final CalcFileType calcFileType)
    {
        // Builds a map from each calculation file of the given type in an active version to its
        // absolute file on disk.
        final Map<CritCalcFileId, File> map = new HashMap<CritCalcFileId, File>();
        String sql = "SELECT v.eval_id, c.case_id, c.codename, c.library, f.file_path" +
                " FROM dice_versions v" +
                "   INNER JOIN icbcasescalcs c ON c.id=v.id" +
                "   INNER JOIN icbfiles f on f.file_key=c.file_key" +
                " WHERE v.active=1 AND c.file_type=?";
        jdbcTemplate.query(sql,
                           new Object[] {calcFileType.getShortCode()},
                           new RowCallbackHandler()
                           {
                            public void processRow(ResultSet rs) throws SQLException
                            {
                                // The column counter follows the order of the SELECT list, so the
                                // query columns and these reads must change together.
                                int c = 1;
                                CritEvalId evalId = CritEvalId.valueOf(rs.getString(c++));
                                CritCaseId caseId = CritCaseId.create(evalId, rs.getInt(c++));
                                CodeName codename = lookupsService.getCodeName(rs.getInt(c++));
                                DataLibrary library = lookupsService.getDataLibrary(rs.getInt(c++));
                                String dbRelPath = rs.getString(c++);
                                // Normalize the file separator to the local one:
                                dbRelPath = dbRelPath.replace('/', File.separatorChar);
                                dbRelPath = dbRelPath.replace('\\', File.separatorChar);
                                // The type is not read from the row; the query already limits rows
                                // to the requested type.
                                CritCalcFileId calcFileId = new CritCalcFileId(caseId, calcFileType, new CalculationId(codename, library));
                                File f = new File(storeFinalRootFolder, dbRelPath);
                                // If two rows produce the same id, the later row replaces the
                                // earlier one in the map.
                                map.put(calcFileId, f);
                            }
                        });
        return map;
    }


    /**
     * Spring rolls back only on unchecked exceptions by default. Listing IOException here means a
     * failed conversion also undoes the text upload's database changes.
     */
    @Transactional(rollbackFor = IOException.class)
    @Override
    public List<HandbookFileStored<CritCalcFileId>> confirmUpload(HandbookFileTemp<CritCalcFileId> handbookFileTemp)
        throws IOException
    {
        // The returned list starts with every record confirmed by the base upload, and any binary
        // sensitivity records are added after them.
        List<HandbookFileStored<CritCalcFileId>> rs = super.confirmUpload(handbookFileTemp);
        List<HandbookFileStored<CritCalcFileId>> result = new ArrayList<HandbookFileStored<CritCalcFileId>>();
        result.addAll(rs);
        for (HandbookFileStored<CritCalcFileId> r : rs)
        {
            // When we upload a new file "Sensitivity", we also generate a binary version of it. 
            // (we only parse text sensitivities)
            if (CalcFileType.SENSITIVITY.equals(handbookFileTemp.getFileId().getFileType()))
            {
                CritCaseId caseId = handbookFileTemp.getFileId().getCaseId();
                CalculationId calcId = handbookFileTemp.getFileId().getCalcId();
                // We will convert it, so we need to download the new text sens to parse it:
                try (InputStream is = download(r))
                {
                    BinarySensitivity binarySens = BinarySensitivityConverter.convert(is);
                    result.addAll(uploadBinarySensitivities(caseId, calcId, binarySens));
                } catch (HandbookFileNotFoundException e)
                {
                    // Both a missing just-stored file and a parse failure are wrapped as
                    // IOException so that they trigger the rollback declared above.
                    throw new IOException("Cannot retrieve text sensitivities files just uploaded", e);
                } catch (SensitivityFormatException e)
                {
                    throw new IOException("Cannot convert text sensitivity", e);
                }
            }
        }
        return result;
    }


    private List<HandbookFileStored<CritCalcFileId>> uploadBinarySensitivities(CritCaseId caseId, CalculationId calcId, BinarySensitivity binarySens) throws IOException
    {
        // The binary form is serialized in memory first, and its length is logged after the
        // upload.
        byte[] binaryBytes = binarySens.toByteArray();
        try (InputStream is = new ByteArrayInputStream(binaryBytes))
        {
            // The binary file keeps the case and calculation of the text file and changes only the
            // type, so it lands in the sensitivity_binary folder uncompressed.
            CritCalcFileId idBinary = new CritCalcFileId(caseId, CalcFileType.SENSITIVITY_BINARY, calcId);
            HandbookFileTemp<CritCalcFileId> hfTmpBinary = upload(idBinary, is);
            // Once we have stored the new binary sensitivity file , the upload is confirmed:
            logger.info(String.format("Stored a binary sensitivities file (%d bytes)", binaryBytes.length));
            // This calls the base confirmation directly, so the binary file does not pass through
            // the sensitivity conversion check in this class's override.
            return super.confirmUpload(hfTmpBinary);
        }
    }

}
