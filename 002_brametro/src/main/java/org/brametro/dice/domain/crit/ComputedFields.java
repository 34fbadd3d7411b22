/*
 * Derives, for one subcase, each uranium, plutonium and americium isotope's weight share and the
 * subcase's Pu/(U+Pu) ratio from the percents and atomic weights in its isotope composition map.
 * sumIsotopeWeight adds percent times weight for each element. computeUAndPuWeightPercent divides
 * each isotope's own product by the matching sum, rounds the result through a shared DecimalFormat
 * into a BigDecimal, and stores it only when it differs from what is already there. Each stored
 * value is echoed as a line on the PrintWriter, and the returned flag tells the caller whether the
 * subcase changed.
 */
package org.brametro.dice.domain.crit;

import java.io.PrintWriter;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

import org.brametro.dice.domain.Isotope;

public class ComputedFields {

	/**
	 * Keeps up to four decimals and drops trailing zeros; the English symbols keep '.' as the
	 * separator, so the BigDecimal constructor can parse the text back whatever the default locale
	 * is.
	 */
	private static final DecimalFormat dfWeightPc = new DecimalFormat("##0.####", new DecimalFormatSymbols(Locale.ENGLISH));

	/**
	 * Two-decimal format for the Pu/(U+Pu) ratio, so 0.456 becomes "0.46".
	 */
	private static final DecimalFormat dfPuURatio = new DecimalFormat("##0.##", new DecimalFormatSymbols(Locale.ENGLISH));

	private ComputedFields() {
	}

	/**
	 * Returns the sum of percent times atomic weight over the isotopes whose atomic number equals
	 * Z; isotopes with a null percent add nothing, and an element with no matching isotope yields
	 * 0.
	 */
	private static double sumIsotopeWeight(Map<Isotope, CompositionIsotope> subcaseComposition, int Z) {
		double sum = 0d;
		for (Entry<Isotope, CompositionIsotope> e : subcaseComposition.entrySet()) {
			Isotope iso = e.getKey();
			CompositionIsotope ci = e.getValue();
			if (iso.getZ() == Z) {
				if (ci.getPercent() != null) {
					sum += ci.getPercent().doubleValue() * iso.getWeight().doubleValue();
				}
			}
		}
		return sum;
	}

