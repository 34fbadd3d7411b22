/*
 * Identifies the spectra data behind a plot, which is either a user file carried by the PlotOrigin
 * or a calculation file named by a CritCalcFileId. The constructor fixes both fields and requires
 * a calc file id whenever the origin is not a user file, and the labelling methods rely on that.
 * Equality, hashing and ordering combine both fields, so paths can act as keys and can be sorted
 * among other PlotPath kinds.
 */
package org.brametro.dice.domain.crit.spectra;

import org.brametro.dice.domain.crit.CritCalcFileId;
import org.brametro.dice.app.gui.theme.crit.plots.PlotOrigin;
import org.brametro.sens.domain.PlotPath;

public class SpectraPlotPath
        implements PlotPath
{
    public static final long serialVersionUID = 4920538032656433989L;

    private final PlotOrigin plotOrigin;

    private final CritCalcFileId calcFileId;

    public SpectraPlotPath(PlotOrigin plotOrigin, CritCalcFileId calcFileId)
    {
        if (plotOrigin == null)
            throw new NullPointerException("plotOrigin is null");
        // A user-file origin may come without a calc file id, but any other origin must have one,
        // because toString and toMultiLineString dereference calcFileId on that branch.
        if (!plotOrigin.isUserFile() && calcFileId == null)
            throw new NullPointerException("calcFileId is null with plotOrigin.caseId given");
        this.plotOrigin = plotOrigin;
        this.calcFileId = calcFileId;
    }

    public PlotOrigin getPlotOrigin()
    {
        return plotOrigin;
    }

    public CritCalcFileId getCalcFileId()
    {
        return calcFileId;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        SpectraPlotPath other = (SpectraPlotPath) obj;
        if (!plotOrigin.equals(other.plotOrigin))
            return false;
        // calcFileId can be null only for user-file origins, so it is compared null-safely on both
        // sides.
        if (calcFileId == null)
        {
            if (other.calcFileId != null)
                return false;
        }
        else
            if (!calcFileId.equals(other.calcFileId))
                return false;
        return true;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + plotOrigin.hashCode();
        return prime * result + (calcFileId == null ? 0 : calcFileId.hashCode());
    }

    @Override
    public int compareTo(PlotPath o)
    {
        // Different PlotPath implementations are ordered by class name first, so the cast below is
        // reached only when both sides are SpectraPlotPath.
        int r = getClass().getName().compareTo(o.getClass().getName());
        if (r != 0)
            return r;
        SpectraPlotPath other = (SpectraPlotPath) o;
        r = plotOrigin.compareTo(other.plotOrigin);
        if (r != 0)
            return r;
        // A missing calc file id sorts before any present one, so at the same origin a path
        // without an id comes before a path with one.
        if (calcFileId == null)
            return other.calcFileId == null ? 0 : -1;
        if (other.calcFileId == null)
            return 1;
        return calcFileId.compareTo(other.calcFileId);
    }

    @Override
    public String toString()
    {
        // A user file is labelled by its origin, and a calculation file by case id, code name and
        // data library separated by spaces; toMultiLineString instead puts the case id on its own
        // line.
        if (plotOrigin.isUserFile())
            return plotOrigin.getLabel();
        StringBuilder sb = new StringBuilder();
        sb.append(calcFileId.getCaseId());
        sb.append(' ');
        sb.append(calcFileId.getCalcId().getCodeName().getDescr());
        sb.append(' ');
        sb.append(calcFileId.getCalcId().getDataLibrary().getDescr());
        return sb.toString();
    }

    public String toMultiLineString()
    {
        if (plotOrigin.isUserFile())
            return plotOrigin.getLabel();
        StringBuilder sb = new StringBuilder();
        sb.append(calcFileId.getCaseId());
        sb.append('\n');
        sb.append(calcFileId.getCalcId().getCodeName().getDescr());
        sb.append(' ');
        sb.append(calcFileId.getCalcId().getDataLibrary().getDescr());
        return sb.toString();
    }

}
