/*
 * Models an evaluation identifier as an optional sub-critical flag, a fissile material, a physical
 * form, a spectrum and a number. Three nested enums supply the parts, and each constant carries a
 * long code, a short code and a description. Text comes in through valueOf, which matches the
 * upper-cased input against two regexes built from the enum constants and their short codes. Text
 * goes out through toString or toShortString. create, valueOf and deserialization via readResolve
 * all pass each new object through one static intern pool. Two comparators order IDs either by
 * compareTo, field by field, or by the text of toString.
 */
package org.brametro.dice.domain.crit;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.brametro.dice.domain.Renderable;
import org.brametro.tools.StringToolbox;
import org.brametro.tools.pool.InternPool;

/**
 * Evaluation ID
 */
public class CritEvalId implements Comparable<CritEvalId>, Renderable, Serializable {

    public static final long serialVersionUID = 4920538032656433989L;

    /**
     * The first part of an evalutation ID.
     */
    public static enum FissileMaterial implements Renderable {
        PU ("PU", "P", "Plutonium"),
        HEU("HEU","H", "Highly Enriched Uranium"),
        IEU("IEU","I", "Intermediate Enriched Uranium"),
        LEU("LEU","L", "Low Enriched Uranium"),
        U233("U233", "U", "Uranium-233"),
        MIX("MIX", "M", "Mixed Plutonium - Uranium"),
        SPEC("SPEC", "S", "Special Isotope");

        private final String code;
        private final String shortCode;
        private final String descr;

        private FissileMaterial(String code, String shortCode, String descr) {
            this.code = code;
            this.shortCode = shortCode;
            this.descr = descr;
        }

        /**
         * Returns the long code, which is the same text that appears as this part of a full ID.
         */
        public Object getSQLId() {
            return code;
        }

        public String getCode() {
            return code;
        }

        public String getShortCode() {
            return shortCode;
        }

        public String getDescr() {
            return descr;
        }

        /**
         * Collects the short codes in declaration order; patShortCode joins this array into a
         * regex alternation.
         */
        public static String[] shortValues() {
            String[] result = new String[FissileMaterial.values().length];
            for (int i=0; i<result.length; i++) {
                result[i] = FissileMaterial.values()[i].shortCode;
            }
            return result;
        }

        /**
         * Compares short codes ignoring case, so "h" gives HEU. Unknown text throws
         * IllegalArgumentException instead of returning null.
         */
        public static FissileMaterial shortValueOf(String text) {
            for (FissileMaterial e : FissileMaterial.values()) {
                if (e.shortCode.equalsIgnoreCase(text)) {
                    return e;
                }
            }
            throw new IllegalArgumentException("No FissileMaterial [" + text + "]");
        }

