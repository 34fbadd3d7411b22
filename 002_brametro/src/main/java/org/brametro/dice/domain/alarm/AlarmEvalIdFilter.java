/*
 * Filters searches on the four parts of an AlarmEvalId, where a null part means 'any'.
 * getFilterString turns the filter into a pattern with '%' wildcards in the style of SQL LIKE.
 * encode and decode convert it to and from a list of key=value pairs joined by '!', and toString
 * gives a readable summary. equals and hashCode count two filters as equal when each part is equal
 * or null on both sides, so a filter compares equal to itself after an encode and decode round
 * trip.
 */
package org.brametro.dice.domain.alarm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.brametro.tools.StringToolbox;

public class AlarmEvalIdFilter implements Serializable
{
    public static final long serialVersionUID = 4920538032656433989L;

    /**
     * decode splits only on this separator, so text produced by encode(String) with a different
     * separator does not decode.
     */
    private static final String SEPARATOR = "!";

    private AlarmEvalId.Source source;
    private AlarmEvalId.ShieldMaterial shieldMaterial;
    private AlarmEvalId.ExperimentType experimentType;
    private Integer numericId;

    @Override
    public boolean equals(final Object o)
    {
        if (o == this) return true;
        if (!(o instanceof AlarmEvalIdFilter)) return false;

        final AlarmEvalIdFilter other = (AlarmEvalIdFilter) o;
        return
                (this.source == null ? other.source == null : this.source.equals(other.source)) &&
                (this.shieldMaterial == null ? other.shieldMaterial == null : this.shieldMaterial.equals(other.shieldMaterial)) &&
                (this.experimentType == null ? other.experimentType == null : this.experimentType.equals(other.experimentType)) &&
                (this.numericId == null ? other.numericId == null : this.numericId.equals(other.numericId))
        ;
    }

    @Override
    public int hashCode()
    {
        // Each non-null part adds 7 times its hash to the seed 17, so an empty filter hashes to
        // 17.
        int result = 17;
        result += 7 * (source != null ? source.hashCode() : 0);
        result += 7 * (shieldMaterial != null ? shieldMaterial.hashCode() : 0);
        result += 7 * (experimentType != null ? experimentType.hashCode() : 0);
        result += 7 * (numericId != null ? numericId.hashCode() : 0);

        return result;
    }

    public AlarmEvalId.ShieldMaterial getShieldMaterial()
    {
        return shieldMaterial;
    }

    public void setShieldMaterial(final AlarmEvalId.ShieldMaterial shieldMaterial)
    {
        this.shieldMaterial = shieldMaterial;
    }

    public Integer getNumericId()
    {
        return numericId;
    }

    public void setNumericId(final Integer numericId)
    {
        this.numericId = numericId;
    }

    public AlarmEvalId.ExperimentType getExperimentType()
    {
        return experimentType;
    }

    public void setExperimentType(final AlarmEvalId.ExperimentType experimentType)
    {
        this.experimentType = experimentType;
    }

    public AlarmEvalId.Source getSource()
    {
        return source;
    }

    public void setSource(final AlarmEvalId.Source source)
    {
        this.source = source;
    }

    private boolean isEmpty()
    {
        return source == null && shieldMaterial == null && experimentType == null && numericId == null;
    }

    public String getFilterString()
    {
        final StringBuilder sb = new StringBuilder();

        // Null parts become '%'. For example, source CF and numericId 5, with the rest null, give
        // 'ALARM-CF-%-%-' followed by the padded 5. An empty filter gives 'ALARM-%-%-%-%'.
        if (isEmpty()) return "ALARM-%-%-%-%";

        sb.append("ALARM-");
        sb.append(source != null ? source.getSQLId() : "%");
        sb.append('-');
        sb.append(shieldMaterial != null ? shieldMaterial.getSQLId() : "%");
        sb.append('-');
        sb.append(experimentType != null ? experimentType.getSQLId() : "%");
        sb.append('-');
        if (numericId != null) sb.append(StringToolbox.rightJustisfy(numericId.toString(), 3, '0'));
        else sb.append('%');

        return sb.toString();
    }

