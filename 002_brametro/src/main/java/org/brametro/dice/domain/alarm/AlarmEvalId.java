/*
 * Identifies an alarm evaluation by a source, a shield material, an experiment type and a numeric
 * id (1 to 999 when parsed), written as 'ALARM-SOURCE-MATERIAL-TYPE-NNN'. The three nested enums
 * list the allowed codes; each validates codes case-insensitively and builds wildcard patterns for
 * searches. Instances come from create, valueOf or deserialization, and all three pass through a
 * shared static InternPool. isValidEvalId and valueOf walk the same five dash-separated tokens in
 * the same order: the first answers yes or no, and the second builds the id or throws
 * IllegalArgumentException. Natural order follows enum declaration order, while AlphabeticalOrder
 * sorts by the text form.
 */
package org.brametro.dice.domain.alarm;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Comparator;
import java.util.StringTokenizer;

import org.brametro.dice.domain.Renderable;
import org.brametro.tools.StringToolbox;
import org.brametro.tools.pool.InternPool;

public class AlarmEvalId implements Comparable<AlarmEvalId>, Renderable, Serializable
{
    public static final long serialVersionUID = 4920538032656433989L;

    /**
     * Lists the codes of the source field, the second token. Each constant's name equals its code,
     * so toString, getSQLId and Enum.valueOf all produce or accept the same text.
     */
    public enum Source implements Renderable
    {
        CRIT("CRIT", "Critical Assembly"),
        TRAN("TRAN", "Transient or Pulsed Assembly"),
        REAC("REAC", "Reactor"),
        ACC("ACC", "Accelerator"),
        CONV("CONV", "Converter"),
        FP("FP", "Fission Products"),
        CF("CF", "Californium-252"),
        CFD2O("CFD2O", "Californium-252 Deuterium"),
        POBE("POBE", "Lead-210 + Beryllium"),
        PUBE("PUBE", "Plutonium-238 + Beryllium"),
        PUB("PUB", "Plutonium-238 + Boron"),
        AMBE("AMBE", "Americium-241 + Beryllium"),
        AMLI("AMLI", "Americium-241 + Lithium"),
        CO("CO", "Cobalt-60"),
        CS("CS", "Cesium-137"),
        AU("AU", "Gold-198"),
        NABEO("NABEO", "Sodium-24 + Beryllium Oxide");

        private final String code;
        private final String descr;

        private Source(final String code,
                       final String descr)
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
         * Compares the value against every code, ignoring case, one after another. A null value
         * gives false, because equalsIgnoreCase returns false for null.
         */
        public static boolean isValid(final String value)
        {
            for (final Source e : Source.values())
            {
                if (e.code.equalsIgnoreCase(value)) return true;
            }

            return false;
        }

        /**
         * Returns two parallel rows: row 0 holds the constants in declaration order, and row 1
         * holds a matching pattern per constant. The source comes straight after 'ALARM-', so its
         * pattern is anchored there: for example, CF gives 'ALARM-CF-%'.
         */
        public static Object[][] getContainsCriteria()
        {
            final Object[][] result = new Object[2][];
            result[0] = new Source[Source.values().length];
            result[1] = new String[Source.values().length];

            int i = 0;
            for (final Source source : Source.values())
            {
                result[0][i] = source;
                result[1][i] = "ALARM-" + source.code + "-%";
                i++;
            }

            return result;
        }
    }

    /**
     * Lists the codes of the shield material field, the third token. As in Source, each name
     * equals its code.
     */
    public enum ShieldMaterial implements Renderable
    {
        AIR("AIR", "Air"),
        PB("PB", "Lead"),
        CONC("CONC", "Concrete"),
        FE("FE", "Iron"),
        SST("SST", "Stainless Steel"),
        CH2("CH2", "Polyethylene"),
        BCH2("BCH2", "Borated Polyethylene"),
        H2O("H2O", "Water"),
        LDGLS("LDGLS", "Glass + Lead"),
        DU("DU", "Depleted Uranium"),
        SAND("SAND", "Sand"),
        SOIL("SOIL", "Soil"),
        GRAPH("GRAPH", "Graphite"),
        WOOD("WOOD", "Wood"),
        COMP("COMP", "Composite"),
        CU("CU", "Copper"),
        NI("NI", "Nickel");

        private final String code;
        private final String descr;

        private ShieldMaterial(final String code,
                       final String descr)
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

        public static boolean isValid(final String value)
        {
            for (final ShieldMaterial e : ShieldMaterial.values())
            {
                if (e.code.equalsIgnoreCase(value)) return true;
            }

            return false;
        }

        /**
         * Uses the same two-row shape as Source.getContainsCriteria. Here the pattern is not
         * anchored: '%-' + code + '-%', for example '%-PB-%', matches the code between any two
         * dashes.
         */
        public static Object[][] getContainsCriteria()
        {
            final Object[][] result = new Object[2][];
            result[0] = new ShieldMaterial[ShieldMaterial.values().length];
            result[1] = new String[ShieldMaterial.values().length];

            int i = 0;
            for (final ShieldMaterial shieldMaterial : ShieldMaterial.values())
            {
                result[0][i] = shieldMaterial;
                result[1][i] = "%-" + shieldMaterial.code + "-%";
                i++;
            }

            return result;
        }
    }

