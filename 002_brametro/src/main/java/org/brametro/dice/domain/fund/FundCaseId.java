/*
 * Identifies a case by an evaluation id plus a case number, written as the evaluation id, a dash
 * and the number. Instances are immutable, and create, valueOf and deserialization through
 * readResolve each pass the new object through a shared InternPool. Parsing splits at the last
 * dash because the evaluation id itself contains dashes, and isValidCaseId checks the same shape
 * without throwing.
 */
package org.brametro.dice.domain.fund;

import java.io.ObjectStreamException;
import java.io.Serializable;

import org.brametro.tools.StringToolbox;
import org.brametro.tools.pool.InternPool;

/**
 * Unique identifier for the case.
 */
public class FundCaseId implements Comparable<FundCaseId>, Serializable
{
    public static final long serialVersionUID = 4920538032656433989L;

    private final FundEvalId evalId;

    private final int number;

    private static InternPool<FundCaseId> internPool = new InternPool<FundCaseId>();

    private FundCaseId(FundEvalId evalId, int number)
    {
        this.evalId = evalId;
        this.number = number;
    }

    public static FundCaseId create(FundEvalId evalId, int number)
    {
        FundCaseId r = new FundCaseId(evalId, number);
        return internPool.intern(r);
    }

    /**
     * Deserialization goes through the same pool as create, so ids read back are handled like
     * freshly created ones.
     */
    protected Object readResolve() throws ObjectStreamException
    {
        return internPool.intern(this);
    }

    /**
     * Gets ID of the evaluation that defines case parameters (detectors,
     * specification etc).
     */
    public FundEvalId getEvalId()
    {
        return evalId;
    }

    public int getNumber()
    {
        return number;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == this)
            return true;
        if (!(o instanceof FundCaseId))
            return false;
        FundCaseId other = (FundCaseId) o;
        return number == other.number && evalId.equals(other.evalId);
    }

    @Override
    public int hashCode()
    {
        // Consistent with equals: both fields feed the hash, with the number weighted by 27.
        return evalId.hashCode() + 27 * number;
    }

    @Override
    public int compareTo(FundCaseId o)
    {
        int r = evalId.compareTo(o.evalId);
        if (r != 0)
            return r;
        if (number < o.number)
            return -1;
        if (number > o.number)
            return 1;
        return 0;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(evalId);
        sb.append('-');
        sb.append(StringToolbox.rightJustisfy(number, 3, '0'));
        return sb.toString();
    }


    /**
     * Returns false instead of throwing. For "FUND-NIST-DT-U235-FISS-001-012", the last dash
     * splits off "012", which must parse to a value from 1 to 999, and the rest must pass
     * FundEvalId.isValidEvalId. A dash at position 0 or at the end fails at once.
     */
    public static boolean isValidCaseId(String str)
    {
        int iLastDash = str.lastIndexOf('-');
        if (iLastDash < 1 || iLastDash >= str.length() - 1)
            return false;
        if (!FundEvalId.isValidEvalId(str.substring(0, iLastDash)))
            return false;
        try
        {
            int number = Integer.parseInt(str.substring(iLastDash + 1));
            if (number < 1 || number > 999)
                return false;
        }
        catch (NumberFormatException e)
        {
            return false;
        }
        return true;
    }

    /**
     * Throws IllegalArgumentException when the separator is missing, when the number cannot be
     * parsed, or when FundEvalId.valueOf rejects the evaluation part.
     */
    public static FundCaseId valueOf(String caseIdStr)
    {
        int iLastDash = caseIdStr.lastIndexOf('-');
        if (iLastDash < 1 || iLastDash >= caseIdStr.length() - 1)
            throw new IllegalArgumentException("No '-' separator in [" + caseIdStr + "]");
        FundEvalId evalId = FundEvalId.valueOf(caseIdStr.substring(0, iLastDash));
        int number;
        try
        {
            number = Integer.parseInt(caseIdStr.substring(iLastDash + 1));
        }
        catch (NumberFormatException e)
        {
            throw new IllegalArgumentException("Cannot parse case id in [" + caseIdStr + "]", e);
        }
        FundCaseId r = new FundCaseId(evalId, number);
        return internPool.intern(r);
    }


    public String toShortString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(evalId.toShortString());
        sb.append('-');
        sb.append(StringToolbox.rightJustisfy(number, 3, '0'));
        return sb.toString();
    }


}
