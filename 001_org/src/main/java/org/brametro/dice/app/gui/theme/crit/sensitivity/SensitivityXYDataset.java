package org.brametro.dice.app.gui.theme.crit.sensitivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.jfree.data.xy.AbstractIntervalXYDataset;
import org.brametro.dice.app.gui.theme.crit.plots.JFreeChartCornerOverlayTextProvider;

/**
 * Single-series step plot dataset; its overlay text shows the energy-integrated coefficient. The Y
 * interval of each point is its uncertainty band, or the value itself when the file gives none.
 */
public class SensitivityXYDataset extends AbstractIntervalXYDataset implements JFreeChartCornerOverlayTextProvider {
	private SensitivityPlotId id;
	private double[] xs;
	private double[] ys;
	private double[] yMins;
	private double[] yMaxs;
	private double energyIntegratedSensCoef;
	private double stdDevEnergyIntegratedSensCoef;

	public SensitivityXYDataset(SensitivityPlotId id, double[] xs, double[] ys, double energyIntegratedSensCoef, double stdDevEnergyIntegratedSensCoef) {
		this(id, xs, ys, ys, ys, energyIntegratedSensCoef, stdDevEnergyIntegratedSensCoef);
	}

	/**
	 * @param yMins lower bound of each group value, as many as ys
	 * @param yMaxs upper bound of each group value, as many as ys
	 */
	public SensitivityXYDataset(SensitivityPlotId id, double[] xs, double[] ys, double[] yMins, double[] yMaxs,
			double energyIntegratedSensCoef, double stdDevEnergyIntegratedSensCoef) {
		// xs holds group bounds, one more than the group values, e.g. 3 groups give 4 bounds. ys
		// must not be empty, since its last value is read below.
		assert xs.length == ys.length + 1;
		assert yMins.length == ys.length && yMaxs.length == ys.length;

		this.id = id;
		this.xs = xs;
		// repeat the last value so that the step plot covers the upper bound
		this.ys = repeatLast(ys);
		this.yMins = repeatLast(yMins);
		this.yMaxs = repeatLast(yMaxs);
		this.energyIntegratedSensCoef = energyIntegratedSensCoef;
		this.stdDevEnergyIntegratedSensCoef = stdDevEnergyIntegratedSensCoef;
	}

	private static double[] repeatLast(double[] values) {
		double[] result = new double[values.length + 1];
		System.arraycopy(values, 0, result, 0, values.length);
		result[values.length] = values[values.length - 1];
		return result;
	}

	@Override
	public String getOverlayText() {
		// Locale.US keeps a dot as decimal separator whatever the default locale, e.g. 0.012345.
		DecimalFormat df = new DecimalFormat("0.000000", new DecimalFormatSymbols(Locale.US));
		StringBuilder sb = new StringBuilder();
		sb.append(id.toString());
		sb.append(" : ");
		sb.append(df.format(energyIntegratedSensCoef));
		// NaN means no standard deviation is known, so the " +/- " part is left out.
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
		// One point per bound; the repeated last y lets the step reach the final bound.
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

	@Override
	public Number getStartX(int series, int item) {
		return getX(series, item);
	}

	@Override
	public Number getEndX(int series, int item) {
		return getX(series, item);
	}

	@Override
	public Number getStartY(int series, int item) {
		if (series != 0) {
			throw new IllegalArgumentException("Unexpected series [" + series + "]");
		}
		return yMins[item];
	}

	@Override
	public Number getEndY(int series, int item) {
		if (series != 0) {
			throw new IllegalArgumentException("Unexpected series [" + series + "]");
		}
		return yMaxs[item];
	}

}
