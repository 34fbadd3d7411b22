/*
 * File reference that also carries its key in the temporary files table. Equality and the hash
 * combine the id with that key, and a temporary reference never equals a stored one.
 */
package org.brametro.handbook.domain.files;

/**
 * File uploaded to the temporary store and not confirmed yet, under the key of its row in the
 * temporary files table.
 *
 * @param <I> the file id type
 */
public class HandbookFileTemp<I extends HandbookFileId<?>> extends HandbookFile<I> {

	public static final long serialVersionUID = 3048450144849904170L;

	private final int tmpFileKey;

	public HandbookFileTemp(I fileId, int tmpFileKey) {
		super(fileId);
		this.tmpFileKey = tmpFileKey;
	}

	/**
	 * @return the key of the file in the temporary files table
	 */
	public int getTmpFileKey() {
		return tmpFileKey;
	}

	@Override
	public boolean equals(Object obj) {
		// The cast is reached only after super.equals has matched the exact class.
		return super.equals(obj) && tmpFileKey == ((HandbookFileTemp<?>) obj).tmpFileKey;
	}

	@Override
	public int hashCode() {
		// Same mix as the stored file: an id hashing to 3 with key 4 gives 31*3+4 = 97.
		return 31 * super.hashCode() + tmpFileKey;
	}

	@Override
	public String toString() {
		return "HandbookFileTemp[" + getFileId() + ", tmpKey=" + tmpFileKey + "]";
	}
}
