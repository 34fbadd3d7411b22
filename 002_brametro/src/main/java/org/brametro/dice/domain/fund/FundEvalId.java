/*
 * Identifies an evaluation by five parts (facility, source, target material, experiment type and a
 * number), written as FUND-facility-source-target-type-number. Each part except the number is a
 * nested enum that pairs a code with a description and can build LIKE-style search patterns for
 * ids carrying that code. Ids are immutable, and create, valueOf and deserialization each pass the
 * object through a shared InternPool. isValidEvalId and valueOf read the same dash-separated form:
 * the first answers yes or no, and the second builds the id or throws, accepting numbers from 1 to
 * 999 only.
 */
package org.brametro.dice.domain.fund;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Comparator;
import java.util.StringTokenizer;

import org.brametro.dice.domain.Renderable;
import org.brametro.tools.StringToolbox;
import org.brametro.tools.pool.InternPool;

/**
 * Unique identifier for the Fund evaluation.
 */
public class FundEvalId implements Comparable<FundEvalId>, Renderable, Serializable
{
    public static final long serialVersionUID = 4920538032656433989L;

    /**
     * Each facility code equals its constant name, and getSQLId and toString both return that
     * code.
     */
    public static enum Facility implements Renderable
    {

        NIST("NIST", "National Institute of Standards and Technology"),
        LLNL("LLNL", "Lawrence Livermore National Laboratory"),
        OU("OU", "Osaka University (Oktavian)"),
        VNIITF("VNIITF", "Russian Federal Nuclear Center Institute of Technical Physics"),
        IPPE("IPPE", "Institute of Physics and Power Engineering"),
        ORELA("ORELA", "Oak Ridge Electron Linear Accelerator Facility"),
        JINR("JINR", "Joint Institute for Nuclear Research"),
        NCERC("NCERC", "National Criticality Experiments Research Center");

        private final String code;

        private final String descr;

        private Facility(String code, String descr)
        {
            this.code = code;
            this.descr = descr;
        }

        @Override
        public Object getSQLId()
        {
            return code;
        }

        public String getCode()
        {
            return code;
        }

        public String getDescr()
        {
            return descr;
        }

        /**
         * Matches the codes case-insensitively; any string that equals no code, null included,
         * gives false.
         */
        public static boolean isValid(String str)
        {
            for (Facility e : values())
            {
                if (e.code.equalsIgnoreCase(str))
                    return true;
            }
            return false;
        }

        /**
         * Returns two parallel rows of equal length: row 0 holds each facility and row 1 holds, at
         * the same index, the pattern for ids of that facility, e.g. NIST with "FUND-NIST-%".
         */
        public static Object[][] getContainsCriteria()
        {
            Object[][] result = new Object[2][];
            result[0] = new Facility[values().length];
            result[1] = new String[values().length];
            int i = 0;
            for (Facility facility : values())
            {
                result[0][i] = facility;
                result[1][i] = "FUND-" + facility.code + "-%";
                i += 1;
            }
            return result;
        }

        @Override
        public String toString()
        {
            return code;
        }
    }

    /**
     * Types of Fund sources.
     */
    public static enum Source implements Renderable
    {

        /**
         * E_INVERSE is the one constant whose code differs from its name, so sources are looked up
         * by code through fromCode rather than by name.
         */
        E_INVERSE("1/E", "Slowing Down"),
        DT("DT", "Fusion"),
        ALPHAN("ALPHAN", "Alpha-n"),
        PU("PU", "Plutonium Fission"),
        CF("CF", "Californium Fission"),
        AM("AM", "Americium Fission"),
        FR("FR", "Fast Reactor"),
        VDG("VDG", "Van de Graaf Accelerator"),
        ACC("ACC", "Accelerator");

        private final String code;

        private final String descr;

        private Source(String code, String descr)
        {
            this.code = code;
            this.descr = descr;
        }

        /**
         * Exact, case-sensitive lookup by code that returns null when nothing matches; a null code
         * throws NullPointerException. valueOf passes it uppercased tokens, which still match
         * every code, "1/E" included.
         */
        public static Source fromCode(String code)
        {
            for (Source source : values())
            {
                if (code.equals(source.code))
                    return source;
            }
            return null;
        }

        @Override
        public String getSQLId()
        {
            return code;
        }

