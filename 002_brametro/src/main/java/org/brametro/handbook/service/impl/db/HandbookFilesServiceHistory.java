/*
 * Gives handbook files a versioned store on disk, backed by two tables and two Oracle sequences.
 * An upload writes the stream, gzip-compressed or not, to the tmp folder under a fresh temporary
 * key and records it. confirmUpload moves that file under the final folder with a name that
 * carries a new file key, records the relative path and drops the temporary row. Downloads resolve
 * an id to the active version and then to a file key, or use a stored key directly, and read the
 * path from the files table. Subclasses supply the folder layout, base names, compression choice
 * and version lookups.
 */
package org.brametro.handbook.service.impl.db;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.log4j.Logger;
import org.brametro.dice.service.impl.db.ServiceBase;
import org.brametro.handbook.domain.files.HandbookFile;
import org.brametro.handbook.domain.files.HandbookFileId;
import org.brametro.handbook.domain.files.HandbookFileNotFoundException;
import org.brametro.handbook.domain.files.HandbookFileStored;
import org.brametro.handbook.domain.files.HandbookFileTemp;
import org.brametro.handbook.domain.files.HandbookFileType;
import org.brametro.handbook.service.HandbookFilesServiceRW;
import org.brametro.tools.FileToolbox;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.JdbcUpdateAffectedIncorrectNumberOfRowsException;
import org.springframework.jdbc.support.incrementer.OracleSequenceMaxValueIncrementer;

/**
 * Files store with history. Every stored file has a row (file_key, file_path) in the files table;
 * its path is relative to the "final" folder of the store root. Uploaded files first go to the
 * "tmp" folder with a row in the temporary files table, and move to the final folder when
 * confirmed. A confirmed file is never overwritten: its name carries its file key, so the older
 * versions stay readable. The subclass links the file keys to the versions of its entities.
 *
 * @param <I> the file id type
 * @param <T> the file kind type
 */
