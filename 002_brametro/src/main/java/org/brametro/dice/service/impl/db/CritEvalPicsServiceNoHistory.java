/*
 * Resolves evaluation pictures through the icbpics table before it builds any path. getFilePath
 * asks isFilePresent and throws when no row lists the picture. getAllFilesImpl reads every row of
 * one format in a single query and builds each path without checking the disk. Both go through
 * idToFilename, so the naming rule sits in one place. The jdbcTemplate comes from
 * HandbookFilesServiceNoHistory, whose hooks these two methods override.
 */
package org.brametro.dice.service.impl.db;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.brametro.dice.domain.FilesStore;
import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.dice.domain.crit.pics.CritEvalPicId;
import org.brametro.dice.domain.crit.pics.EvalPicFormat;
import org.brametro.dice.service.CritEvalPicsServiceR;
import org.brametro.handbook.domain.files.HandbookFileNotFoundException;
import org.brametro.handbook.service.impl.db.HandbookFilesServiceNoHistory;
import org.brametro.tools.StringToolbox;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.transaction.annotation.Transactional;

/**
 * Read-only evaluation pictures without version history. icbpics lists the pictures of each
 * evaluation by index and format; the files lie in the pictures folder of the store root, named
 * from the evaluation id, the index as letters (0 = a, 1 = b, ...) and the format's extension,
 * e.g. pictures/LEU-COMP-THERM-001b.jpg.
 */
public class CritEvalPicsServiceNoHistory
    extends HandbookFilesServiceNoHistory<CritEvalPicId, EvalPicFormat>
    implements CritEvalPicsServiceR
{
    private static final Logger logger = Logger.getLogger(CritEvalPicsServiceNoHistory.class);


    /**
     * The same name as the files of the history store, without their file key.
     */
    private static String idToFilename(CritEvalPicId picId)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(picId.getEvalId());
        // The index becomes letters, so index 1 gives "b" and the name ends like
        // LEU-COMP-THERM-001b.
        sb.append(StringToolbox.intToBase26(picId.getPicIndex()));
        // The extension comes from the format, so the same id and index in two formats give two
        // files.
        sb.append('.').append(picId.getFormat().getExtension());
        return sb.toString();
    }


    /**
     * The format is matched by its enum name(). 0 means absent and 1 present; any other count is
     * raised as a data integrity error.
     */
    @Override
    @Transactional(readOnly = true)
    public boolean isFilePresent(CritEvalPicId picId)
    {
        String sql = "SELECT COUNT(1) FROM icbpics WHERE eval_id=? AND idx=? AND fmt=?";
        // The evaluation id is bound as its string form and the format by name(), matching how
        // icbpics stores them. The Integer result is unboxed into nb.
        int nb = jdbcTemplate.queryForObject(sql, Integer.class,
                                             picId.getEvalId().toString(),
                                             picId.getPicIndex(),
                                             picId.getFormat().name());
        if (nb != 0 && nb != 1)
            throw new DataIntegrityViolationException(sql + " returned " + nb);
        return (nb == 1);
    }


    /**
     * @throws HandbookFileNotFoundException if icbpics does not list the picture
     */
    @Override
    protected File getFilePath(File storeRootFolder, CritEvalPicId picId) throws HandbookFileNotFoundException
    {
        // This costs one COUNT query per lookup. A picture missing from icbpics is reported even
        // when its file exists on disk.
        if (!isFilePresent(picId))
        {
            logger.error("Picture not found in db : " + picId);
            throw new HandbookFileNotFoundException(picId.toGUIString() + " not found in database");
        }
        // The path is root / pictures subfolder / name; the file itself is not checked for
        // existence here.
        return new File(new File(storeRootFolder, FilesStore.PICTURES_SUBFOLDER), idToFilename(picId));
    }


    /**
     * The pictures of the given format listed in icbpics, by id.
     */
    @Override
    protected Map<CritEvalPicId, File> getAllFilesImpl(final File storeRootFolder, final EvalPicFormat picFormat)
    {
        final Map<CritEvalPicId, File> map = new HashMap<CritEvalPicId, File>();
        // The folder is built once and shared by every row of the callback.
        final File folder = new File(storeRootFolder, FilesStore.PICTURES_SUBFOLDER);
        jdbcTemplate.query("SELECT eval_id, idx FROM icbpics WHERE fmt=?",
                           new RowCallbackHandler()
                           {
                               @Override
                               public void processRow(ResultSet rs) throws SQLException
                               {
                                   // The counter follows the column order of the SELECT: eval_id
                                   // first, then idx.
                                   int c = 1;
                                   CritEvalId evalId = CritEvalId.valueOf(rs.getString(c++));
                                   int picIndex = rs.getInt(c++);
                                   // The format is not read from the row; the parameter is used
                                   // because the query already filters on it.
                                   CritEvalPicId picId = new CritEvalPicId(evalId, picIndex, picFormat);
                                   // Keys follow CritEvalPicId equality, so duplicate rows for one
                                   // id leave a single entry with the same path.
                                   map.put(picId, new File(folder, idToFilename(picId)));
                               }
                           },
                           picFormat.name());
        return map;
    }

}