        public String getCode()
        {
            return code;
        }

        public String getDescr()
        {
            return descr;
        }

        public static boolean isValid(String str)
        {
            for (Source e : values())
            {
                if (e.code.equalsIgnoreCase(str))
                    return true;
            }
            return false;
        }

        /**
         * This pattern places the code between wildcards anywhere in the id, e.g. "%-DT-%",
         * whereas the other enums tie their code to its field position after FUND.
         */
        public static Object[][] getContainsCriteria()
        {
            Object[][] result = new Object[2][];
            result[0] = new Source[values().length];
            result[1] = new String[values().length];
            int i = 0;
            for (Source source : values())
            {
                result[0][i] = source;
                result[1][i] = "%-" + source.code + "-%";
                i += 1;
            }
            return result;
        }
    }

    /**
     * Constant names equal their codes, and this enum does not override toString, so the name that
     * toString writes into the id is the code.
     */
    public static enum TargetMaterial implements Renderable
    {

        U235("U235", "Uranium-235"),
        U238("U238", "Uranium-238"),
        NP237("NP237", "Neptunium-237"),
        PU239("PU239", "Plutonium-239"),
        BE("BE", "Beryllium"),
        CU("CU", "Copper"),
        PB("PB", "Lead"),
        MG("MG", "Magnesium"),
        MGO("MGO", "Magnesium Oxyde"),
        HE3("HE3", "Helium-3"),
        MULT("MULT", "Multiple"),
        SST("SST", "Stainless Steel"),
        GRAPH("GRAPH", "Graphite");

        private final String code;

        private final String descr;

        private TargetMaterial(String code, String descr)
        {
            this.code = code;
            this.descr = descr;
        }

        @Override
        public Object getSQLId()
        {
            return code;
        }

        public String getCode()
        {
            return code;
        }

        public String getDescr()
        {
            return descr;
        }

        public static boolean isValid(String str)
        {
            for (TargetMaterial e : values())
            {
                if (e.code.equalsIgnoreCase(str))
                    return true;
            }
            return false;
        }

        /**
         * Each pattern fixes the code in the fourth dash-separated field, e.g.
         * "FUND-%-%-U235-%-%".
         */
        public static Object[][] getContainsCriteria()
        {
            Object[][] result = new Object[2][];
            result[0] = new TargetMaterial[values().length];
            result[1] = new String[values().length];
            int i = 0;
            for (TargetMaterial targetMaterial : values())
            {
                result[0][i] = targetMaterial;
                result[1][i] = "FUND-%-%-" + targetMaterial.code + "-%-%";
                i += 1;
            }
            return result;
        }
    }

    public static enum ExperimentType implements Renderable
    {

        FISS("FISS", "Fission"),
        CAPT("CAPT", "Capture"),
        NTOF("NTOF", "Neutron Time of Flight"),
        TRANS("TRANS", "Transmission"),
        RRR("RRR", "Reaction Rate Ratios"),
        MULT("MULT", "Neutron Multiplication"),
        PNSDT("PNSDT", "Pulsed Neutron Slowing-Down-Time");

        private final String code;

        private final String descr;

        private ExperimentType(String code, String descr)
        {
            this.code = code;
            this.descr = descr;
        }

        @Override
        public Object getSQLId()
        {
            return code;
        }

        public String getCode()
        {
            return code;
        }

        public String getDescr()
        {
            return descr;
        }

        public static boolean isValid(String str)
        {
            for (ExperimentType e : values())
            {
                if (e.code.equalsIgnoreCase(str))
                    return true;
            }
            return false;
        }

        /**
         * The code sits in the fifth field, e.g. "FUND-%-%-%-FISS-%".
         */
        public static Object[][] getContainsCriteria()
        {
            Object[][] result = new Object[2][];
            result[0] = new ExperimentType[values().length];
            result[1] = new String[values().length];
            int i = 0;
            for (ExperimentType experimentType : values())
            {
                result[0][i] = experimentType;
                result[1][i] = "FUND-%-%-%-" + experimentType.code + "-%";
                i += 1;
            }
            return result;
        }
    }

    /**
     * Orders ids by their string form rather than by enum declaration order. compareTo puts NIST
     * before LLNL because NIST is declared first, while this comparator puts FUND-LLNL-... first.
     */
    public static final class AlphabeticalOrder implements Comparator<FundEvalId>, Serializable
    {
        public static final long serialVersionUID = 4920538032656433989L;

