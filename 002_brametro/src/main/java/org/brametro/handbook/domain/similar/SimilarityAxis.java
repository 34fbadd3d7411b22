/*
 * Serializable axis identified by its GUI label alone; equality also requires the exact same
 * runtime class, so subclasses with equal labels stay distinct keys.
 */
package org.brametro.handbook.domain.similar;

import java.io.Serializable;

/**
 * Axis along which entities are ranked by similarity. Axes are sent over the HTTP connection and
 * used as keys of the services registry, so two axes are equal when they are of the same class
 * and have the same label.
 */
public class SimilarityAxis implements Serializable {

	public static final long serialVersionUID = 3048450144849904170L;

	private final String guiLabel;

	/**
	 * @param guiLabel label shown in the GUI
	 */
	public SimilarityAxis(String guiLabel) {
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
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		// The label must not be null, since equals and hashCode dereference it.
		return guiLabel.equals(((SimilarityAxis) obj).guiLabel);
	}

	@Override
	public int hashCode() {
		// Hashing the label only keeps equal axes in the same bucket after serialization.
		return guiLabel.hashCode();
	}

	@Override
	public String toString() {
		return guiLabel;
	}
}
