/*
 * Identifies an alarm case as an AlarmEvalId plus a case number, written as the eval id, a dash
 * and the number passed through StringToolbox.rightJustisfy with width 3 and fill '0'. Instances
 * come from create, valueOf or deserialization. Each of these routes hands the new object to a
 * shared static InternPool and returns whatever the pool gives back, and the private constructor
 * leaves no other route. equals, hashCode and compareTo all use both fields, ordering by eval id
 * first and then by number. isValidCaseId checks a string without building anything, while valueOf
 * parses it or throws.
 */
package org.brametro.dice.domain.alarm;

import java.io.ObjectStreamException;
import java.io.Serializable;

import org.brametro.tools.StringToolbox;
import org.brametro.tools.pool.InternPool;

public class AlarmCaseId implements Comparable<AlarmCaseId>, Serializable
{
    public static final long serialVersionUID = 4920538032656433989L;

    private final AlarmEvalId evalId;
    private final int number;

    private static InternPool<AlarmCaseId> internPool = new InternPool<>();

    private AlarmCaseId(final AlarmEvalId evalId, final int number)
    {
        this.evalId = evalId;
        this.number = number;
    }

    public static AlarmCaseId create(final AlarmEvalId evalId, final int number)
    {
        // The candidate is built first and the pool's result is returned, so callers must not
        // assume the returned object is the one just constructed.
        final AlarmCaseId candidate = new AlarmCaseId(evalId, number);
        return internPool.intern(candidate);
    }

    // Keeps deserialized instances canonical
    protected Object readResolve() throws ObjectStreamException
    {
        return internPool.intern(this);
    }

    public AlarmEvalId getEvalId()
    {
        return evalId;
    }

    public int getNumber()
    {
        return number;
    }

    @Override
    public boolean equals(final Object o)
    {
        if (o == this) return true;
        if (!(o instanceof AlarmCaseId)) return false;

        final AlarmCaseId other = (AlarmCaseId) o;

        return (this.number == other.number && this.evalId.equals(other.evalId));
    }

    @Override
    public int hashCode()
    {
        return evalId.hashCode() + 27 * number;
    }

    @Override
    public int compareTo(final AlarmCaseId o)
    {
        // Eval id order decides first, and the number only breaks ties. The number is compared
        // with < and >, so that branch yields exactly -1, 0 or +1.
        int r = evalId.compareTo(o.evalId);
        if (r != 0) return r;

        if (number < o.number) return -1;
        if (number > o.number) return +1;
        return 0;
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder();
        sb.append(evalId);
        sb.append('-');
        sb.append(StringToolbox.rightJustisfy(number, 3, '0'));
        return sb.toString();
    }

    public static boolean isValidCaseId(final String caseIdStr)
    {
        // The last dash splits off the case number, because the eval id part contains dashes
        // itself. For 'ALARM-CF-PB-SHIELD-012-003', the eval id is 'ALARM-CF-PB-SHIELD-012' and
        // the number is 3. A position below 1 means there is no dash (-1) or only a leading one
        // (0), and a dash as the last character leaves no number; each of these gives false.
        final int iLastDash = caseIdStr.lastIndexOf('-');
        if (iLastDash < 1 || iLastDash >= caseIdStr.length() - 1) return false;

        if (!AlarmEvalId.isValidEvalId(caseIdStr.substring(0, iLastDash))) return false;

        try
        {
            final int number = Integer.parseInt(caseIdStr.substring(iLastDash + 1));
            // Only 1 to 999 pass, so a suffix of '000' parses to 0 and is rejected. Text that is
            // not an integer lands in the catch and also gives false.
            if (number < 1 || number > 999) return false;
            return true;
        }
        catch (final NumberFormatException e)
        {
            return false;
        }
    }

    public static AlarmCaseId valueOf(final String caseIdStr)
    {
        // Uses the same split as isValidCaseId, but a fault throws IllegalArgumentException
        // instead of returning false. A bad eval id part fails inside AlarmEvalId.valueOf.
        final int iLastDash = caseIdStr.lastIndexOf('-');
        if (iLastDash < 1 || iLastDash >= caseIdStr.length() - 1)
        {
            throw new IllegalArgumentException("No '-' separator in [" + caseIdStr + "]");
        }

        final AlarmEvalId evalId = AlarmEvalId.valueOf(caseIdStr.substring(0, iLastDash));

        final int number;
        try
        {
            number = Integer.parseInt(caseIdStr.substring(iLastDash + 1));
        }
        catch (final NumberFormatException e)
        {
            // The parse failure is wrapped with the whole input in the message and kept as the
            // cause.
            throw new IllegalArgumentException("Cannot parse case id in [" + caseIdStr + "]", e);
        }

        final AlarmCaseId candidate = new AlarmCaseId(evalId, number);
        return internPool.intern(candidate);
    }

    /**
     * Uses the same layout as toString, but with AlarmEvalId.toShortString for the eval id part.
     */
    public String toShortString()
    {
        final StringBuilder sb = new StringBuilder();
        sb.append(evalId.toShortString());
        sb.append('-');
        sb.append(StringToolbox.rightJustisfy(number, 3, '0'));
        return sb.toString();
    }
}