        public static final AlphabeticalOrder INSTANCE = new AlphabeticalOrder();

        private AlphabeticalOrder()
        {}

        @Override
        public int compare(FundEvalId o1, FundEvalId o2)
        {
            String s1 = o1.toString();
            String s2 = o2.toString();
            return s1.compareTo(s2);
        }
    }

    private final Facility facility;

    private final Source source;

    private final TargetMaterial targetMaterial;

    private final ExperimentType experimentType;

    private final int numericId;

    private static InternPool<FundEvalId> internPool = new InternPool<FundEvalId>();

    /**
     * Does no validation and no interning; create and valueOf wrap it so that their results go
     * through the pool.
     */
    protected FundEvalId(Facility facility, Source source, TargetMaterial targetMaterial,
            ExperimentType experimentType, int numericId)
    {
        this.facility = facility;
        this.source = source;
        this.targetMaterial = targetMaterial;
        this.experimentType = experimentType;
        this.numericId = numericId;
    }

    public static FundEvalId create(Facility facility, Source source, TargetMaterial targetMaterial,
            ExperimentType experimentType, int numericId)
    {
        FundEvalId r = new FundEvalId(facility, source, targetMaterial, experimentType, numericId);
        return internPool.intern(r);
    }

    /**
     * Runs after deserialization, so an object read back goes through the same pool as create.
     */
    protected Object readResolve() throws ObjectStreamException
    {
        return internPool.intern(this);
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == this)
            return true;
        if (!(o instanceof FundEvalId))
            return false;
        FundEvalId other = (FundEvalId) o;
        return facility == other.facility && source == other.source
                && targetMaterial == other.targetMaterial && experimentType == other.experimentType
                && numericId == other.numericId;
    }

    @Override
    public int hashCode()
    {
        // Uses every field that equals compares, so equal ids hash alike; every term except
        // facility carries the factor 27.
        return facility.hashCode() + 27 * source.hashCode() + 27 * targetMaterial.hashCode()
                + 27 * experimentType.hashCode() + 27 * numericId;
    }

    /**
     * Enum compareTo follows declaration order, so ids sort by facility, then source, target
     * material and experiment type as declared, and finally numerically by numericId.
     */
    @Override
    public int compareTo(FundEvalId o)
    {
        int d = facility.compareTo(o.facility);
        if (d != 0)
            return d;
        d = source.compareTo(o.source);
        if (d != 0)
            return d;
        d = targetMaterial.compareTo(o.targetMaterial);
        if (d != 0)
            return d;
        d = experimentType.compareTo(o.experimentType);
        if (d != 0)
            return d;
        if (numericId < o.numericId)
            return -1;
        if (numericId > o.numericId)
            return 1;
        return 0;
    }

    @Override
    public Object getSQLId()
    {
        return toString();
    }

    public String getDescr()
    {
        return toString();
    }

    /**
     * The source goes through getSQLId because its toString would print the constant name, and for
     * E_INVERSE that name is not the code "1/E". The facility uses its overridden toString, and
     * the other two enums print names that equal their codes. Example: FUND-NIST-DT-U235-FISS-
     * followed by numericId, right-justified to width 3 with '0'.
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("FUND-");
        sb.append(facility);
        sb.append('-');
        sb.append(source.getSQLId());
        sb.append('-');
        sb.append(targetMaterial);
        sb.append('-');
        sb.append(experimentType);
        sb.append('-');
        sb.append(StringToolbox.rightJustisfy(numericId, 3, '0'));
        return sb.toString();
    }

    /**
     * Returns false rather than throwing for a malformed string. It checks, ignoring case, for
     * exactly six dash-separated parts: FUND, a facility, a source, a target, an experiment type
     * and a number from 1 to 999. StringTokenizer treats a run of dashes as one separator, so
     * empty parts are skipped rather than rejected.
     */
    public static boolean isValidEvalId(String str)
    {
        StringTokenizer st = new StringTokenizer(str, "-");
        int iPart = 0;
        // The iPart < 6 bound stops after the sixth token, so a seventh is caught by the
        // hasMoreTokens check after the loop.
        while (st.hasMoreTokens() && iPart < 6)
        {
            String token = st.nextToken();
            token = token.toUpperCase();
            switch (iPart)
            {
                case 0:
                    if (!"FUND".equalsIgnoreCase(token))
                        return false;
                    break;
                case 1:
                    if (!Facility.isValid(token))
                        return false;
                    break;
                case 2:
                    if (!Source.isValid(token))
                        return false;
                    break;
                case 3:
                    if (!TargetMaterial.isValid(token))
                        return false;
                    break;
                case 4:
                    if (!ExperimentType.isValid(token))
                        return false;
                    break;
                case 5:
                    try
                    {
                        int numericId = Integer.parseInt(token);
                        if (numericId < 1 || numericId > 999)
                            return false;
                    }
                    catch (NumberFormatException e)
                    {
                        return false;
                    }
                    break;
                default:
                    return false;
            }
            iPart += 1;
        }
        if (iPart != 6)
            return false;
        if (st.hasMoreTokens())
            return false;
        return true;
    }

    /**
     * Parses the form that toString writes, ignoring case because each token is uppercased. It
     * throws IllegalArgumentException for any bad part, and both Enum.valueOf on an unknown name
     * and Integer.parseInt on bad digits (NumberFormatException) raise subtypes of it, so callers
     * see one exception kind.
     */
    public static FundEvalId valueOf(String evalIdStr)
    {
        Facility facility = null;
        Source source = null;
        TargetMaterial targetMaterial = null;
        ExperimentType experimentType = null;
        // -1 lies outside 1..999, so it would fail the range check below if never assigned; the
        // part count already requires a number token.
        int numericId = -1;
        StringTokenizer st = new StringTokenizer(evalIdStr, "-");
        int iPart = 0;
        while (st.hasMoreTokens() && iPart < 6)
        {
            String token = st.nextToken();
            token = token.toUpperCase();
            switch (iPart)
            {
                case 0:
                    // Comparing the uppercased token with equals gives the same case-insensitive
                    // result as isValidEvalId.
                    if (!"FUND".equals(token))
                        throw new IllegalArgumentException("Unexpected token in [" + evalIdStr
                                + "]");
                    break;
                case 1:
                    // Enum.valueOf throws IllegalArgumentException for an unknown facility, with
                    // its own message rather than the input string.
                    facility = Facility.valueOf(token);
                    break;
                case 2:
                    // Sources resolve by code, so "1/E" maps to E_INVERSE; fromCode returns null
                    // instead of throwing, hence the explicit check.
                    source = Source.fromCode(token);
                    if (source == null)
                        throw new IllegalArgumentException("Unexpected token in [" + evalIdStr
                                + "]");
                    break;
                case 3:
                    targetMaterial = TargetMaterial.valueOf(token);
                    break;
                case 4:
                    experimentType = ExperimentType.valueOf(token);
                    break;
                case 5:
                    numericId = Integer.parseInt(token);
                    break;
                default:
                    throw new IllegalArgumentException("Unexpected token in [" + evalIdStr + "]");
            }
            iPart += 1;
        }
        // Fewer than six tokens is a missing token, and any token after the sixth is unexpected.
        if (iPart != 6)
            throw new IllegalArgumentException("Missing token in [" + evalIdStr + "]");
        if (st.hasMoreTokens())
            throw new IllegalArgumentException("Unexpected token in [" + evalIdStr + "]");
        // The range is checked only after all tokens are read, so "FUND-NIST-DT-U235-FISS-0"
        // parses but fails here with numericId 0.
        if (numericId < 1 || numericId > 999)
            throw new IllegalArgumentException("Invalid numeric id [" + numericId + "]");
        FundEvalId r =
                new FundEvalId(facility, source, targetMaterial, experimentType, numericId);
        return internPool.intern(r);
    }


    /**
     * Same text as toString; FundCaseId.toShortString builds on it.
     */
    public String toShortString()
    {
        return toString();
    }

    public TargetMaterial getTargetMaterial()
    {
        return targetMaterial;
    }

    public int getNumericId()
    {
        return numericId;
    }

    public ExperimentType getExperimentType()
    {
        return experimentType;
    }

    public Source getSource()
    {
        return source;
    }

    public Facility getFacility()
    {
        return facility;
    }

}
