/*
 * Read-only file access where each id maps to one file under a configured root. The subclass turns
 * an id into a path, getFile checks that the path is a file on disk, and download opens it
 * buffered. Every download overload ends in the id lookup, and listings are delegated to the
 * subclass with the same root.
 */
package org.brametro.handbook.service.impl.db;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.brametro.dice.service.impl.db.ServiceBase;
import org.brametro.handbook.domain.files.HandbookFile;
import org.brametro.handbook.domain.files.HandbookFileId;
import org.brametro.handbook.domain.files.HandbookFileNotFoundException;
import org.brametro.handbook.domain.files.HandbookFileType;
import org.brametro.handbook.service.HandbookFilesServiceRL;
import org.springframework.beans.factory.annotation.Required;

/**
 * Files store without history: the files lie under a root folder (the connection's data root),
 * at the paths the subclass reads from its tables.
 *
 * @param <I> the file id type
 * @param <T> the file kind type
 */
public abstract class HandbookFilesServiceNoHistory<I extends HandbookFileId<T>, T extends HandbookFileType>
		extends ServiceBase implements HandbookFilesServiceRL<I, T> {

	protected File storeRootFolder;

	@Required
	public void setStoreRootFolder(File storeRootFolder) {
		// Must be set before any lookup, since getFile and getAllFiles pass this root to the
		// subclass.
		this.storeRootFolder = storeRootFolder;
	}

	/**
	 * @return whether the database knows the file
	 */
	public abstract boolean isFilePresent(I fileId);

	/**
	 * @return the path of the file under the given root folder
	 * @throws HandbookFileNotFoundException if the database does not know the file
	 */
	protected abstract File getFilePath(File storeRootFolder, I fileId) throws HandbookFileNotFoundException;

	/**
	 * @return the files of the given kind under the given root folder, by id
	 */
	protected abstract Map<I, File> getAllFilesImpl(File storeRootFolder, T fileType);

	@Override
	public Map<I, File> getAllFiles(T fileType) {
		return getAllFilesImpl(storeRootFolder, fileType);
	}

	/**
	 * @throws HandbookFileNotFoundException also when the database knows the file but it is not on
	 *             disk
	 */
	@Override
	public File getFile(I fileId) throws HandbookFileNotFoundException {
		File f = getFilePath(storeRootFolder, fileId);
		// isFile rejects both a missing path and a directory.
		if (!f.isFile()) {
			throw new HandbookFileNotFoundException(fileId + " not found : no file " + f);
		}
		return f;
	}

	@Override
	public InputStream download(I fileId) throws IOException, HandbookFileNotFoundException {
		// The bytes are read as they lie on disk, with no decompression; the caller closes the
		// stream.
		return new BufferedInputStream(new FileInputStream(getFile(fileId)));
	}

	@Override
	public InputStream download(HandbookFile<I> file) throws IOException, HandbookFileNotFoundException {
		// Only the id counts: the store keeps a single file per id, so the kind of HandbookFile
		// makes no difference.
		return download(file.getFileId());
	}
}