    /**
     * Lists the codes of the experiment type field, the fourth token. As in Source, each name
     * equals its code.
     */
    public enum ExperimentType implements Renderable
    {
        SHIELD("SHIELD", "Shielding"),
        STREAM("STREAM", "Streaming"),
        LAB("LAB", "Labyrinth"),
        SKY("SKY", "Skyshine"),
        BI("BI", "Boundary Interface"),
        ALBD("ALBD", "Albedo");

        private final String code;
        private final String descr;

        private ExperimentType(final String code,
                               final String descr)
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

        public static boolean isValid(final String value)
        {
            for (final ExperimentType e : ExperimentType.values())
            {
                if (e.code.equalsIgnoreCase(value)) return true;
            }

            return false;
        }

        /**
         * Builds the same unanchored rows as ShieldMaterial; for example, SKY gives '%-SKY-%'.
         */
        public static Object[][] getContainsCriteria()
        {
            final Object[][] result = new Object[2][];
            result[0] = new ExperimentType[ExperimentType.values().length];
            result[1] = new String[ExperimentType.values().length];

            int i = 0;
            for (final ExperimentType experimentType : ExperimentType.values())
            {
                result[0][i] = experimentType;
                result[1][i] = "%-" + experimentType.code + "-%";
                i++;
            }

            return result;
        }
    }

    /**
     * All four fields are final and set once. Equality, hashing and ordering read every one of
     * them, so an id never changes once it has been handed out.
     */
    private final Source source;
    private final ShieldMaterial shieldMaterial;
    private final ExperimentType experimentType;
    private final int numericId;

    private static InternPool<AlarmEvalId> internPool = new InternPool<AlarmEvalId>();

    /**
     * The constructor is protected, so code in the same package or in a subclass can build
     * instances without the pool. The static factories below call it and then intern the result.
     */
    protected AlarmEvalId(final Source source,
                          final ShieldMaterial shieldMaterial,
                          final ExperimentType experimentType,
                          final int numericId)
    {
        this.source = source;
        this.shieldMaterial = shieldMaterial;
        this.experimentType = experimentType;
        this.numericId = numericId;
    }

    public static AlarmEvalId create(final Source source,
                                     final ShieldMaterial shieldMaterial,
                                     final ExperimentType experimentType,
                                     final int numericId)
    {
        final AlarmEvalId candidate = new AlarmEvalId(source, shieldMaterial, experimentType, numericId);
        return internPool.intern(candidate);
    }

    // Keeps deserialized instances canonical
    protected Object readResolve() throws ObjectStreamException
    {
        return internPool.intern(this);
    }

    /**
     * Orders ids by their full text form instead of by enum declaration order. For example, REAC
     * comes before ACC in natural order, but after it here, because 'ALARM-ACC-...' precedes
     * 'ALARM-REAC-...' as a string. The constructor is private, so callers use the shared
     * INSTANCE.
     */
    public static final class AlphabeticalOrder implements Comparator<AlarmEvalId>, Serializable
    {
        public static final long serialVersionUID = 4920538032656433989L;

        public static final AlphabeticalOrder INSTANCE = new AlphabeticalOrder();

        private AlphabeticalOrder()
        {
        }

        @Override
        public int compare(final AlarmEvalId o1, final AlarmEvalId o2)
        {
            final String s1 = o1.toString();
            final String s2 = o2.toString();
            return s1.compareTo(s2);
        }
    }

    @Override
    public boolean equals(final Object o)
    {
        if (o == this) return true;
        if (!(o instanceof AlarmEvalId)) return false;

        final AlarmEvalId other = (AlarmEvalId) o;

        // Enum fields are compared with ==, which is exact for enum constants.
        return (this.source == other.source && this.shieldMaterial == other.shieldMaterial
                && this.experimentType == other.experimentType && this.numericId == other.numericId);
    }

    @Override
    public int hashCode()
    {
        return source.hashCode() + 27 * shieldMaterial.hashCode() + 27 * experimentType.hashCode() + 27 * numericId;
    }

    @Override
    public int compareTo(final AlarmEvalId o)
    {
        // Enum compareTo uses declaration order, so sources sort CRIT, TRAN, REAC, ACC and so on,
        // not alphabetically. Ties fall through to material, then type, then number.
        int diff = source.compareTo(o.source);
        if (diff != 0) return diff;

        diff = shieldMaterial.compareTo(o.shieldMaterial);
        if (diff != 0) return diff;

        diff = experimentType.compareTo(o.experimentType);
        if (diff != 0) return diff;

        if (numericId < o.numericId) return -1;
        if (numericId > o.numericId) return +1;
        return 0;
    }

    /**
     * The text form serves both as the SQL id and, below, as the description.
     */
    @Override
    public Object getSQLId()
    {
        return toString();
    }