public abstract class HandbookFilesServiceHistory<I extends HandbookFileId<T>, T extends HandbookFileType>
		extends ServiceBase implements HandbookFilesServiceRW<I> {

	private static final Logger logger = Logger.getLogger(HandbookFilesServiceHistory.class);

	/**
	 * Table and sequence names are concatenated into the SQL text and handed to the sequence
	 * incrementer, so they must be plain database identifiers.
	 */
	private final String filesTable;
	private final String tmpFilesTable;
	private final String filesSeq;
	private final String tmpFilesSeq;

	/** Root of the confirmed files; the paths of the files table are relative to it. */
	protected File storeFinalRootFolder;

	/** Root of the uploaded, not yet confirmed files. */
	protected File storeTmpRootFolder;

	/**
	 * @param filesTable table of the stored files
	 * @param tmpFilesTable table of the uploaded files
	 * @param filesSeq sequence of the keys of filesTable
	 * @param tmpFilesSeq sequence of the keys of tmpFilesTable
	 */
	protected HandbookFilesServiceHistory(String filesTable, String tmpFilesTable, String filesSeq, String tmpFilesSeq) {
		this.filesTable = filesTable;
		this.tmpFilesTable = tmpFilesTable;
		this.filesSeq = filesSeq;
		this.tmpFilesSeq = tmpFilesSeq;
	}

	/**
	 * The confirmed files go to the "final" sub folder, the uploaded ones to the "tmp" sub folder.
	 */
	@Required
	public void setStoreRootFolder(File storeRootFolder) {
		// Both folders are null until this setter runs, so it must come before any upload or
		// download; a root /data gives /data/final and /data/tmp.
		this.storeFinalRootFolder = new File(storeRootFolder, "final");
		this.storeTmpRootFolder = new File(storeRootFolder, "tmp");
	}

	/**
	 * @return whether the file is stored gzip-compressed
	 */
	protected abstract boolean useGZipCompression(I fileId);

	/**
	 * @return the folder of the file under the given root folder
	 */
	protected abstract File idToFolder(File rootFolder, I fileId);

	/**
	 * @return the name of the file, without the file key the store adds to it
	 */
	protected abstract String idToFilename(I fileId);

	/**
	 * @return whether the active version knows the file
	 */
	public abstract boolean isFilePresent(I fileId);

	/**
	 * @return the id of the active version of the entity owning the file
	 */
	protected abstract int getActiveVersionId(I fileId) throws HandbookFileNotFoundException;

	/**
	 * @return the key of the file in the given version
	 */
	protected abstract int getFileKey(int versionId, I fileId) throws HandbookFileNotFoundException;

	/**
	 * @return the files of the given kind of the active versions, by id
	 */
	public abstract Map<I, File> getAllFiles(T fileType);

	/**
	 * Same cleaning as the names of downloaded calculation files: characters not allowed in file
	 * names, spaces, '+', '/' and '\' become '-'.
	 */
	protected static String safeFilename(String text) {
		return FileToolbox.safeFilename(text, "-", new char[] { ' ', '+', '/', '\\' });
	}

	/**
	 * The file of the active version.
	 */
	@Override
	public InputStream download(I fileId) throws IOException, HandbookFileNotFoundException {
		// Two lookups, each able to throw HandbookFileNotFoundException: first the active version
		// of the owning entity, then the file key recorded for that version.
		int versionId = getActiveVersionId(fileId);
		int fileKey = getFileKey(versionId, fileId);
		return download(new HandbookFileStored<I>(fileId, fileKey));
	}

	/**
	 * A stored file is read by its key, any other by its id (active version).
	 */
	@Override
	public InputStream download(HandbookFile<I> file) throws IOException, HandbookFileNotFoundException {
		// A HandbookFileTemp therefore gets the active version's content, not its uploaded bytes.
		if (file instanceof HandbookFileStored<?>) {
			return download((HandbookFileStored<I>) file);
		}
		return download(file.getFileId());
	}

	/**
	 * @throws HandbookFileNotFoundException if the key has no row, or the file is not on disk
	 */
	public InputStream download(HandbookFileStored<I> file) throws IOException, HandbookFileNotFoundException {
		String relPath;
		try {
			// queryForObject throws IncorrectResultSizeDataAccessException when the key has no row
			// or has several rows, and this is reported as not found.
			relPath = jdbcTemplate.queryForObject("SELECT file_path FROM " + filesTable + " WHERE file_key=?",
					String.class, file.getFileKey());
		} catch (IncorrectResultSizeDataAccessException e) {
			throw new HandbookFileNotFoundException(file.getFileId() + " not found (file key " + file.getFileKey() + ")", e);
		}
		// Stored paths may hold either separator; they are turned into the local one before being
		// joined to the final root.
		File f = new File(storeFinalRootFolder, toLocalPath(relPath));
		// Checking isFile first turns a missing path or a directory into the not-found exception
		// rather than a FileNotFoundException from the stream.
		if (!f.isFile()) {
			throw new HandbookFileNotFoundException(file.getFileId() + " not found : no file " + f);
		}
		InputStream is = new BufferedInputStream(new FileInputStream(f));
		// Compression is decided again from the id, so useGZipCompression must give the same
		// answer for an id as it did when the file was uploaded, or the bytes are read in the
		// wrong format.
		if (useGZipCompression(file.getFileId())) {
			is = new GZIPInputStream(is);
		}
		return is;
	}

	/**
	 * Writes the stream to the "tmp" folder, named after its new key.
	 */
	@Override
	public HandbookFileTemp<I> upload(I fileId, InputStream is) throws IOException {
		// Each upload takes a new value of the temporary sequence and uses it as the file name, so
		// key 57 gives tmp/57.
		int tmpFileKey = new OracleSequenceMaxValueIncrementer(datasource, tmpFilesSeq).nextIntValue();
		String relPath = Integer.toString(tmpFileKey);
		File f = new File(storeTmpRootFolder, relPath);
		// The file is written before its row is inserted, so a failed write leaves no row behind.
		write(is, f, useGZipCompression(fileId));
		update("INSERT INTO " + tmpFilesTable + " (file_key, file_path) VALUES (?, ?)", tmpFileKey, relPath);
		return new HandbookFileTemp<I>(fileId, tmpFileKey);
	}

	/**
	 * Moves the uploaded file to its folder under the "final" folder and records it in the files
	 * table under a new key.
	 *
	 * @return the one file stored
	 */
	@Override
	public List<HandbookFileStored<I>> confirmUpload(HandbookFileTemp<I> fileTemp) throws IOException {
		I fileId = fileTemp.getFileId();
		String tmpRelPath;
		try {
			// A temporary key without a row is reported as an IOException, unlike in downloads.
			tmpRelPath = jdbcTemplate.queryForObject("SELECT file_path FROM " + tmpFilesTable + " WHERE file_key=?",
					String.class, fileTemp.getTmpFileKey());
		} catch (IncorrectResultSizeDataAccessException e) {
			throw new IOException("Uploaded file not found : " + fileTemp, e);
		}
		File tmpFile = new File(storeTmpRootFolder, toLocalPath(tmpRelPath));

		// A fresh key for each confirmation gives each version a new name: base name report.pdf
		// with key 12 and compression gives report_12.pdf.gz, so earlier files remain.
		int fileKey = new OracleSequenceMaxValueIncrementer(datasource, filesSeq).nextIntValue();
		File folder = idToFolder(storeFinalRootFolder, fileId);
		File f = new File(folder, keyedFilename(idToFilename(fileId), fileKey, useGZipCompression(fileId)));
		if (!folder.isDirectory() && !folder.mkdirs()) {
			throw new IOException("Cannot create folder " + folder);
		}
		Files.move(tmpFile.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// The path relative to the final root is stored with '/' on every platform, so
		// final/a/b/x_12.png is recorded as a/b/x_12.png.
		String relPath = storeFinalRootFolder.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
		// The file has already been moved when the rows change. The new row is inserted, then the
		// temporary row is removed, and each statement must affect exactly one row.
		update("INSERT INTO " + filesTable + " (file_key, file_path) VALUES (?, ?)", fileKey, relPath);
		update("DELETE FROM " + tmpFilesTable + " WHERE file_key=?", fileTemp.getTmpFileKey());
		logger.info("Stored " + fileId + " as " + relPath);

		List<HandbookFileStored<I>> result = new ArrayList<HandbookFileStored<I>>();
		result.add(new HandbookFileStored<I>(fileId, fileKey));
		return result;
	}

	/**
	 * "name_12" for name "name" and key 12; the key goes before the extension ("a.png" gives
	 * "a_12.png"), and ".gz" is added for a compressed file.
	 */
	private static String keyedFilename(String name, int fileKey, boolean gzip) {
		// dot > 0 treats a leading dot as part of the name, so ".cfg" with key 3 gives ".cfg_3".
		// Only the last extension is split off, so "a.tar.gz" gives "a.tar_3.gz".
		int dot = name.lastIndexOf('.');
		String r;
		if (dot > 0) {
			r = name.substring(0, dot) + "_" + fileKey + name.substring(dot);
		} else {
			r = name + "_" + fileKey;
		}
		return gzip ? r + ".gz" : r;
	}

	/**
	 * The paths of the tables may use either separator.
	 */
	private static String toLocalPath(String relPath) {
		return relPath.replace('/', File.separatorChar).replace('\\', File.separatorChar);
	}

	/**
	 * Creates the parent folder, then copies the stream. Because os is reassigned to the gzip
	 * wrapper, the finally block closes the wrapper, which writes the gzip trailer and closes the
	 * file stream beneath it.
	 */
	private static void write(InputStream is, File f, boolean gzip) throws IOException {
		File folder = f.getParentFile();
		if (!folder.isDirectory() && !folder.mkdirs()) {
			throw new IOException("Cannot create folder " + folder);
		}
		OutputStream os = new BufferedOutputStream(new FileOutputStream(f));
		try {
			if (gzip) {
				os = new GZIPOutputStream(os);
			}
			FileToolbox.copy(is, os, false);
		} finally {
			os.close();
		}
	}

	/**
	 * Any row count other than one, zero included, raises
	 * JdbcUpdateAffectedIncorrectNumberOfRowsException, so a missing temporary row makes
	 * confirmUpload fail at its delete.
	 */
	private void update(String sql, Object... args) {
		int nbRowsUpdated = jdbcTemplate.update(sql, args);
		if (nbRowsUpdated != 1) {
			throw new JdbcUpdateAffectedIncorrectNumberOfRowsException(sql, 1, nbRowsUpdated);
		}
	}
}
