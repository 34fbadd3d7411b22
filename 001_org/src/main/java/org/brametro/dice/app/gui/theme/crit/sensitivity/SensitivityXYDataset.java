/*
 * Presents one sensitivity profile as a single-series JFreeChart XY dataset and supplies the
 * corner overlay text with the energy-integrated coefficient. The x array holds group bounds,
 * which number one more than the y values. The constructor pads y to the same length, so every
 * item index has both an x and a y. The plot id serves as the series key, and getX and getY accept
 * only series 0.
 */
package org.brametro.dice.app.gui.theme.crit.sensitivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.jfree.data.xy.AbstractXYDataset;
import org.brametro.dice.app.gui.theme.crit.plots.JFreeChartCornerOverlayTextProvider;

public class SensitivityXYDataset extends AbstractXYDataset implements JFreeChartCornerOverlayTextProvider {
	private SensitivityPlotId id;
	private double[] xs;
	private double[] ys;
	private double energyIntegratedSensCoef;
	private double stdDevEnergyIntegratedSensCoef;

	public SensitivityXYDataset(SensitivityPlotId id, double[] xs, double[] ys, double energyIntegratedSensCoef, double stdDevEnergyIntegratedSensCoef) {
		// Precondition: n values need n+1 bounds. With assertions disabled, a mismatch is not
		// checked here.
		assert xs.length == ys.length + 1;

		this.id = id;
		// The caller's bounds array is kept by reference, so later changes to it show up in the
		// plot.
		this.xs = xs;
		// repeat the last value so that the step plot covers the upper bound
		this.ys = new double[ys.length + 1];
		System.arraycopy(ys, 0, this.ys, 0, ys.length);
		// For example, ys {a, b} becomes {a, b, b}, which matches three bounds.
		this.ys[ys.length] = ys[ys.length - 1];
		this.energyIntegratedSensCoef = energyIntegratedSensCoef;
		this.stdDevEnergyIntegratedSensCoef = stdDevEnergyIntegratedSensCoef;
	}

	/** Form called with each value's bounds too; the step plot draws the values alone. */
	public SensitivityXYDataset(SensitivityPlotId id, double[] xs, double[] ys, double[] yMins, double[] yMaxs,
			double energyIntegratedSensCoef, double stdDevEnergyIntegratedSensCoef) {
		this(id, xs, ys, energyIntegratedSensCoef, stdDevEnergyIntegratedSensCoef);
	}

	@Override
	public String getOverlayText() {
		// US symbols keep a dot as the decimal separator whatever the default locale; with six
		// decimals, 0.0123456 prints as 0.012346.
		DecimalFormat df = new DecimalFormat("0.000000", new DecimalFormatSymbols(Locale.US));
		StringBuilder sb = new StringBuilder();
		sb.append(id.toString());
		sb.append(" : ");
		sb.append(df.format(energyIntegratedSensCoef));
		// A NaN standard deviation means none is known, so the " +/- " part is left out; the ABBN
		// and TSUNAMI-1D producers both pass NaN.
		if (!Double.isNaN(stdDevEnergyIntegratedSensCoef)) {
			sb.append(" +/- ");
			sb.append(df.format(stdDevEnergyIntegratedSensCoef));
		}
		return sb.toString();
	}

	@Override
	public int getSeriesCount() {
		return 1;
	}

	@Override
	public Comparable getSeriesKey(int series) {
		return id;
	}

	@Override
	public int getItemCount(int series) {
		// This counts bounds rather than values, which works because ys was padded to the same
		// length.
		return xs.length;
	}

	@Override
	public Number getX(int series, int item) {
		if (series != 0) {
			throw new IllegalArgumentException("Unexpected series [" + series + "]");
		}
		return xs[item];
	}

	@Override
	public Number getY(int series, int item) {
		if (series != 0) {
			throw new IllegalArgumentException("Unexpected series [" + series + "]");
		}
		return ys[item];
	}

}
