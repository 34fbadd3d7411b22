/*
 * Holds one isotope as a bean: a string id, atomic number Z, mass number A, excitation state,
 * weight, and fissile and fuel flags. Identity, hashing and natural order all use the id alone,
 * while ZAOrder sorts by Z, then A, then id. Element names and symbols come from
 * isotopes.properties, read lazily into a shared static bundle on the first lookup, and getDescr
 * builds its text from the symbol of Z.
 */
package org.brametro.dice.domain;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Comparator;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Isotope identified by its id, with atomic number Z and mass number A.
 * Element names and symbols are read from a properties file.
 */
public class Isotope implements Comparable<Isotope>, Renderable, Serializable {

    public static final long serialVersionUID = 4920538032656433989L;
    private static String RESOURCE_NAME = "isotopes.properties";
    /**
     * Null until the first successful load; a failed load leaves it null, so the next lookup tries
     * again.
     */
    private static ResourceBundle lazzyMaterialsStrings = null;
    private static final String KEY_PREFIX = "z";
    private static final String KEY_NAME_SUFFIX = ".n";
    private static final String KEY_SYMBOL_SUFFIX = ".s";
    private String id;
    private BigDecimal weight;
    private boolean fissile;
    private boolean fuel;
    /**
     * A Z of 0 or less makes getDescr fall back to the id, and an A of 0 marks the natural
     * element.
     */
    private int z,  a;
    /**
     * Excitation state of the nucleus: 0 for the ground state, 1 for the first metastable one.
     */
    private int state;

    /**
     * The id must be set through setId before equals, hashCode or compareTo is used, as each of
     * them dereferences it.
     */
    public Isotope() {
    }

    public Isotope(String id, int z, int a, int state) {
        this.id = id;
        this.z = z;
        this.a = a;
        this.state = state;
    }

    /**
     * Sort in Z ascending order and A ascending.
     */
    public static class ZAOrder implements Comparator<Isotope>, Serializable {
        public static final long serialVersionUID = 4920538032656433989L;

        public int compare(Isotope i1, Isotope i2) {
            if (i1.z < i2.z) {
                return -1;
            }
            if (i1.z > i2.z) {
                return 1;
            }
            if (i1.a < i2.a) {
                return -1;
            }
            if (i1.a > i2.a) {
                return 1;
            }
            // Isotopes with the same Z and A, such as two states of one nuclide, are then ordered
            // by id, so only equal ids compare as 0, matching equals.
            return i1.id.compareTo(i2.id);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if ((o instanceof Isotope) == false) {
            return false;
        }
        Isotope other = (Isotope) o;
        return id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    public int compareTo(Isotope o) {
        return id.compareTo(o.id);
    }

    public Object getSQLId() {
        return id;
    }

    public String getDescr() {
        // For Z=92 and A=235 this gives the symbol stored under key z92.s followed by 235; with
        // A=0 it gives that symbol followed by " (natural)".
        if (z > 0) {
            if (a == 0) {
                return Isotope.getSymbolFromZ(z) + " (natural)";
            }
            return Isotope.getSymbolFromZ(z) + Integer.toString(a);
        }
        return id;
    }

    @Override
    public String toString() {
        return id;
    }

    public boolean isFissile() {
        return fissile;
    }

    public void setFissile(boolean fissile) {
        this.fissile = fissile;
    }

    public boolean isFuel() {
        return fuel;
    }

    public void setFuel(boolean fuel) {
        this.fuel = fuel;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public BigDecimal getWeight() {
        return weight;
    }

    public void setWeight(BigDecimal weight) {
        this.weight = weight;
    }

    public int getA() {
        return a;
    }

    public void setA(int a) {
        this.a = a;
    }

    public int getZ() {
        return z;
    }

    public void setZ(int z) {
        this.z = z;
    }

    public int getState() {
        return state;
    }

    private static ResourceBundle getMaterialsStrings() {
        if (lazzyMaterialsStrings == null) {
            try {
                InputStream is = Isotope.class.getResourceAsStream(RESOURCE_NAME);
                lazzyMaterialsStrings = new PropertyResourceBundle(is);
                is.close();
            } catch (IOException e) {
                // This exception is caught by getNameFromZ and getSymbolFromZ, so an unreadable
                // file yields their fallback text instead of an error.
                throw new MissingResourceException(e.toString(), Isotope.class.toString(), RESOURCE_NAME);
            }
        }
        return lazzyMaterialsStrings;
    }

    private static String getResourceKeyFromZ(int Z) {
        // Z=92 gives key z92; the getters then append .n for the name or .s for the symbol.
        return KEY_PREFIX + Integer.toString(Z);
    }

    public static String getNameFromZ(int Z) {
        try {
            return getMaterialsStrings().getString(getResourceKeyFromZ(Z) + KEY_NAME_SUFFIX);
        } catch (MissingResourceException e) {
            // A missing key or an unreadable file gives text such as Z=92 instead of a name.
            return "Z=" + Integer.toString(Z);
        }
    }

    /**
     * Never throw an exception. Some isotopes are stored in the properties, some not.
     * Both cases must be supported.
     */
    public static String getSymbolFromZ(int Z) {
        try {
            return getMaterialsStrings().getString(getResourceKeyFromZ(Z) + KEY_SYMBOL_SUFFIX);
        } catch (MissingResourceException e) {
            // The fallback is wrapped in parentheses, as in (Z=120), unlike the name fallback.
            return "(Z="+Z+")";
        }
    }

    public static final int Z_URANIUM = 92;
    public static final int Z_PLUTONIUM = 94;
    public static final int Z_AMERICIUM = 95;
}
