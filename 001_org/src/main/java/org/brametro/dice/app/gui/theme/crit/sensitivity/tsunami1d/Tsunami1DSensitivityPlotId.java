/*
 * Identifies a TSUNAMI-1D sensitivity plot by its origin and the file's profile id. equals and
 * hashCode combine the two, so equal inputs give the same series key. Ordering uses the base
 * comparison first and then the profile id's own order. The labels show the origin, sensitivity
 * name and isotope name, and add zone and material numbers only when the profile has them.
 */
package org.brametro.dice.app.gui.theme.crit.sensitivity.tsunami1d;

import org.brametro.dice.app.gui.theme.crit.plots.PlotOrigin;
import org.brametro.dice.app.gui.theme.crit.sensitivity.SensitivityPlotId;
import org.brametro.dice.domain.crit.sensitivity.EFormat;
import org.brametro.dice.domain.crit.sensitivity.tsunami1d.Tsunami1DFile;

public class Tsunami1DSensitivityPlotId extends SensitivityPlotId {

	private Tsunami1DFile.ProfileId profileId;

	public Tsunami1DSensitivityPlotId(PlotOrigin plotOrigin, Tsunami1DFile.ProfileId profileId) {
		super(plotOrigin, EFormat.TSUNAMI1D);

		this.profileId = profileId;
	}

	public Tsunami1DFile.ProfileId getProfileId() {
		return profileId;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + plotOrigin.hashCode();
		// profileId must be non-null, because hashing, equality and ordering all dereference it.
		result = prime * result + profileId.hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof Tsunami1DSensitivityPlotId))
			return false;
		Tsunami1DSensitivityPlotId other = (Tsunami1DSensitivityPlotId) obj;
		if (!plotOrigin.equals(other.plotOrigin))
			return false;
		if (!profileId.equals(other.profileId))
			return false;
		return true;
	}

	@Override
	public int compareTo(SensitivityPlotId o) {
		int r = super.compareToImpl(o);
		if (r != 0) {
			return r;
		}
		// This cast is reached only after compareToImpl returned 0; an id of another subclass
		// would throw ClassCastException here.
		Tsunami1DSensitivityPlotId other = (Tsunami1DSensitivityPlotId) o;
		return profileId.compareTo(other.profileId);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(plotOrigin.getLabel());
		sb.append(' ');
		sb.append(profileId.getSensitivityName());
		sb.append(' ');
		sb.append(profileId.getIsotopeName());
		// A null zone number is left out, so a profile with only a material number ends in "
		// material #3".
		if (profileId.getZoneNumber() != null) {
			sb.append(" zone #" + profileId.getZoneNumber());
		}
		if (profileId.getMaterialNumber() != null) {
			sb.append(" material #" + profileId.getMaterialNumber());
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
		if (profileId.getZoneNumber() != null) {
			// Each optional part gets its own line, so the result has three to five lines.
			sb.append("\nzone #" + profileId.getZoneNumber());
		}
		if (profileId.getMaterialNumber() != null) {
			sb.append("\nmaterial #" + profileId.getMaterialNumber());
		}
		return sb.toString();
	}

}
