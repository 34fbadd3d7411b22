/*
 * Checked exception carrying a message and an optional cause. It reuses the shared serial version
 * constant.
 */
package org.brametro.dice.domain;

import org.brametro.dice.DICESerialVersionUID;

public class ExtractDataException extends Exception {
	public static final long serialVersionUID = DICESerialVersionUID.SERIAL_VERSION_UID;

	public ExtractDataException(String message) {
		super(message);
	}

	public ExtractDataException(String message, Throwable cause) {
		super(message, cause);
	}
}
