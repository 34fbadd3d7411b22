package org.brametro.handbook.domain.files;

import java.io.Serializable;

/**
 * Kind of a handbook file (calculation file type, picture format, ...). It is part of the file
 * ids, which travel over the HTTP connection, hence Serializable.
 */
public interface HandbookFileType extends Serializable {
}