	/**
	 * Recomputes the U, Pu and Am weight percents and the Pu/(U+Pu) ratio of the subcase,
	 * printing every changed value to the writer.
	 *
	 * @return true if any value was changed
	 */
	public static boolean computeUAndPuWeightPercent(CritSubcase subcase, PrintWriter pw) {
		// Set by any of the four update branches; stays false when every recomputed value matches
		// what is stored or nothing could be computed.
		boolean result = false;
		Map<Isotope, CompositionIsotope> subcaseComposition = subcase.getCompositionIsotopesMap();
		// All three sums are taken in a first pass because each isotope's share divides by its
		// element's complete sum; a zero sum later skips that element's updates instead of
		// dividing by zero.
		double uSum = sumIsotopeWeight(subcaseComposition, Isotope.Z_URANIUM);
		double puSum = sumIsotopeWeight(subcaseComposition, Isotope.Z_PLUTONIUM);
		double amSum = sumIsotopeWeight(subcaseComposition, Isotope.Z_AMERICIUM);
		for (Entry<Isotope, CompositionIsotope> e : subcaseComposition.entrySet()) {
			Isotope iso = e.getKey();
			CompositionIsotope ci = e.getValue();
			if (iso.getZ() == Isotope.Z_URANIUM) {
				if (ci.getPercent() != null) {
					if (!Double.isNaN(uSum) && uSum > 0d) {
						// Worked example: uranium isotopes at 5 and 95 percent with weights 235
						// and 238 give uSum = 1175 + 22610 = 23785, so the first one gets 1175 /
						// 23785, formatted as "0.0494".
						final double newWeightPc = ci.getPercent().doubleValue() * iso.getWeight().doubleValue() / uSum;
						String newWeightPcStr = dfWeightPc.format(newWeightPc);
						// Going through the formatted string fixes the rounding and scale of the
						// stored value, so a second run on unchanged input produces equal
						// BigDecimals and reports no change.
						BigDecimal newWeightPcBd = new BigDecimal(newWeightPcStr);
						BigDecimal oldWeightPcBd = ci.getWeightpc();
						// BigDecimal.equals also compares scale, so a stored "0.50" counts as
						// different from a recomputed "0.5" and is overwritten and logged with the
						// old value in parentheses.
						if (oldWeightPcBd == null) {
							ci.setWeightpc(newWeightPcBd);
							result = true;
							pw.println(subcase.getId().toString() + " " + iso.getId() + " -> " + newWeightPcBd);
						} else if (!oldWeightPcBd.equals(newWeightPcBd)) {
							ci.setWeightpc(newWeightPcBd);
							result = true;
							pw.println(subcase.getId().toString() + " " + iso.getId() + " -> " + newWeightPcBd + "(" + oldWeightPcBd + ")");
						}
					}
				}
			}
			if (iso.getZ() == Isotope.Z_PLUTONIUM) {
				if (ci.getPercent() != null) {
					if (!Double.isNaN(puSum) && puSum > 0d) {
						final double newWeightPc = ci.getPercent().doubleValue() * iso.getWeight().doubleValue() / puSum;
						String newWeightPcStr = dfWeightPc.format(newWeightPc);
						BigDecimal newWeightPcBd = new BigDecimal(newWeightPcStr);
						BigDecimal oldWeightPcBd = ci.getWeightpc();
						if (oldWeightPcBd == null) {
							ci.setWeightpc(newWeightPcBd);
							result = true;
							pw.println(subcase.getId().toString() + " " + iso.getId() + " -> " + newWeightPcBd);
						} else if (!oldWeightPcBd.equals(newWeightPcBd)) {
							ci.setWeightpc(newWeightPcBd);
							result = true;
							pw.println(subcase.getId().toString() + " " + iso.getId() + " -> " + newWeightPcBd + "(" + oldWeightPcBd + ")");
						}
					}
				}
			}
			if (iso.getZ() == Isotope.Z_AMERICIUM) {
				if (ci.getPercent() != null) {
					// Americium shares also need a positive plutonium sum, since the divisor is
					// the Pu and Am total; with no plutonium, americium entries keep their stored
					// value.
					if (!Double.isNaN(amSum) && amSum > 0d && !Double.isNaN(puSum) && puSum > 0d) {
						final double newWeightPc = ci.getPercent().doubleValue() * iso.getWeight().doubleValue() / (amSum + puSum); // Am is relative to the Pu + Am weight
						String newWeightPcStr = dfWeightPc.format(newWeightPc);
						BigDecimal newWeightPcBd = new BigDecimal(newWeightPcStr);
						BigDecimal oldWeightPcBd = ci.getWeightpc();
						if (oldWeightPcBd == null) {
							ci.setWeightpc(newWeightPcBd);
							result = true;
							pw.println(subcase.getId().toString() + " " + iso.getId() + " -> " + newWeightPcBd);
						} else if (!oldWeightPcBd.equals(newWeightPcBd)) {
							ci.setWeightpc(newWeightPcBd);
							result = true;
							pw.println(subcase.getId().toString() + " " + iso.getId() + " -> " + newWeightPcBd + "(" + oldWeightPcBd + ")");
						}
					}
				}
			}
		}
		// The ratio is computed when uranium or plutonium contributes any weight; a subcase with
		// only uranium gets 0 and one with only plutonium gets 1.
		if (!Double.isNaN(uSum) && !Double.isNaN(puSum) && (uSum + puSum) > 0d) {
			final double newPuURatio = puSum / (uSum + puSum);
			String newPuURatioStr = dfPuURatio.format(newPuURatio);
			BigDecimal newPuURatioBd = new BigDecimal(newPuURatioStr);
			BigDecimal oldPuURatioBd = subcase.getPuURatio();
			if (oldPuURatioBd == null) {
				subcase.setPuURatio(newPuURatioBd);
				result = true;
				pw.println(subcase.getId().toString() + " Pu/(U+Pu) -> " + newPuURatioBd);
			} else if (oldPuURatioBd.doubleValue() != newPuURatioBd.doubleValue()) {
				subcase.setPuURatio(newPuURatioBd);
				result = true;
				pw.println(subcase.getId().toString() + " Pu/(U+Pu) -> " + newPuURatioBd + "(" + oldPuURatioBd + ")");
			}
		}
		return result;
	}
}
