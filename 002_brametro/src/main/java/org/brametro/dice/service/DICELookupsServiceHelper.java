package org.brametro.dice.service;

import java.util.SortedSet;
import java.util.TreeSet;

import org.brametro.dice.domain.Isotope;

/**
 * Helper methods for implementation class 
 * 
 */
public class DICELookupsServiceHelper {

	/**
	 * Constructor.
	 */
	private DICELookupsServiceHelper() {
	}

	/**
	 * Filters given set of isotopes by given Z.
	 * 
	 * @param isotopes complete set of isotopes
	 * @param z the atomic number
	 * @return filtered isotopes
	 */
	public static SortedSet<Isotope> getIsotopes(SortedSet<Isotope> isotopes, int z) {
		// This is a new set in Isotope's natural ordering, and the input is left unchanged. It is
		// empty when no isotope has atomic number z.
		SortedSet<Isotope> result = new TreeSet<Isotope>();
		for (Isotope isotope : isotopes) {
			if (isotope.getZ() == z) {
				result.add(isotope);
			}
		}
		return result;
	}

}
