/*
 * Abstract, serializable and comparable identifier that knows the kind of file it names. The type
 * parameter means the compiler only accepts comparisons between ids of the same file type.
 */
package org.brametro.handbook.domain.files;

import java.io.Serializable;

/**
 * Typed identifier of a file of the handbook files store. Subclasses define equals, hashCode and
 * the ordering among ids of their own kind.
 *
 * @param <T> the kind of file
 */
public abstract class HandbookFileId<T extends HandbookFileType> implements Comparable<HandbookFileId<T>>, Serializable {

	public static final long serialVersionUID = 3048450144849904170L;

	/**
	 * @return the kind of the identified file
	 */
	public abstract T getFileType();

}
