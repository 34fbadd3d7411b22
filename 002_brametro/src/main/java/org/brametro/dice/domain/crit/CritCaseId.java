package org.brametro.dice.domain.crit;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.brametro.tools.StringToolbox;
import org.brametro.tools.pool.InternPool;

public class CritCaseId implements Comparable<CritCaseId>, Serializable {

    /**
     * Serialized form is checked against this value, so it stays fixed while the field layout
     * stays compatible.
     */
    public static final long serialVersionUID = 4920538032656433989L;

    /**
     * Orders cases alphabetically by their <code>toString()</code> value.
     *
     */
    public static final class AlphabeticalOrder implements Comparator<CritCaseId>, Serializable {

        public static final long serialVersionUID = 4920538032656433989L;

        public static final AlphabeticalOrder INSTANCE = new AlphabeticalOrder();

        private AlphabeticalOrder() {
        }

        @Override
        public int compare(final CritCaseId o1, final CritCaseId o2) {
            String s1 = o1.toString();
            String s2 = o2.toString();
            return s1.compareTo(s2);
        }
    }

    /**
     * This orders the cases like in the handbook.
     *
     */
    public static final class HandbookOrder implements Comparator<CritCaseId>, Serializable {

        public static final long serialVersionUID = 4920538032656433989L;

        public static final HandbookOrder INSTANCE = new HandbookOrder();

        private HandbookOrder() {
        }

        @Override
        public int compare(final CritCaseId o1, final CritCaseId o2) {
            return o1.compareTo(o2);
        }
    }

    /**
     * The evaluation part may contain hyphens and is greedy, so the number is the last
     * hyphen-separated group: "AB-CD-012" gives "AB-CD" and "012".
     */
    private static Pattern patFullCode = Pattern.compile("([A-Za-z0-9\\-]+)\\-([0-9]{3})");

    /**
     * Accepts one to three digits, so every full-form string also matches this one; "AB-7" gives
     * "AB" and 7.
     */
    private static Pattern patShortCode = Pattern.compile("([A-Za-z0-9\\-]+)\\-([0-9]{1,3})");

    private final CritEvalId evalId;

    private final int number;

    private static InternPool<CritCaseId> internPool = new InternPool<CritCaseId>();

    /**
     * Private, so instances come only from create, valueOf or deserialization, all of which pass
     * through internPool.
     */
    private CritCaseId(final CritEvalId evalId, final int number) {
        this.evalId = evalId;
        this.number = number;
    }

    public static CritCaseId create(final CritEvalId evalId, final int number) {
        CritCaseId r = new CritCaseId(evalId, number);
        return internPool.intern(r);
    }

    /**
     * Deserialized ids go through the same pool as created ones.
     */
    protected Object readResolve() throws ObjectStreamException {
        return internPool.intern(this);
    }

    public CritEvalId getEvalId() {
        return this.evalId;
    }

    public int getNumber() {
        return this.number;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }

        if (o instanceof CritCaseId == false) {
            return false;
        }

        CritCaseId other = (CritCaseId) o;

        return (this.number == other.number) && this.evalId.equals(other.evalId);

    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal ids hash alike.
        return this.evalId.hashCode() + 27 * this.number;
    }

    /**
     * Compare two CritCaseId with the same order as in handbook
     */
    @Override
    public int compareTo(final CritCaseId o) {
        int r = this.evalId.compareTo(o.evalId);
        if (r != 0) {
            return r;
        }
        // Explicit comparison instead of subtraction, which could overflow for numbers far apart
        // since create accepts any int.
        if (this.number < o.number) {
            return -1;
        }
        if (this.number > o.number) {
            return 1;
        }
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.evalId);
        sb.append('-');
        // valueOf(toString()) round-trips only if the number prints as exactly three digits, as
        // patFullCode requires.
        sb.append(StringToolbox.rightJustisfy(this.number, 3, '0'));
        return sb.toString();
    }

    /**
     * return true if the given string is a well formated case ID
     *
     * @param str
     *            a string to test
     * @param allowShortNotation
     *            if true, the short notation is also accepted: the evaluation ID in its short form and a case number
     *            of one to three digits
     * @return false if not a valid ID
     */
    public static boolean isValidCaseId(final String str, final boolean allowShortNotation) {
        if (str == null) {
            return false;
        }
        // Because the full form also matches the short pattern, with allowShortNotation the
        // evaluation part is judged only by the short-form rule.
        if (allowShortNotation) {
            Matcher matShortCode = patShortCode.matcher(str);
            if (matShortCode.matches()) {
                return CritEvalId.isValidEvalId(matShortCode.group(1), true);
            }
        }
        Matcher matFullCode = patFullCode.matcher(str);
        if (matFullCode.matches()) {
            return CritEvalId.isValidEvalId(matFullCode.group(1), false);
        }
        return false;
    }

    public static CritCaseId valueOf(final String str) {
        return valueOf(str, false);
    }

    /**
     * Create a critEval CaseId. If allowShortNotation is <code>false</code>, then the input can only be like
     * <i>CCCC-nnn</i> where <i>CCCC</i> is the evaluation ID and nnn from 000 to 999 is the number of this case. If
     * allowShortNotation is <code>true</code>, the evaluation ID may also be in its short form and the case number
     * may have one to three digits
     *
     * @param str
     *            input string to parse
     * @param allowShortNotation
     *            if <code>true</code>, the short notation is accepted
     * @return then return a CritCaseId instance
     */
    public static CritCaseId valueOf(final String str, final boolean allowShortNotation) {
        if (str == null) {
            throw new IllegalArgumentException("Illegal case ID : null");
        }
        if (allowShortNotation) {
            Matcher matShortCode = patShortCode.matcher(str);
            if (matShortCode.matches()) {
                CritEvalId eval = CritEvalId.valueOf(matShortCode.group(1), true);
                // At most three digits, so no overflow; "AB-7" and "AB-007" give the same number
                // 7.
                int num = Integer.parseInt(matShortCode.group(2));
                CritCaseId r = new CritCaseId(eval, num);
                return internPool.intern(r);
            }
        }
        Matcher matFullCode = patFullCode.matcher(str);
        if (matFullCode.matches()) {
            if (matFullCode.group().equals(str) == false) {
                throw new IllegalStateException(String.format("Expected %s, but was %s", str, matFullCode.group()));
            }
            CritEvalId eval = CritEvalId.valueOf(matFullCode.group(1), false);
            int num = Integer.parseInt(matFullCode.group(2));
            CritCaseId r = new CritCaseId(eval, num);
            return internPool.intern(r);
        }
        throw new IllegalArgumentException("Illegal case ID : [" + str + "]");
    }

    /**
     * Get the string representation of this id, using the short form of the evaluation ID.
     *
     * @return the short string representation of this case ID
     */
    public String toShortString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.evalId.toShortString());
        sb.append('-');
        sb.append(StringToolbox.rightJustisfy(this.number, 3, '0'));
        return sb.toString();
    }

}