        /**
         * Checks the long code, not the short one, ignoring case, so "heu" is valid while "H" is
         * not.
         */
        public static boolean isValid(String text) {
            for (FissileMaterial e : FissileMaterial.values()) {
                if (e.code.equalsIgnoreCase(text)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Returns two parallel rows of equal length: row 0 holds each constant, and row 1 holds,
         * at the same index, a LIKE pattern with % wildcards for IDs containing that code. For PU
         * the pattern is "%PU-%". It has no leading dash, so the code may start the ID or follow
         * "SUB-".
         */
        public static Object[][] getContainsCriteria() {
            Object[][] result = new Object[2][];
            result[0] = new FissileMaterial[values().length];
            result[1] = new String[values().length];
            int i=0;
            for (FissileMaterial fissileMaterial : values()) {
                result[0][i] = fissileMaterial;
                result[1][i] = "%" + fissileMaterial.code + "-%";
                i++;
            }
            return result;
        }
    }

    /**
     * The second part of an evaluation ID.
     */
    public static enum PhysicalForm implements Renderable {
        MET ("MET", "M", "Metal"),
        SOL ("SOL", "S", "Solution"),
        COMP("COMP","C", "Compound"),
        /**
         * MISC is the only part with a two-letter short code. In short notation the regex may take
         * "M" as MET and then backtrack to "MC" when the next letter is not a spectrum code, so
         * "HMCT1" parses as HEU, MISC, THERM, number 1.
         */
        MISC("MISC","MC","Miscellaneous");

        private final String code;
        private final String shortCode;
        private final String descr;

        private PhysicalForm(String code, String shortCode, String descr) {
            this.code = code;
            this.shortCode = shortCode;
            this.descr = descr;
        }

        public Object getSQLId() {
            return code;
        }

        public String getCode() {
            return code;
        }

        public String getShortCode() {
            return shortCode;
        }

        public String getDescr() {
            return descr;
        }

        public static String[] shortValues() {
            String[] result = new String[PhysicalForm.values().length];
            for (int i=0; i<result.length; i++) {
                result[i] = PhysicalForm.values()[i].shortCode;
            }
            return result;
        }

        public static PhysicalForm shortValueOf(String text) {
            for (PhysicalForm e : PhysicalForm.values()) {
                if (e.shortCode.equalsIgnoreCase(text)) {
                    return e;
                }
            }
            throw new IllegalArgumentException("No PhysicalForm [" + text + "]");
        }

        public static boolean isValid(String text) {
            for (PhysicalForm e : PhysicalForm.values()) {
                if (e.code.equalsIgnoreCase(text)) {
                    return true;
                }
            }
            return false;
        }

        public static Object[][] getContainsCriteria() {
            Object[][] result = new Object[2][];
            result[0] = new PhysicalForm[values().length];
            result[1] = new String[values().length];
            int i=0;
            for (PhysicalForm physicalForm : values()) {
                result[0][i] = physicalForm;
                // The pattern has a dash on both sides, e.g. "%-SOL-%", matching the form where it
                // sits between the material and the spectrum.
                result[1][i] = "%-" + physicalForm.code + "-%";
                i++;
            }
            return result;
        }
    }

    /**
     * The third part of an evaluation ID.
     */
    public static enum Spectrum implements Renderable {
        FAST  ("FAST",  "F", "Fast"),
        INTER ("INTER", "I", "Intermediate-Energy"),
        THERM ("THERM", "T", "Thermal"),
        MIXED ("MIXED", "M", "Mixed");

        private final String code;
        private final String shortCode;
        private final String descr;

        private Spectrum(String code, String shortCode, String descr) {
            this.code = code;
            this.shortCode = shortCode;
            this.descr = descr;
        }

        public String getCode() {
            return code;
        }

        public Object getSQLId() {
            return code;
        }

        public String getShortCode() {
            return shortCode;
        }

        public String getDescr() {
            return descr;
        }

        public static String[] shortValues() {
            String[] result = new String[Spectrum.values().length];
            for (int i=0; i<result.length; i++) {
                result[i] = Spectrum.values()[i].shortCode;
            }
            return result;
        }

        public static Spectrum shortValueOf(String text) {
            for (Spectrum e : Spectrum.values()) {
                if (e.shortCode.equalsIgnoreCase(text)) {
                    return e;
                }
            }
            throw new IllegalArgumentException("No Spectrum [" + text + "]");
        }

        public static boolean isValid(String text) {
            for (Spectrum e : Spectrum.values()) {
                if (e.code.equalsIgnoreCase(text)) {
                    return true;
                }
            }
            return false;
        }

        public static Object[][] getContainsCriteria() {
            Object[][] result = new Object[2][];
            result[0] = new Spectrum[values().length];
            result[1] = new String[values().length];
            int i=0;
            for (Spectrum spectrum : values()) {
                result[0][i] = spectrum;
                // Uses the same dash-bounded shape as the physical form, e.g. "%-FAST-%", since
                // the number always follows the spectrum.
                result[1][i] = "%-" + spectrum.code + "-%";
                i++;
            }
            return result;
        }
    }

    /**
     * Orders IDs by their full toString text, so sub-critical IDs sort among the others by their
     * letters. For example, SUB-PU-MET-FAST-001 comes before U233-MET-FAST-001 here, whereas
     * compareTo places every non-sub-critical ID first.
     */
    public final static class AlphabeticalOrder implements Comparator<CritEvalId>, Serializable {
        public static final long serialVersionUID = 4920538032656433989L;
        public final static AlphabeticalOrder INSTANCE = new AlphabeticalOrder();
        private AlphabeticalOrder() {} // singleton
        @Override
        public int compare(CritEvalId o1, CritEvalId o2) {
            String s1 = o1.toString();
            String s2 = o2.toString();
            return s1.compareTo(s2);
        }
    }

    /**
     * Delegates to compareTo: non-sub-critical IDs first, then enum declaration order, then
     * number.
     */
    public final static class HandbookOrder implements Comparator<CritEvalId>, Serializable {
        public static final long serialVersionUID = 4920538032656433989L;
        public final static HandbookOrder INSTANCE = new HandbookOrder();
        private HandbookOrder() {} // singleton
        @Override
        public int compare(CritEvalId o1, CritEvalId o2) {
            return o1.compareTo(o2);
        }
    }

    /**
     * Full notation is an optional "SUB-" prefix, then the three enum parts separated by dashes,
     * then exactly three digits. Groups 1 to 5 are read by valueOf. Input is upper-cased before
     * matching.
     */
    private static Pattern patFullCode = Pattern.compile("(SUB-|)(" + StringToolbox.join("|", FissileMaterial.values()) + ")-(" + StringToolbox.join("|", PhysicalForm.values()) + ")-(" + StringToolbox.join("|", Spectrum.values()) + ")-([0-9]{3})");
    /**
     * Short notation is an optional leading "S" for sub-critical, one short code per part with no
     * separators, an optional dash in group 5 and one to three digits in group 6. A leading "S" is
     * first tried as the sub-critical flag, so "SMMF1" is a sub-critical MIX-MET-FAST ID. If the
     * rest then fails, the regex backtracks and reads the "S" as SPEC, so "SMF1" gives
     * SPEC-MET-FAST with number 1.
     */
    private static Pattern patShortCode = Pattern.compile("(S|)(" + StringToolbox.join("|", FissileMaterial.shortValues()) + ")(" + StringToolbox.join("|", PhysicalForm.shortValues()) + ")(" + StringToolbox.join("|", Spectrum.shortValues()) + ")(-|)([0-9]{1,3})");

    private final boolean         subCritical;
    private final FissileMaterial fissileMaterial;
    private final PhysicalForm    physicalForm;
    private final Spectrum        spectrum;
    private final int             numericId;

    /**
     * Protected so subclasses such as CritEvalIdInfo can build instances directly; create and
     * valueOf build through it and then intern the result.
     */
    protected CritEvalId(boolean subCritical, FissileMaterial fissileMaterial, PhysicalForm physicalForm, Spectrum spectrum, int numericId) {
        this.subCritical = subCritical;
        this.fissileMaterial = fissileMaterial;
        this.physicalForm = physicalForm;
        this.spectrum = spectrum;
        this.numericId = numericId;
    }

    // internalization stuff to reuse CritEvalId, instead of creating new ones

    private static InternPool<CritEvalId> internPool = new InternPool<CritEvalId>();

    /**
     * Builds a candidate and returns the object the pool's intern hands back, so callers must keep
     * the returned reference rather than assume a fresh instance.
     */
    public static CritEvalId create(boolean subCritical, FissileMaterial fissileMaterial, PhysicalForm physicalForm, Spectrum spectrum, int numericId) {
        CritEvalId r = new CritEvalId(subCritical, fissileMaterial, physicalForm, spectrum, numericId);
        return internPool.intern(r);
    }

    /**
     * Java serialization calls readResolve after reading an object and substitutes the returned
     * value, so deserialized IDs go through the same pool as those from create and valueOf.
     */
    protected Object readResolve() throws ObjectStreamException {
        return internPool.intern(this);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof CritEvalId))
            return false;
        CritEvalId other = (CritEvalId) o;
        // Enum parts are compared with ==, because each constant is a single instance, and all
        // five fields must agree. Because the type test is instanceof, a CritEvalIdInfo and a
        // plain ID with the same parts are equal.
        return this.subCritical==other.subCritical && this.fissileMaterial==other.fissileMaterial && this.physicalForm==other.physicalForm && this.spectrum==other.spectrum && this.numericId==other.numericId;
    }

