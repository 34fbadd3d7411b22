/*
 * Keeps the isotopes whose getZ equals z in a new TreeSet ordered by Isotope's natural order,
 * leaving the input unchanged; no match gives an empty set.
 */
package org.brametro.dice.service;

import java.util.SortedSet;
import java.util.TreeSet;

import org.brametro.dice.domain.Isotope;

/**
 * Static helper methods for isotope lookups.
 *
 */
public class LookupsServiceHelper {

    private LookupsServiceHelper() {
    }

    public static SortedSet<Isotope> getIsotopes(SortedSet<Isotope> isotopes, int z) {
        SortedSet<Isotope> result = new TreeSet<Isotope>();
        for (Isotope isotope : isotopes) {
            if (isotope.getZ() == z) result.add(isotope);
        }
        return result;
    }
}
