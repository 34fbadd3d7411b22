/*
 * Identifies one sensitivity curve in the TSUNAMI3D format by its plot origin plus the file's
 * profile id, with the format fixed through the base constructor. Equality and hashing combine the
 * inherited origin with the profile id. Ordering uses the base comparison first and falls back to
 * the profile id. Two labels are built from the same parts: a one-line form and a multi-line form
 * with each part on its own line.
 */
package org.brametro.dice.app.gui.theme.crit.sensitivity.tsunami3d;

import org.brametro.dice.app.gui.theme.crit.plots.PlotOrigin;
import org.brametro.dice.app.gui.theme.crit.sensitivity.SensitivityPlotId;
import org.brametro.dice.domain.crit.sensitivity.EFormat;
import org.brametro.dice.domain.crit.sensitivity.tsunami3d.Tsunami3DFile;

public class Tsunami3DSensitivityPlotId extends SensitivityPlotId {
	/**
	 * Must be non-null, since hashCode, equals, compareTo and both text methods dereference it.
	 */
	private Tsunami3DFile.ProfileId profileId;

	public Tsunami3DSensitivityPlotId(PlotOrigin plotOrigin, Tsunami3DFile.ProfileId profileId) {
		super(plotOrigin, EFormat.TSUNAMI3D);
		this.profileId = profileId;
	}

	public Tsunami3DFile.ProfileId getProfileId() {
		return profileId;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only origin and profile id feed the hash, the same two fields equals compares, so equal
		// ids always hash alike.
		result = prime * result + plotOrigin.hashCode();
		result = prime * result + profileId.hashCode();
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof Tsunami3DSensitivityPlotId)) {
			return false;
		}
		Tsunami3DSensitivityPlotId other = (Tsunami3DSensitivityPlotId) obj;
		if (!plotOrigin.equals(other.plotOrigin)) {
			return false;
		}
		if (!profileId.equals(other.profileId)) {
			return false;
		}

		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(SensitivityPlotId o) {
		// The base comparison decides first; the cast and the profile-id comparison below run only
		// when it reports a tie.
		int r = super.compareToImpl(o);
		if (r != 0) {
			return r;
		}
		Tsunami3DSensitivityPlotId other = (Tsunami3DSensitivityPlotId) o;
		return profileId.compareTo(other.profileId);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(plotOrigin.getLabel());
		sb.append(' ');

		sb.append(profileId.getSensitivityName());
		sb.append(' ');
		sb.append(profileId.getIsotopeName());

		// Unit, material and region are each optional and appended only when set; for example unit
		// 3 with neither material nor region ends the label with " unit #3".
		if (profileId.getUnitNumber() != null) {
			sb.append(" unit #" + profileId.getUnitNumber());
		}
		if (profileId.getMaterialNumber() != null) {
			sb.append(" material #" + profileId.getMaterialNumber());
		}
		if (profileId.getRegionNumber() != null) {
			sb.append(" region #" + profileId.getRegionNumber());
		}

		return sb.toString();
	}

	@Override
	public String toMultiLineString() {
		StringBuilder sb = new StringBuilder();
		sb.append(plotOrigin.getLabel());
		sb.append('\n');

		sb.append(profileId.getSensitivityName());
		sb.append('\n');
		sb.append(profileId.getIsotopeName());

		if (profileId.getUnitNumber() != null) {
			sb.append("\nunit #" + profileId.getUnitNumber());
		}
		if (profileId.getMaterialNumber() != null) {
			sb.append("\nmaterial #" + profileId.getMaterialNumber());
		}
		if (profileId.getRegionNumber() != null) {
			sb.append("\nregion #" + profileId.getRegionNumber());
		}

		return sb.toString();
	}

}
