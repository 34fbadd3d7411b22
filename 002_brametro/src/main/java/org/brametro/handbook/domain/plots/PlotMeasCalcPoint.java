/*
 * Immutable value holding the measured and calculated results of one case, each with its
 * uncertainty, together with the code and library of the calculation. Points are built complete in
 * the constructor and then only read. No field is checked, so any of the object fields may be
 * null.
 */
package org.brametro.handbook.domain.plots;

import java.io.Serializable;

import org.brametro.dice.domain.crit.CodeName;
import org.brametro.dice.domain.crit.DataLibrary;

/**
 * One point of a measured versus calculated plot: the measured value of an entity and the value
 * calculated for it by one code with one data library, each with its uncertainty. Sent over the
 * HTTP connection.
 *
 * @param <K> the entity id type
 */
public class PlotMeasCalcPoint<K> implements Serializable {

	public static final long serialVersionUID = 3048450144849904170L;

	private final K caseId;
	private final CodeName codeName;
	private final DataLibrary dataLibrary;
	private final double measValue;
	private final double measUncertainty;
	private final double calcValue;
	private final double calcUncertainty;

	public PlotMeasCalcPoint(K caseId, CodeName codeName, DataLibrary dataLibrary,
			double measValue, double measUncertainty, double calcValue, double calcUncertainty) {
		this.caseId = caseId;
		this.codeName = codeName;
		this.dataLibrary = dataLibrary;
		this.measValue = measValue;
		this.measUncertainty = measUncertainty;
		this.calcValue = calcValue;
		this.calcUncertainty = calcUncertainty;
	}

	public K getCaseId() {
		return caseId;
	}

	public CodeName getCodeName() {
		return codeName;
	}

	public DataLibrary getDataLibrary() {
		return dataLibrary;
	}

	public double getMeasValue() {
		return measValue;
	}

	public double getMeasUncertainty() {
		return measUncertainty;
	}

	public double getCalcValue() {
		return calcValue;
	}

	public double getCalcUncertainty() {
		return calcUncertainty;
	}

	@Override
	public String toString() {
		// Concatenates the case id, code name and library by their toString, then the two values
		// with their uncertainties. Measured 1.0 with 0.1 and calculated 0.98 with 0.05 end in
		// "meas=1.0+-0.1 calc=0.98+-0.05".
		return caseId + " " + codeName + " " + dataLibrary + " : meas=" + measValue + "+-" + measUncertainty
				+ " calc=" + calcValue + "+-" + calcUncertainty;
	}
}
