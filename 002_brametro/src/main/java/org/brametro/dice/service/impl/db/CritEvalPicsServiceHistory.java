/*
 * Stores evaluation pictures with version history in the same icbfiles tables as calculation
 * files, and finds them through the active evaluation version in dice_versions joined to icbpics.
 * Every picture goes uncompressed into a single pictures folder, named from the evaluation id, the
 * picture index in base 26 and the format's extension. The inherited machinery resolves a picture
 * by getting the active version id for its evaluation, then the file key for index and format
 * within that version. getAllFiles lists the active pictures of one format with their absolute
 * paths.
 */
package org.brametro.dice.service.impl.db;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.dice.domain.crit.pics.CritEvalPicId;
import org.brametro.dice.service.CritEvalPicsServiceRW;
import org.brametro.handbook.domain.files.HandbookFileNotFoundException;
import org.brametro.dice.domain.crit.pics.EvalPicFormat;
import org.brametro.handbook.service.impl.db.HandbookFilesServiceHistory;
import org.brametro.tools.StringToolbox;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.transaction.annotation.Transactional;

public class CritEvalPicsServiceHistory
    extends HandbookFilesServiceHistory<CritEvalPicId, EvalPicFormat>
    implements CritEvalPicsServiceRW
{
    private static final Logger logger = Logger.getLogger(CritEvalPicsServiceHistory.class);


    public CritEvalPicsServiceHistory()
    {
        // Shares the file tables and sequences with the calculation file service, so keys from
        // both services come from the same sequences.
        super("icbfiles", "icbfiles_tmp", "icbfiles_seq", "icbfiles_tmp_seq");
    }


    @Override
    protected boolean useGZipCompression(CritEvalPicId handbookFileId)
    {
        // Pictures are never GZip-compressed, whatever their format.
        return false;
    }


    @Override
    protected File idToFolder(File rootFolder, CritEvalPicId picId)
    {
        // All evaluations use one folder, so the evaluation id in the file name is what keeps the
        // names apart.
        return new File(rootFolder, "pictures");
    }


    @Override
    protected String idToFilename(CritEvalPicId picId)
    {
        // The name is the evaluation id, then the index written by intToBase26, then a dot and the
        // format extension.
        StringBuilder sb = new StringBuilder();
        sb.append(picId.getEvalId());
        sb.append(StringToolbox.intToBase26(picId.getPicIndex()));
        sb.append('.').append(picId.getFormat().getExtension());
        return sb.toString();
    }


    @Transactional(readOnly = true)
    @Override
    public boolean isFilePresent(CritEvalPicId picId)
    {
        // Only pictures of the evaluation's active version count, and the format is matched by its
        // enum name.
        String sql = "SELECT COUNT(1) FROM dice_versions v INNER JOIN icbpics p ON p.id=v.id WHERE v.eval_id=? AND v.active=1 AND p.idx=? AND p.fmt=?";
        int nb = jdbcTemplate.queryForObject(sql, Integer.class,
                                             picId.getEvalId().toString(),
                                             picId.getPicIndex(),
                                             picId.getFormat().name());
        // More than one match means duplicate active rows and is reported as a data integrity
        // error.
        if (nb != 0 && nb != 1)
            throw new DataIntegrityViolationException(sql + " returned " + nb);
        return (nb == 1);
    }

    @Override
    protected int getActiveVersionId(CritEvalPicId picId) throws HandbookFileNotFoundException
    {
        CritEvalId evalId = picId.getEvalId();
        try
        {
            // Spring's queryForObject needs exactly one row, so zero or several active versions
            // both lead to HandbookFileNotFoundException.
            return jdbcTemplate.queryForObject("SELECT id FROM dice_versions WHERE eval_id=? AND active=1",
                                               Integer.class,
                                               evalId.toString());
  
        } catch (IncorrectResultSizeDataAccessException e)
        {
            if (e.getActualSize() == 0)
                logger.error("Evaluation not found in db : " + evalId);
            else
                logger.error("Evaluation not found in db : " + evalId + " -> " + e);
            throw new HandbookFileNotFoundException("Evaluation not found : " + evalId, e); 
        }
    }

    @Override
    protected int getFileKey(int evalRecordId, CritEvalPicId picId) throws HandbookFileNotFoundException
    {
        try
        {
            // Looks up the picture within the given version record. The format column holds the
            // enum name, as in isFilePresent.
            return jdbcTemplate.queryForObject("SELECT file_key FROM icbpics WHERE id=? AND idx=? AND fmt=?",
                                               Integer.class,
                                               evalRecordId,
                                               picId.getPicIndex(),
                                               picId.getFormat().name());
        } catch (IncorrectResultSizeDataAccessException e)
        {
            // Zero rows means the picture is missing. Otherwise there are duplicates, and the
            // exception is logged to show the count.
            if (e.getActualSize() == 0)
                logger.error("Picture not found in db : " + picId);
            else
                logger.error("Picture not found in db : " + picId + " -> " + e);
            throw new HandbookFileNotFoundException(picId.toGUIString() + " not found", e); 
        }
    }


    @Override
    @Transactional(readOnly = true)
    public Map<CritEvalPicId, File> getAllFiles(final EvalPicFormat picFormat)
    {
        final Map<CritEvalPicId, File> map = new HashMap<CritEvalPicId, File>();
        String sql = "SELECT v.eval_id, p.idx, f.file_path" +
                     " FROM dice_versions v" +
                     "   INNER JOIN icbpics p ON p.id=v.id" +
                     "   INNER JOIN icbfiles f on f.file_key=p.file_key" +
                     " WHERE v.active=1 AND p.fmt=?";
        // Only rows whose format matches the argument are read, so the format is taken from the
        // argument, not the row.
        jdbcTemplate.query(sql,
                           new Object[] {picFormat.name()},
                           new RowCallbackHandler()
                           {
                               public void processRow(ResultSet rs) throws SQLException
                               {
                                   // The counter follows the SELECT column order, so the query and
                                   // the reads must change together.
                                   int c = 1;
                                   CritEvalId evalId = CritEvalId.valueOf(rs.getString(c++));
                                   int picIndex = rs.getInt(c++);
                                   String dbRelPath = rs.getString(c++);
                                   // Normalize the file separator to the local one:
                                   dbRelPath = dbRelPath.replace('/', File.separatorChar);
                                   dbRelPath = dbRelPath.replace('\\', File.separatorChar);
                                   CritEvalPicId picId = new CritEvalPicId(evalId, picIndex, picFormat);
                                   File f = new File(storeFinalRootFolder, dbRelPath);
                                   // Resolved against the final store root. A duplicate id
                                   // overwrites the earlier entry.
                                   map.put(picId, f);
                               }
                           });
        return map;
    }

}