    @Override
    public int hashCode() {
        // Combines the five fields with small multipliers, and a sub-critical ID adds 31 (0x1f).
        // Enum hashCode is identity-based, so the result can differ between JVM runs.
        return (subCritical ? 0x1f : 0) + 37*fissileMaterial.hashCode() + 13*physicalForm.hashCode() + 5*spectrum.hashCode() + 11*numericId;
    }

    /**
     * The SQL id, like the description below, is the full notation from toString.
     */
    public Object getSQLId() {
        return toString();
    }

    public String getDescr() {
        return toString();
    }

    /**
     * Writes the optional "SUB-" prefix, then the three constants by name, then the number passed
     * through StringToolbox.rightJustisfy with width 3 and fill '0', all separated by dashes. This
     * is the form patFullCode reads.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (subCritical) {
            sb.append("SUB-");
        }
        sb.append(fissileMaterial);
        sb.append('-');
        sb.append(physicalForm);
        sb.append('-');
        sb.append(spectrum);
        sb.append('-');
        sb.append(StringToolbox.rightJustisfy(numericId, 3, '0'));
        return sb.toString();
    }

    /**
     * Checks whether the text is a full evaluation ID, or, if allowed,
     * one in short notation.
     */
    public static boolean isValidEvalId(String text, boolean allowShortNotation) {
        // Null gives false instead of an exception. Other text is upper-cased first, so
        // "heu-met-fast-001" is valid.
        if (text==null)
            return false;
        text = text.toUpperCase();
        // Short notation is tried only when allowed, while the full pattern is checked in either
        // case.
        if (allowShortNotation) {
            Matcher matShortCode = patShortCode.matcher(text);
            if (matShortCode.matches()) {
                return true;
            }
        }
        Matcher matFullCode = patFullCode.matcher(text);
        if (matFullCode.matches()) {
            return true;
        }
        return false;
    }

    /**
     * Accepts the full notation only; short text such as "HMF1" throws IllegalArgumentException.
     */
    public static CritEvalId valueOf(String text) {
        return valueOf(text, false);
    }

