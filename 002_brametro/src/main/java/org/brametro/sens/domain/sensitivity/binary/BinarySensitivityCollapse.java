/*
 * Brings binary sensitivities to a form where two of them can be compared profile by profile.
 * canonicalIsotopesReactions renames isotopes and reactions through fixed tables and patterns and
 * sums the profiles that merge. collapseToGroups moves every profile onto another energy group
 * structure. Both methods return a new BinarySensitivity built with addProfile. Applying both with
 * the same flags and the same groups to two sensitivities gives them common ids and common groups.
 */
package org.brametro.sens.domain.sensitivity.binary;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.brametro.sens.domain.EnergyGroups;
import org.brametro.dice.app.gui.theme.crit.plots.EnergyGroupsToolbox;
import org.brametro.sens.domain.sensitivity.binary.BinarySensitivity.Profile;
import org.brametro.sens.domain.sensitivity.binary.BinarySensitivity.ProfileId;

/**
 * Brings binary sensitivities to a common form, so that two of them can be compared profile by
 * profile and group by group.
 */
public class BinarySensitivityCollapse {

	/**
	 * Isotope names that stand for another one: the same nuclide under a thermal-scattering or
	 * compound name (as mapped to handbook isotopes by the sensitivity extraction).
	 */
	private static final Map<String, String>	CANONICAL_ISOTOPES	= new HashMap<String, String>();
	static {
		CANONICAL_ISOTOPES.put("h-poly", "h-1");
		CANONICAL_ISOTOPES.put("hfreegas", "h-1");
		CANONICAL_ISOTOPES.put("dfreegas", "h-2");
		CANONICAL_ISOTOPES.put("be-beo", "be");
		CANONICAL_ISOTOPES.put("bebound", "be");
		CANONICAL_ISOTOPES.put("c-graphite", "c");
		CANONICAL_ISOTOPES.put("o-beo", "o");
	}

	/** zr90-zr5h8 ... zr96-zr5h8: zirconium in zirconium hydride */
	private static final Pattern				PAT_ZR_ZRH			= Pattern.compile("zr(9[0-9])-zr5h8");

	/** a mass number written with leading zeros, like u-0235 */
	private static final Pattern				PAT_LEADING_ZEROS	= Pattern.compile("([a-z]+)-0+([1-9][0-9]*)");

	/**
	 * The reactions kept by canonicalIsotopesReactions, under their canonical name. They do not
	 * overlap: "total", "scatter" and the partial captures are sums of these or parts of them, so
	 * keeping them would count the same sensitivity twice.
	 */
	private static final Map<String, String>	CANONICAL_REACTIONS	= new HashMap<String, String>();
	static {
		CANONICAL_REACTIONS.put("elastic", "elastic");
		CANONICAL_REACTIONS.put("n,n'", "n,n'");
		CANONICAL_REACTIONS.put("inelastic", "n,n'");
		CANONICAL_REACTIONS.put("capture", "capture");
		CANONICAL_REACTIONS.put("fission", "fission");
		CANONICAL_REACTIONS.put("nubar", "nubar");
	}

	/**
	 * The checks run in order: table, then the zirconium-hydride pattern, then leading zeros; a
	 * name that matches none is returned as is. Examples: "zr92-zr5h8" gives "zr-92", "u-0235"
	 * gives "u-235", and "pu-239" stays unchanged.
	 */
	private static String canonicalIsotope(String isotopeIdStr) {
		String r = CANONICAL_ISOTOPES.get(isotopeIdStr);
		if (r != null) {
			return r;
		}
		// matches() requires the whole name to fit the pattern, so any extra text around it
		// prevents the rename.
		Matcher m = PAT_ZR_ZRH.matcher(isotopeIdStr);
		if (m.matches()) {
			return "zr-" + m.group(1);
		}
		// 0+ needs at least one zero and [1-9] forbids an all-zero number, so "u-0" is returned
		// unchanged; upper-case names never match.
		m = PAT_LEADING_ZEROS.matcher(isotopeIdStr);
		if (m.matches()) {
			return m.group(1) + "-" + m.group(2);
		}
		return isotopeIdStr;
	}

