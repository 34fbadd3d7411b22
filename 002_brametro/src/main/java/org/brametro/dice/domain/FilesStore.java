package org.brametro.dice.domain;

/**
 * Subfolder names of the files store.
 */
public final class FilesStore {

	/**
	 * Subfolder names only. The class holds constants and is never instantiated.
	 */
	public static final String PICTURES_SUBFOLDER = "pictures";

	public static final String MATRICES_SENS_SUBFOLDER = "matrices_sens";

	private FilesStore() {}
}
