/*
 * Thrown by EnergyGroupsParser when an energy groups file is missing, unreadable, holds a
 * non-numeric line or defines no group.
 */
package org.brametro.dice.domain.crit.sensitivity;

import org.brametro.dice.domain.PlotFormatException;

public class EnergyGroupsFormatException extends PlotFormatException {
	public static final long	serialVersionUID	= 4920538032656433989L;
	
	public EnergyGroupsFormatException(String message) {
		super(message);
	}
	
	public EnergyGroupsFormatException(String message, Throwable cause) {
		super(message, cause);
	}
}
