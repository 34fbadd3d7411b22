/*
 * Base reference to a handbook file, identified by its id; subclasses add the key of the row that
 * holds it. Equality requires the exact same runtime class, so references of different subclasses
 * are never equal. This lets a subclass add its key to equals without breaking symmetry.
 */
package org.brametro.handbook.domain.files;

import java.io.Serializable;

/**
 * Reference to the file of a handbook entity, known only by its id (for instance read from a
 * store without history). Subclasses tell where the content is: {@link HandbookFileStored} in the
 * files store, {@link HandbookFileTemp} in the temporary store.
 * Two references are equal when they are of the same class and designate the same file.
 *
 * @param <I> the file id type
 */
public class HandbookFile<I extends HandbookFileId<?>> implements Serializable {

	public static final long serialVersionUID = 3048450144849904170L;

	private final I fileId;

	/**
	 * @param fileId the file id
	 */
	public HandbookFile(I fileId) {
		this.fileId = fileId;
	}

	public I getFileId() {
		return fileId;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		// For example, a HandbookFileStored never equals a HandbookFileTemp, even with the same
		// id.
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		// fileId is dereferenced here, so equals on a reference built with a null id throws
		// NullPointerException.
		return fileId.equals(((HandbookFile<?>) obj).fileId);
	}

	@Override
	public int hashCode() {
		return fileId.hashCode();
	}

	@Override
	public String toString() {
		// Uses the runtime class name, for example HandbookFile[...] followed by the id's text.
		return getClass().getSimpleName() + "[" + fileId + "]";
	}
}