    public static AlarmEvalIdFilter decode(final String cookie)
    {
        final AlarmEvalIdFilter result = new AlarmEvalIdFilter();

        // Tokens are trimmed, so spaces around '!' and '=' are tolerated. StringTokenizer skips
        // empty segments, so an empty cookie yields an empty filter.
        final StringTokenizer st = new StringTokenizer(cookie, SEPARATOR);
        while (st.hasMoreTokens())
        {
            final String token = st.nextToken().trim();

            final int iEqual = token.indexOf('=');
            // indexOf finds the first '='. A position below 1 or at the last character means there
            // is no key or no value, so '=CF' and 'source=' both throw.
            if (iEqual < 1 || iEqual >= token.length() - 1)
            {
                throw new IllegalArgumentException("Can't find '=' in [" + token + "]");
            }

            final String keyStr = token.substring(0, iEqual).trim();
            final String valueStr = token.substring(iEqual + 1).trim();

            if ("source".equals(keyStr))
            {
                // Enum.valueOf is case-sensitive, so 'source=cf' throws while 'source=CF' works. A
                // later duplicate key overwrites an earlier one.
                result.setSource(AlarmEvalId.Source.valueOf(valueStr));
            }
            else if ("shieldMaterial".equals(keyStr))
            {
                result.setShieldMaterial(AlarmEvalId.ShieldMaterial.valueOf(valueStr));
            }
            else if ("experimentType".equals(keyStr))
            {
                result.setExperimentType(AlarmEvalId.ExperimentType.valueOf(valueStr));
            }
            else if ("numericId".equals(keyStr))
            {
                // Integer.valueOf throws NumberFormatException for non-numeric text.
                result.setNumericId(Integer.valueOf(valueStr));
            }
            else throw new IllegalArgumentException("Unexpected token [" + token + "]");
        }

        return result;
    }

    public String encode()
    {
        return encode(SEPARATOR);
    }

    /**
     * Writes each non-null part as key=value followed by the separator, in a fixed order, for
     * example 'source=CF!numericId=5'. Enum parts render by name, which decode reads back with
     * valueOf.
     */
    public String encode(final String separator)
    {
        final StringBuilder sb = new StringBuilder();

        if (source != null)
        {
            sb.append("source=").append(source).append(separator);
        }

        if (shieldMaterial != null)
        {
            sb.append("shieldMaterial=").append(shieldMaterial).append(separator);
        }

        if (experimentType != null)
        {
            sb.append("experimentType=").append(experimentType).append(separator);
        }

        if (numericId != null)
        {
            sb.append("numericId=").append(numericId).append(separator);
        }

        // Drop the trailing separator
        if (sb.length() > 0) sb.setLength(sb.length() - String.valueOf(separator).length());

        // An empty filter encodes to the empty string, which decode turns back into an empty
        // filter.
        return sb.toString();
    }

    @Override
    public String toString()
    {
        // Unlike getFilterString, the empty case is reported as 'Filter=empty'. Otherwise only the
        // parts that are set are listed, joined by StringToolbox.join with ', '.
        if (isEmpty()) return "Filter=empty";

        final List<String> tokens = new ArrayList<String>();

        if (source != null)
        {
            tokens.add("source=" + source.getSQLId());
        }

        if (shieldMaterial != null)
        {
            tokens.add("shieldMaterial=" + shieldMaterial.getSQLId());
        }

        if (experimentType != null)
        {
            tokens.add("experimentType=" + experimentType.getSQLId());
        }

        if (numericId != null)
        {
            tokens.add("numericId=" + numericId);
        }

        return "Filter=" + StringToolbox.join(", ", tokens);
    }
}