	/**
	 * Renames the isotopes and/or reactions to their canonical names. Profiles that end up with
	 * the same (isotope, reaction) are summed group by group: e.g. the sensitivities to "h-poly"
	 * and "hfreegas" both add to "h-1".
	 * @param canonicalIsotopes true to rename the isotopes (other names are kept)
	 * @param canonicalReactions true to keep only elastic, n,n' (also named inelastic), capture,
	 *            fission and nubar, leaving out the other reactions
	 * @return a new binary sensitivity on the same energy bounds
	 */
	public static BinarySensitivity canonicalIsotopesReactions(BinarySensitivity binarySens, boolean canonicalIsotopes,
			boolean canonicalReactions) {
		// addProfile has already enforced that every input profile holds exactly this many values.
		int nbGroups = binarySens.getEValues().length - 1;
		// Sums are keyed by the renamed id, which is what merges aliases; the TreeMap then hands
		// them to addProfile in sorted order.
		Map<ProfileId, double[]> sums = new TreeMap<ProfileId, double[]>();
		for (ProfileId profileId : binarySens.getProfilesIds()) {
			String isotope = profileId.getIsotopeIdStr();
			String reaction = profileId.getReactionIdStr();
			if (canonicalIsotopes) {
				isotope = canonicalIsotope(isotope);
			}
			if (canonicalReactions) {
				// Reactions missing from the table map to null and are dropped, e.g. "total" and
				// "scatter"; "inelastic" becomes "n,n'" and adds into the same sum as "n,n'".
				reaction = CANONICAL_REACTIONS.get(reaction);
				if (reaction == null) {
					continue;
				}
			}
			ProfileId newId = new ProfileId(isotope, reaction);
			double[] sum = sums.get(newId);
			if (sum == null) {
				// Each merged id gets a fresh zeroed array, so the input arrays are only read,
				// never written.
				sum = new double[nbGroups];
				sums.put(newId, sum);
			}
			double[] sens = binarySens.getProfileUnchecked(profileId).getSens();
			for (int i = 0; i < nbGroups; i++) {
				sum[i] += sens[i];
			}
		}
		// The new sensitivity shares the input's bounds array rather than copying it.
		BinarySensitivity result = new BinarySensitivity(binarySens.getEValues());
		for (Entry<ProfileId, double[]> en : sums.entrySet()) {
			// The keys of sums are unique and each array has nbGroups values, so addProfile never
			// throws here.
			result.addProfile(en.getKey(), en.getValue());
		}
		return result;
	}

	/**
	 * Moves every profile onto the given energy groups with
	 * {@link EnergyGroupsToolbox#applyGroups(double[], double[], double[])}: each old group gives
	 * each new group the part of its value proportional to their energy overlap, so the integral
	 * over the range both structures cover is kept.
	 * @return a new binary sensitivity on the bounds of energyGroups
	 */
	public static BinarySensitivity collapseToGroups(BinarySensitivity binarySens, EnergyGroups energyGroups) {
		double[] xs = binarySens.getEValues();
		double[] nxs = energyGroups.getBounds();
		// The result shares the bounds array of energyGroups, so a later change to that array
		// shows in both.
		BinarySensitivity result = new BinarySensitivity(nxs);
		for (ProfileId profileId : binarySens.getProfilesIds()) {
			Profile profile = binarySens.getProfileUnchecked(profileId);
			// applyGroups receives the old bounds, the old values and the new bounds. Its result
			// must hold one value per new group, or addProfile throws IllegalArgumentException.
			result.addProfile(profileId, EnergyGroupsToolbox.applyGroups(xs, profile.getSens(), nxs));
		}
		return result;
	}
}
