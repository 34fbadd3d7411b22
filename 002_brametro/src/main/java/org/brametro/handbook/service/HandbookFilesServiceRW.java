package org.brametro.handbook.service;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.brametro.handbook.domain.files.HandbookFileId;
import org.brametro.handbook.domain.files.HandbookFileStored;
import org.brametro.handbook.domain.files.HandbookFileTemp;

/**
 * Read-write access to the files of the handbook: a file is first uploaded to a temporary store,
 * then confirmed into the files store.
 *
 * @param <I> the file id type
 */
public interface HandbookFilesServiceRW<I extends HandbookFileId<?>> extends HandbookFilesServiceR<I> {

	/**
	 * Copies the stream (left open) to the temporary store.
	 */
	HandbookFileTemp<I> upload(I fileId, InputStream is) throws IOException;

	/**
	 * Moves an uploaded file to the files store.
	 *
	 * @return the files stored
	 */
	List<HandbookFileStored<I>> confirmUpload(HandbookFileTemp<I> fileTemp) throws IOException;
}
