/*
 * Identifies one SG33 sensitivity plot by its origin plus a parameter, isotope and column, with
 * the format fixed to SG33 through the base constructor. Equality, hashing and ordering all
 * dereference these three strings, so each must be non-null. Ordering uses the base comparison
 * first and only then compares parameter, isotope and column as strings, in that order.
 */
package org.brametro.dice.app.gui.theme.crit.sensitivity.sg33;

import org.brametro.dice.app.gui.theme.crit.plots.PlotOrigin;
import org.brametro.dice.app.gui.theme.crit.sensitivity.SensitivityPlotId;
import org.brametro.dice.domain.crit.sensitivity.EFormat;

/**
 * Specifies the sources of a sensitivity vector
 */
public class SG33SensitivityPlotId extends SensitivityPlotId {

    private final String parameter;

    private final String isotope;

    private final String column;

    public SG33SensitivityPlotId(PlotOrigin plotOrigin, String parameter, String isotope, String column) {
        super(plotOrigin, EFormat.SG33);
        this.parameter = parameter;
        this.isotope = isotope;
        this.column = column;
    }

    public String getParameter() {
        return parameter;
    }

    public String getIsotope() {
        return isotope;
    }

    public String getColumn() {
        return column;
    }

    @java.lang.Override
    public int hashCode() {
        // Weights 1, 7 and 37 make the same string in different fields usually hash differently.
        // plotOrigin is left out, which still agrees with equals because equal ids share all three
        // strings.
        return parameter.hashCode() + 7 * isotope.hashCode() + 37 * column.hashCode();
    }

    @java.lang.Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof SG33SensitivityPlotId)) {
            return false;
        }
        SG33SensitivityPlotId other = (SG33SensitivityPlotId) obj;
        // Ids with identical strings but different origins are unequal, yet they share a hash
        // code.
        if (!plotOrigin.equals(other.plotOrigin)) {
            return false;
        }
        return parameter.equals(other.parameter)
               && isotope.equals(other.isotope)
               && column.equals(other.column);
    }

    public int compareTo(SensitivityPlotId o) {
        int r = super.compareToImpl(o);
        if (r != 0) {
            return r;
        }
        // The cast requires o to be an SG33 id whenever the base comparison ties; any other type
        // reaching this line throws ClassCastException.
        SG33SensitivityPlotId other = (SG33SensitivityPlotId) o;

        r = parameter.compareTo(other.parameter);
        if (r != 0) {
            return r;
        }
        r = isotope.compareTo(other.isotope);
        if (r != 0) {
            return r;
        }
        r = column.compareTo(other.column);
        return r;
    }

    @java.lang.Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Produces the origin label, parameter, isotope and column separated by single spaces,
        // e.g. "label p i c".
        sb.append(plotOrigin.getLabel());
        sb.append(' ');
        sb.append(parameter);
        sb.append(' ');
        sb.append(isotope);
        sb.append(' ');
        sb.append(column);
        return sb.toString();
    }

    @java.lang.Override
    public String toMultiLineString() {
        StringBuilder sb = new StringBuilder();
        // Holds the same four parts as toString, one per line, with no trailing newline.
        sb.append(plotOrigin.getLabel());
        sb.append('\n');
        sb.append(parameter);
        sb.append('\n');
        sb.append(isotope);
        sb.append('\n');
        sb.append(column);
        return sb.toString();
    }
}
