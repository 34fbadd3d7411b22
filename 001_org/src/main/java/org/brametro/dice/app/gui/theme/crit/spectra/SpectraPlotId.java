/*
 * Keys a spectra curve by its plot origin and the kind of spectra data, and serves as hash key,
 * sort key and label source. Equality, hashing and ordering all use exactly these two fields. Ids
 * built separately from the same pair therefore match, as when the selection tree creates a new id
 * on each checkbox click.
 */
package org.brametro.dice.app.gui.theme.crit.spectra;

import org.brametro.dice.app.gui.theme.crit.plots.PlotId;
import org.brametro.dice.app.gui.theme.crit.plots.PlotOrigin;
import org.brametro.dice.domain.crit.spectra.SpectraFile;

/**
 * The plot Id of a spectra plot. It is made of the plot origin and the spectra data to be plotted.
 * <p>
 * Notice there is no reference to the plot format inside the Id.
 */
public class SpectraPlotId extends PlotId implements Comparable<SpectraPlotId> {
 /**
  * Both fields must be non-null, since every comparison and text method dereferences them.
  */
 final private PlotOrigin plotOrigin;
    final private SpectraFile.eSpectraData spectraData;

    public SpectraPlotId(PlotOrigin plotOrigin, SpectraFile.eSpectraData spectraData) {
        this.plotOrigin = plotOrigin;
        this.spectraData = spectraData;
    }

    public PlotOrigin getPlotOrigin() {
        return plotOrigin;
    }

    public SpectraFile.eSpectraData getSpectraData() {
        return spectraData;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + plotOrigin.hashCode();
        result = prime * result + spectraData.hashCode();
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
        // Any subclass instance passes this check and is then compared on the two fields alone.
        if (!(obj instanceof SpectraPlotId)) {
            return false;
        }
        SpectraPlotId other = (SpectraPlotId) obj;
        if (!plotOrigin.equals(other.plotOrigin)) {
            return false;
        }
        if (!spectraData.equals(other.spectraData)) {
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
    public int compareTo(SpectraPlotId o) {
        // Sorts by origin first, then by the declaration order of the spectra data enum.
        int r = plotOrigin.compareTo(o.plotOrigin);
        if (r != 0) {
            return r;
        }
        return spectraData.compareTo(o.spectraData);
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
        sb.append(" ");
        sb.append(spectraData);
        return sb.toString();
    }

    @Override
    public String toMultiLineString() {
        StringBuilder sb = new StringBuilder();
        sb.append(plotOrigin.getLabel());
        sb.append('\n');
        sb.append(spectraData);
        return sb.toString();
    }

}
