package org.brametro.handbook.service;

import java.io.File;
import java.util.Map;

import org.brametro.handbook.domain.files.HandbookFileId;
import org.brametro.handbook.domain.files.HandbookFileNotFoundException;
import org.brametro.handbook.domain.files.HandbookFileType;

/**
 * Read access to the files of the handbook as local files.
 *
 * @param <I> the file id type
 * @param <T> the file kind type
 */
public interface HandbookFilesServiceRL<I extends HandbookFileId<T>, T extends HandbookFileType> extends HandbookFilesServiceR<I> {

	/**
	 * @return the local files of the given kind, by id
	 */
	Map<I, File> getAllFiles(T fileType);

	/**
	 * @return the local file with the given id
	 * @throws HandbookFileNotFoundException if the file is not known or not on disk
	 */
	File getFile(I fileId) throws HandbookFileNotFoundException;
}