    /**
     * Tries short notation first when allowed, then the full notation, and interns the result.
     * Tracing "heu-met-fast-001": upper-casing gives HEU-MET-FAST-001, and group 1 is empty, so
     * sub is false. Groups 2 to 4 map by constant name to HEU, MET and FAST, and group 5, "001",
     * parses to 1. Text matching neither pattern throws IllegalArgumentException.
     */
    public static CritEvalId valueOf(String text, boolean allowShortNotation) {
        text = text.toUpperCase();
        if (allowShortNotation) {
            Matcher matShortCode = patShortCode.matcher(text);
            if (matShortCode.matches()) {
                // Group 1 is either "S" or empty, so the flag is true only when the leading letter
                // was taken as the sub-critical marker.
                boolean sub   = "S".equals(matShortCode.group(1));
                FissileMaterial fm = FissileMaterial.shortValueOf(matShortCode.group(2));
                PhysicalForm pf = PhysicalForm.shortValueOf(matShortCode.group(3));
                Spectrum sp = Spectrum.shortValueOf(matShortCode.group(4));
                // The digits are in group 6, because group 5 holds only the optional dash. One to
                // three digits always fit an int, so "HMF-7" gives number 7.
                int num = Integer.parseInt(matShortCode.group(6));
                CritEvalId r = new CritEvalId(sub, fm, pf, sp, num);
                return internPool.intern(r);
            }
        }
        Matcher matFullCode = patFullCode.matcher(text);
        if (matFullCode.matches()) {
            boolean sub   = "SUB-".equals(matFullCode.group(1));
            FissileMaterial fm = FissileMaterial.valueOf(matFullCode.group(2));
            PhysicalForm pf = PhysicalForm.valueOf(matFullCode.group(3));
            Spectrum sp = Spectrum.valueOf(matFullCode.group(4));
            // Exactly three digits means the number lies between 0 and 999 and leading zeros are
            // dropped, so "042" becomes 42.
            int num = Integer.parseInt(matFullCode.group(5));
            CritEvalId r = new CritEvalId(sub, fm, pf, sp, num);
            return internPool.intern(r);
        } else {
            throw new IllegalArgumentException("Illegal evaluation ID : [" + text + "]");
        }
    }

    /**
     * Return a short string of just the fissile material, physical form,
     * spectrum and subcritical flag.
     */
    public String toShortStringLetters() {
        // Letters are appended in ID order with no separators, with the sub-critical "S" first,
        // e.g. "SHMCT" for a sub-critical HEU-MISC-THERM ID.
        StringBuilder sb = new StringBuilder(7);
        if (isSubCritical())
            sb.append('S');
        sb.append(fissileMaterial.shortCode);
        sb.append(physicalForm.shortCode);
        sb.append(spectrum.shortCode);
        return sb.toString();
    }

    /**
     * Appends the number, padded by StringToolbox.rightJustisfy to width 3 with '0', directly
     * after the letters with no dash. This matches patShortCode, where the dash is optional and up
     * to three digits are accepted.
     */
    public String toShortString() {
        StringBuilder sb = new StringBuilder(7);
        sb.append(toShortStringLetters());
        sb.append(StringToolbox.rightJustisfy(numericId, 3, '0'));
        return sb.toString();
    }

    /**
     * Handbook order places every non-sub-critical ID before every sub-critical one. It then
     * compares fissile material, physical form and spectrum by enum declaration order, since
     * Enum.compareTo uses ordinals, and finally the number. So PU-SOL-THERM-001 precedes
     * HEU-MET-FAST-001, and LEU-MET-FAST-010 precedes SUB-PU-MET-FAST-001.
     */
    public int compareTo(CritEvalId o) {
        if (this.subCritical && !o.subCritical)
            return 1;
        if (!this.subCritical && o.subCritical)
            return -1;
        int d;
        d = this.fissileMaterial.compareTo(o.fissileMaterial);
        if (d!=0)
            return d;
        d = this.physicalForm.compareTo(o.physicalForm);
        if (d!=0)
            return d;
        d = this.spectrum.compareTo(o.spectrum);
        if (d!=0)
            return d;
        // Comparing explicitly yields only -1, 0 or 1, with no int subtraction that could
        // overflow.
        if (this.numericId < o.numericId)
            return -1;
        else if (this.numericId > o.numericId)
            return 1;
        return 0;
    }

    public FissileMaterial getFissileMaterial() {
        return fissileMaterial;
    }

    public int getNumericId() {
        return numericId;
    }

    public PhysicalForm getPhysicalForm() {
        return physicalForm;
    }

    public Spectrum getSpectrum() {
        return spectrum;
    }

    public boolean isSubCritical() {
        return subCritical;
    }
}
