/*
 * Single shared file-type instance that matrix ids return from getFileType.
 */
package org.brametro.dice.domain.matrix;

import org.brametro.handbook.domain.files.HandbookFileType;

public class MatrixFileType implements HandbookFileType {

	public static final long serialVersionUID = 4920538032656433989L;

	public static final MatrixFileType INSTANCE = new MatrixFileType();
	
	/** Singleton */
	private MatrixFileType() {		
	}

}