    public String getDescr()
    {
        return toString();
    }

    @Override
    public String toString()
    {
        // Enum constants render by name, which equals their code, giving for example
        // 'ALARM-CF-PB-SHIELD-' followed by the padded number. valueOf reads this same layout
        // back.
        final StringBuilder sb = new StringBuilder();
        sb.append("ALARM-");
        sb.append(source);
        sb.append('-');
        sb.append(shieldMaterial);
        sb.append('-');
        sb.append(experimentType);
        sb.append('-');
        sb.append(StringToolbox.rightJustisfy(numericId, 3, '0'));
        return sb.toString();
    }

    public static boolean isValidEvalId(final String evalIdStr)
    {
        // StringTokenizer skips empty tokens, so repeated dashes act as one:
        // 'ALARM--CF-PB-SHIELD-5' is checked like 'ALARM-CF-PB-SHIELD-5'.
        final StringTokenizer st = new StringTokenizer(evalIdStr, "-");
        int iPart;
        // Reads at most five tokens, and iPart ends as the number of tokens consumed. Any mismatch
        // along the way returns false at once.
        for (iPart = 0; st.hasMoreTokens() && iPart < 5; ++iPart)
        {
            String token = st.nextToken();
            token = token.toUpperCase();
            switch (iPart)
            {
                case 0:
                {
                    if (!"ALARM".equalsIgnoreCase(token)) return false;
                    break;
                }

                case 1:
                {
                    if (!Source.isValid(token)) return false;
                    break;
                }

                case 2:
                {
                    if (!ShieldMaterial.isValid(token)) return false;
                    break;
                }

                case 3:
                {
                    if (!ExperimentType.isValid(token)) return false;
                    break;
                }

                case 4:
                {
                    try
                    {
                        // The number must parse and lie in 1 to 999, so '0' or 'abc' gives false.
                        final int numericId = Integer.parseInt(token);
                        if (numericId < 1 || numericId > 999) return false;
                    }
                    catch (final NumberFormatException e)
                    {
                        return false;
                    }
                    break;
                }

                default:
                    return false;
            }
        }

        // Too few tokens leave iPart below 5; for example, 'ALARM-CF-PB-SHIELD' stops at 4. A
        // sixth token leaves the tokenizer non-empty. Either case gives false.
        if (iPart != 5) return false;
        if (st.hasMoreTokens()) return false;

        return true;
    }

    public static AlarmEvalId valueOf(final String evalIdStr)
    {
        Source source = null;
        ShieldMaterial shieldMaterial = null;
        ExperimentType experimentType = null;
        int numericId = -1;

        // Mirrors isValidEvalId token by token, but throws instead of returning false. Tokens are
        // upper-cased first, so 'alarm-cf-pb-shield-7' parses. An unknown code makes Enum.valueOf
        // throw IllegalArgumentException, and a non-integer number makes Integer.parseInt throw
        // NumberFormatException, which is a subclass of IllegalArgumentException.
        final StringTokenizer st = new StringTokenizer(evalIdStr, "-");
        int iPart;
        for (iPart = 0; st.hasMoreTokens() && iPart < 5; ++iPart)
        {
            String token = st.nextToken();
            token = token.toUpperCase();
            switch (iPart)
            {
                case 0:
                {
                    if (!"ALARM".equals(token))
                    {
                        throw new IllegalArgumentException("Unexpected token in [" + evalIdStr + "]");
                    }
                    break;
                }

                case 1:
                {
                    source = Source.valueOf(token);
                    break;
                }

                case 2:
                {
                    shieldMaterial = ShieldMaterial.valueOf(token);
                    break;
                }

                case 3:
                {
                    experimentType = ExperimentType.valueOf(token);
                    break;
                }

                case 4:
                {
                    numericId = Integer.parseInt(token);
                    break;
                }

                default:
                    throw new IllegalArgumentException("Unexpected token in [" + evalIdStr + "]");
            }
        }

        // The checks run in this order: too few tokens, then extra tokens, then the 1 to 999
        // range. So 'ALARM-CF-PB-SHIELD-0' passes the first two and fails on the number.
        if (iPart != 5) throw new IllegalArgumentException("Missing token in [" + evalIdStr + "]");
        if (st.hasMoreTokens()) throw new IllegalArgumentException("Unexpected token in [" + evalIdStr + "]");
        if (numericId < 1 || numericId > 999) throw new IllegalArgumentException("Invalid numeric id [" + numericId + "]");

        // A candidate is built only now, with every part known, and is then exchanged for the
        // pooled instance.
        final AlarmEvalId candidate = new AlarmEvalId(source, shieldMaterial, experimentType, numericId);
        return internPool.intern(candidate);
    }

    /**
     * Returns the full text form, and AlarmCaseId.toShortString builds on this value.
     */
    public String toShortString()
    {
        return toString();
    }

    public ShieldMaterial getShieldMaterial()
    {
        return shieldMaterial;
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
}
