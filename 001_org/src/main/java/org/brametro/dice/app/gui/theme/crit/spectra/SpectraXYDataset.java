package org.brametro.dice.app.gui.theme.crit.spectra;

import org.jfree.data.xy.AbstractXYDataset;

/**
 * Single-series dataset with one point per energy bound.
 */
public class SpectraXYDataset extends AbstractXYDataset {
    private SpectraPlotId id;
    /**
     * Energy group bounds.
     */
    private double[] xs;
    /**
     * Values per energy group, the last one repeated so that there is one value per bound.
     */
    private double[] ys;

    public SpectraXYDataset(SpectraPlotId id, double[] xs, double[] ys) {
        assert xs.length == ys.length + 1;

        this.id = id;
        this.xs = xs;
        // The last bin value is duplicated to y(N)
        this.ys = new double[ys.length + 1];
        System.arraycopy(ys, 0, this.ys, 0, ys.length);
        // Example: ys {3, 5} with three bounds becomes {3, 5, 5}, so item i pairs xs[i] with a
        // value. An empty ys throws ArrayIndexOutOfBoundsException here.
        this.ys[ys.length] = ys[ys.length - 1];
        // Non-positive values are replaced by NaN so they are not plotted
        for (int i = 0; i < this.ys.length; i++) {
            if (this.ys[i] <= 0) {
                this.ys[i] = Double.NaN;
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.jfree.data.xy.XYDataset#getSeriesCount()
     */
    @Override
    public int getSeriesCount() {
        return 1;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.jfree.data.xy.XYDataset#getSeriesKey(int)
     */
    @Override
    public Comparable getSeriesKey(int series) {
        // The plot Id is the series key, so series identity follows SpectraPlotId equality.
        return id;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.jfree.data.xy.XYDataset#getItemCount(int)
     */
    @Override
    public int getItemCount(int series) {
        return xs.length;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.jfree.data.xy.XYDataset#getX(int, int)
     */
    @Override
    public Number getX(int series, int item) {
        // Only series 0 exists, so any other index is rejected.
        if (series != 0) {
            throw new IllegalArgumentException("Unexpected series [" + series + "]");
        }
        return xs[item];
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.jfree.data.xy.XYDataset#getY(int, int)
     */
    @Override
    public Number getY(int series, int item) {
        if (series != 0) {
            throw new IllegalArgumentException("Unexpected series [" + series + "]");
        }
        return ys[item];
    }

}
