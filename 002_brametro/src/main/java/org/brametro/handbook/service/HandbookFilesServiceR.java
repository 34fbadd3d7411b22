package org.brametro.handbook.service;

import java.io.IOException;
import java.io.InputStream;

import org.brametro.handbook.domain.files.HandbookFile;
import org.brametro.handbook.domain.files.HandbookFileId;
import org.brametro.handbook.domain.files.HandbookFileNotFoundException;
import org.brametro.handbook.domain.files.HandbookFileUnauthorizedException;

/**
 * Read access to the files of the handbook. The caller closes the returned streams.
 *
 * @param <I> the file id type
 */
public interface HandbookFilesServiceR<I extends HandbookFileId<?>> {

	/**
	 * @return the content of the file with the given id
	 */
	InputStream download(I fileId) throws IOException, HandbookFileNotFoundException, HandbookFileUnauthorizedException;

	/**
	 * @return the content of the given file
	 */
	InputStream download(HandbookFile<I> file) throws IOException, HandbookFileNotFoundException, HandbookFileUnauthorizedException;
}
