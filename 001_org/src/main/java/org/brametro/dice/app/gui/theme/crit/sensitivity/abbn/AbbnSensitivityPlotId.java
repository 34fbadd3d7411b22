/*
 * Identifies an ABBN-format sensitivity plot by its origin, the kind of sensitivity data and the
 * isotope code. Equality and hashing use all three fields, so ids built from the same inputs match
 * as map keys or series keys. Ordering first defers to the base class comparison, then sorts by
 * data kind and isotope code. The two string forms show the same three parts on one line or on
 * three lines.
 */
package org.brametro.dice.app.gui.theme.crit.sensitivity.abbn;

import org.brametro.dice.app.gui.theme.crit.plots.PlotOrigin;
import org.brametro.dice.app.gui.theme.crit.sensitivity.SensitivityPlotId;
import org.brametro.dice.domain.crit.sensitivity.EFormat;
import org.brametro.dice.domain.crit.sensitivity.abbn.AbbnSensitivityFile;

public class AbbnSensitivityPlotId extends SensitivityPlotId {

	private AbbnSensitivityFile.ESensitivityData sensitivityData;
	private String isotopeCode;

	public AbbnSensitivityPlotId(PlotOrigin plotOrigin, AbbnSensitivityFile.ESensitivityData sensitivityData, String isotopeCode) {
		super(plotOrigin, EFormat.ABBN);

		this.sensitivityData = sensitivityData;
		this.isotopeCode = isotopeCode;
	}

	public AbbnSensitivityFile.ESensitivityData getSensitivityData() {
		return sensitivityData;
	}

	public String getIsotopeCode() {
		return isotopeCode;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// None of the three fields may be null, because both hashCode and equals dereference them.
		result = prime * result + plotOrigin.hashCode();
		result = prime * result + sensitivityData.hashCode();
		result = prime * result + isotopeCode.hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof AbbnSensitivityPlotId))
			return false;
		AbbnSensitivityPlotId other = (AbbnSensitivityPlotId) obj;
		if (!plotOrigin.equals(other.plotOrigin))
			return false;
		if (!sensitivityData.equals(other.sensitivityData))
			return false;
		if (!isotopeCode.equals(other.isotopeCode))
			return false;
		return true;
	}

	@Override
	public int compareTo(SensitivityPlotId o) {
		int r = super.compareToImpl(o);
		if (r != 0) {
			return r;
		}
		// This cast is reached only when compareToImpl returned 0; if o were another subclass, it
		// would throw ClassCastException.
		AbbnSensitivityPlotId other = (AbbnSensitivityPlotId) o;
		r = sensitivityData.compareTo(other.sensitivityData);
		if (r != 0) {
			return r;
		}
		// Isotope codes sort as strings, so "U238" comes after "U235".
		return isotopeCode.compareTo(other.isotopeCode);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(plotOrigin.getLabel());
		sb.append(' ');
		sb.append(sensitivityData);
		sb.append(' ');
		sb.append(isotopeCode);
		return sb.toString();
	}

	@Override
	public String toMultiLineString() {
		StringBuilder sb = new StringBuilder();
		sb.append(plotOrigin.getLabel());
		sb.append('\n');
		sb.append(sensitivityData);
		sb.append('\n');
		sb.append(isotopeCode);
		return sb.toString();
	}

}
