/*
 * File reference that also carries its files-table key. Equality and the hash combine the id with
 * the key, so the same id under two keys gives two distinct references.
 */
package org.brametro.handbook.domain.files;

/**
 * File held by the files store, under the key of its row in the files table.
 *
 * @param <I> the file id type
 */
public class HandbookFileStored<I extends HandbookFileId<?>> extends HandbookFile<I> {

	public static final long serialVersionUID = 3048450144849904170L;

	private final int fileKey;

	public HandbookFileStored(I fileId, int fileKey) {
		super(fileId);
		this.fileKey = fileKey;
	}

	/**
	 * @return the key of the file in the files table
	 */
	public int getFileKey() {
		return fileKey;
	}

	@Override
	public boolean equals(Object obj) {
		// super.equals has already checked the exact class, so the cast cannot fail once it is
		// reached.
		return super.equals(obj) && fileKey == ((HandbookFileStored<?>) obj).fileKey;
	}

	@Override
	public int hashCode() {
		// For example, an id hashing to 2 with key 5 gives 31*2+5 = 67.
		return 31 * super.hashCode() + fileKey;
	}

	@Override
	public String toString() {
		return "HandbookFileStored[" + getFileId() + ", key=" + fileKey + "]";
	}
}
