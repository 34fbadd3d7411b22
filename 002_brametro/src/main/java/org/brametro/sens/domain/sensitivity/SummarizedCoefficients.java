/*
 * Immutable holder of the three energy-integrated figures of one profile.
 * SummarizedCoefficientsExtractor fills it either from a parsed text file or by summing the group
 * values of a binary sensitivity.
 */
package org.brametro.sens.domain.sensitivity;

import java.io.Serializable;

/**
 * The energy-integrated figures of one sensitivity profile.
 */
public class SummarizedCoefficients implements Serializable {
	public static final long	serialVersionUID	= 4920538032656433989L;

	private final double		energyIntegratedSensCoeff;
	private final double		stdDevEnergyIntegratedSensCoeff;
	private final double		sumAbsValueGroupwiseSens;

	/**
	 * @param stdDevEnergyIntegratedSensCoeff NaN when the file gives none
	 */
	public SummarizedCoefficients(double energyIntegratedSensCoeff, double stdDevEnergyIntegratedSensCoeff,
			double sumAbsValueGroupwiseSens) {
		this.energyIntegratedSensCoeff = energyIntegratedSensCoeff;
		this.stdDevEnergyIntegratedSensCoeff = stdDevEnergyIntegratedSensCoeff;
		this.sumAbsValueGroupwiseSens = sumAbsValueGroupwiseSens;
	}

	public double getEnergyIntegratedSensCoeff() {
		return energyIntegratedSensCoeff;
	}

	/**
	 * The value may be NaN; test it with Double.isNaN, since NaN never equals itself.
	 */
	public double getStdDevEnergyIntegratedSensCoeff() {
		return stdDevEnergyIntegratedSensCoeff;
	}

	/**
	 * For binary input this is at least the absolute value of the integrated coefficient.
	 */
	public double getSumAbsValueGroupwiseSens() {
		return sumAbsValueGroupwiseSens;
	}
}
