/*
 * Holds one serialVersionUID constant that serializable classes reuse; the private constructor
 * blocks instances.
 */
package org.brametro.dice;

public class DICESerialVersionUID {
	public static final long SERIAL_VERSION_UID = 4920538032656433989L;

	private DICESerialVersionUID() {
	}
}
