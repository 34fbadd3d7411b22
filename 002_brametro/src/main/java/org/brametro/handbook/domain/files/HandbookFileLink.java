/*
 * Concrete file link for table cells; it sorts by the ordering of the file id.
 */
package org.brametro.handbook.domain.files;

import org.brametro.handbook.domain.FileLink;

/**
 * Result table cell linking to a file of the handbook files store; the linked id is the value.
 *
 * @param <I> the file id type
 */
public class HandbookFileLink<I extends HandbookFileId<?>> extends FileLink<I> {

	public static final long serialVersionUID = 3048450144849904170L;

	public HandbookFileLink(I fileId) {
		super(fileId);
	}
}
