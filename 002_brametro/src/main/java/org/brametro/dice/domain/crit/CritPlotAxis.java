/*
 * Serializable value naming one plot axis by its label; equality, hashing and string form all come
 * from that label, so equal axes work as one map key or combo box item.
 */
package org.brametro.dice.domain.crit;

import java.io.Serializable;

/**
 * Axis offered by the keff plot service. Axes are sent over the HTTP connection, so two axes are
 * equal when they have the same label.
 */
public class CritPlotAxis implements Serializable {

	public static final long serialVersionUID = 4920538032656433989L;

	private final String guiLabel;

	/**
	 * @param guiLabel label shown in the GUI
	 */
	public CritPlotAxis(String guiLabel) {
		this.guiLabel = guiLabel;
	}

	public String getGuiLabel() {
		return guiLabel;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof CritPlotAxis)) {
			return false;
		}
		// guiLabel must not be null, because equals and hashCode call methods on it directly.
		return guiLabel.equals(((CritPlotAxis) obj).guiLabel);
	}

	@Override
	public int hashCode() {
		return guiLabel.hashCode();
	}

	/**
	 * The label, as shown in combo boxes.
	 */
	@Override
	public String toString() {
		return guiLabel;
	}
}
