/*
 * Holds one parsed three-dimensional sensitivity data set: title, keff, the energy-group bounds
 * and a map of sensitivity profiles keyed by ProfileId. Tsunami3DFileParser fills it through the
 * setters and addProfile, which rejects a repeated id. The query methods copy all profiles into a
 * TreeSet ordered by the comparator chosen for the requested sort order, then filter by isotope
 * and, where given, by sensitivity name. The comparators order ids by isotope, sensitivity name,
 * unit or material number, then region number. The absolute-value orders break ties this way.
 */
package org.brametro.dice.domain.crit.sensitivity.tsunami3d;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.SortedSet;
import java.util.TreeSet;

import org.brametro.dice.domain.crit.sensitivity.ESensitivitiesSortOrder;

public class Tsunami3DFile {

	private String   title;
	private double   keff;
	/**
	 * Filled by the parser with one more value than there are groups, in strictly decreasing
	 * order.
	 */
	private double[] eValues;

	/**
	 * Key of a profile; all four fields count in equals, hashCode and ordering. The sign of
	 * unitOrMaterialNumber tells a unit (positive) from a material (negative), and 0 means
	 * neither.
	 */
	public static class ProfileId implements Comparable<ProfileId> {

		private String  isotopeName;
		private String  sensitivityName;
		private int     unitOrMaterialNumber;
		private int     regionNumber;

		public ProfileId(String isotopeName, String sensitivityName, int unitOrMaterialNumber, int regionNumber) {
			this.isotopeName = isotopeName;
			this.sensitivityName = sensitivityName;
			this.unitOrMaterialNumber = unitOrMaterialNumber;
			this.regionNumber = regionNumber;
		}

		public String getIsotopeName() {
			return isotopeName;
		}

		public String getSensitivityName() {
			return sensitivityName;
		}

		public int getInternalUnitOrMaterialNumber() {
			return unitOrMaterialNumber;
		}

		public int getInternalRegionNumber() {
			return regionNumber;
		}

		/**
		 * For example, an internal value of 4 gives unit 4 and no material, while -4 gives no unit
		 * and material 4; 0 gives null from both.
		 */
		public Integer getUnitNumber() {
			return (unitOrMaterialNumber > 0) ? Integer.valueOf(unitOrMaterialNumber) : null;
		}

		public Integer getMaterialNumber() {
			return (unitOrMaterialNumber < 0) ? Integer.valueOf(-unitOrMaterialNumber) : null;
		}

		public Integer getRegionNumber() {
			return (regionNumber > 0) ? Integer.valueOf(regionNumber) : null;
		}

		/**
		 * Treats null names like equals does, so ids that are equal always hash alike.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + (isotopeName == null ? 0 : isotopeName.hashCode());
			result = prime * result + (sensitivityName == null ? 0 : sensitivityName.hashCode());
			result = prime * result + unitOrMaterialNumber;
			result = prime * result + regionNumber;
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			ProfileId other = (ProfileId) obj;
			if (isotopeName == null) {
				if (other.isotopeName != null)
					return false;
			} else if (!isotopeName.equals(other.isotopeName))
				return false;
			if (sensitivityName == null) {
				if (other.sensitivityName != null)
					return false;
			} else if (!sensitivityName.equals(other.sensitivityName))
				return false;
			if (unitOrMaterialNumber != other.unitOrMaterialNumber)
				return false;
			if (regionNumber != other.regionNumber)
				return false;
			return true;
		}

		/**
		 * Natural ordering is the same as ProfileIdAlphabeticalOrder, which compares every field
		 * that equals checks. A sorted set of ids therefore keeps exactly the distinct ids.
		 */
		@Override
		public int compareTo(ProfileId o) {
			return ProfileIdAlphabeticalOrder.INSTANCE.compare(this, o);
		}

	}

	public static class Profile {

		private ProfileId profileId;
		private int       nuclideId;
		private int       mt;
		private double    energyIntegratedSensCoeff;
		private double    stdDevEnergyIntegratedSensCoeff;
		private double    sumAbsValueGroupwiseSens;

		/**
		 * One value per energy group; the two arrays must have the same length, as the assertion
		 * in setSensitivitiesAndDelta checks.
		 */
		private double[]  sensitivities;
		private double[]  deltaSensitivities;

		public Profile(ProfileId profileId) {
			this.profileId = profileId;
		}

		public ProfileId getProfileId() {
			return profileId;
		}

		public String getIsotopeName() {
			return profileId.getIsotopeName();
		}

		public String getSensitivityName() {
			return profileId.getSensitivityName();
		}

		public Integer getUnitNumber() {
			return profileId.getUnitNumber();
		}

		public Integer getMaterialNumber() {
			return profileId.getMaterialNumber();
		}

		public Integer getRegionNumber() {
			return profileId.getRegionNumber();
		}

		public int getNuclideId() {
			return nuclideId;
		}

		public void setNuclideId(int nuclideId) {
			this.nuclideId = nuclideId;
		}

		public int getMt() {
			return mt;
		}

		public void setMt(int mt) {
			this.mt = mt;
		}

		public double getEnergyIntegratedSensCoeff() {
			return energyIntegratedSensCoeff;
		}

		public void setEnergyIntegratedSensCoeff(double energyIntegratedSensitivityCoefficient) {
			this.energyIntegratedSensCoeff = energyIntegratedSensitivityCoefficient;
		}

		public double getStdDevEnergyIntegratedSensCoeff() {
			return stdDevEnergyIntegratedSensCoeff;
		}

		public void setStdDevEnergyIntegratedSensCoeff(double stdDevEnergyIntegratedSensCoeff) {
			this.stdDevEnergyIntegratedSensCoeff = stdDevEnergyIntegratedSensCoeff;
		}

		public double getSumAbsValueGroupwiseSens() {
			return sumAbsValueGroupwiseSens;
		}

		public void setSumAbsValueGroupwiseSens(double sumAbsValueGroupwiseSens) {
			this.sumAbsValueGroupwiseSens = sumAbsValueGroupwiseSens;
		}

		public void setSensitivitiesAndDelta(double[] sensitivities, double[] deltaSensitivities) {
			assert sensitivities.length == deltaSensitivities.length;
			this.sensitivities = sensitivities;
			this.deltaSensitivities = deltaSensitivities;
		}

		/**
		 * Returns a copy, so callers cannot change the stored values; setSensitivitiesAndDelta
		 * must have been called first.
		 */
		public double[] getSensitivities() {
			double[] r = new double[this.sensitivities.length];
			System.arraycopy(this.sensitivities, 0, r, 0, this.sensitivities.length);
			return r;
		}

		public double[] getDeltaSensitivities() {
			double[] r = new double[this.deltaSensitivities.length];
			System.arraycopy(this.deltaSensitivities, 0, r, 0, this.deltaSensitivities.length);
			return r;
		}

		/**
		 * True when every groupwise sensitivity is exactly 0.0, and also for a zero-length array;
		 * the deltas are not looked at.
		 */
		public boolean isEmpty() {
			for (int i = 0 ; i < sensitivities.length ; i++) {
				if (sensitivities[i] != 0.0) {
					return false;
				}
			}
			return true;
		}

	}

	public static class ProfileAlphabeticalOrder implements Comparator<Profile> {

		public static final ProfileAlphabeticalOrder INSTANCE = new ProfileAlphabeticalOrder();

		private ProfileAlphabeticalOrder() {
		}

		@Override
		public int compare(Profile p1, Profile p2) {
			return ProfileIdAlphabeticalOrder.INSTANCE.compare(p1.getProfileId(), p2.getProfileId());
		}

	}

	/**
	 * Ordering used by the natural order of ProfileId and by every other comparator here for ties.
	 * Names are compared with String.compareTo and must not be null.
	 */
	public static class ProfileIdAlphabeticalOrder implements Comparator<ProfileId> {

		public static final ProfileIdAlphabeticalOrder INSTANCE = new ProfileIdAlphabeticalOrder();

		private ProfileIdAlphabeticalOrder() {
		}

		@Override
		public int compare(ProfileId pid1, ProfileId pid2) {
			int r = pid1.getIsotopeName().compareTo(pid2.getIsotopeName());
			if (r != 0) {
				return r;
			}
			r = pid1.getSensitivityName().compareTo(pid2.getSensitivityName());
			if (r != 0) {
				return r;
			}
			// The whole-system entry (0) comes first. Other values then sort numerically, so
			// materials come before units: 0, -3, -1, 2, 5 means none, material 3, material 1,
			// unit 2, unit 5.
			if ((pid1.getInternalUnitOrMaterialNumber() == 0) && (pid2.getInternalUnitOrMaterialNumber() != 0)) {
				return -1;
			}
			if ((pid1.getInternalUnitOrMaterialNumber() != 0) && (pid2.getInternalUnitOrMaterialNumber() == 0)) {
				return 1;
			}
			if (pid1.getInternalUnitOrMaterialNumber() < pid2.getInternalUnitOrMaterialNumber()) {
				return -1;
			} else if (pid1.getInternalUnitOrMaterialNumber() > pid2.getInternalUnitOrMaterialNumber()) {
				return 1;
			}
			// Region numbers have no special case: plain numeric order, so region 0 precedes
			// positive regions.
			if (pid1.getInternalRegionNumber() < pid2.getInternalRegionNumber()) {
				return -1;
			} else if (pid1.getInternalRegionNumber() > pid2.getInternalRegionNumber()) {
				return 1;
			}
			return 0;
		}

	}

	/**
	 * Orders by the stored sum of absolute groupwise sensitivities, smallest first. Equal sums
	 * fall back to the alphabetical order, so two distinct profiles never compare as 0 and none is
	 * lost in a TreeSet.
	 */
	public static class ProfileAbsValueOrder implements Comparator<Profile> {

		public static final ProfileAbsValueOrder INSTANCE = new ProfileAbsValueOrder();

		private ProfileAbsValueOrder() {
		}

		@Override
		public int compare(Profile p1, Profile p2) {
			if (p1.getSumAbsValueGroupwiseSens() < p2.getSumAbsValueGroupwiseSens()) {
				return -1;
			} else if (p1.getSumAbsValueGroupwiseSens() > p2.getSumAbsValueGroupwiseSens()) {
				return 1;
			} else {
				return ProfileAlphabeticalOrder.INSTANCE.compare(p1, p2);
			}
		}

	}

	/**
	 * Same as ProfileAbsValueOrder but with largest sums first; ties are still broken
	 * alphabetically in ascending order.
	 */
	public static class ProfileReverseAbsValueOrder implements Comparator<Profile> {

		public static final ProfileReverseAbsValueOrder INSTANCE = new ProfileReverseAbsValueOrder();

		private ProfileReverseAbsValueOrder() {
		}

		@Override
		public int compare(Profile p1, Profile p2) {
			if (p1.getSumAbsValueGroupwiseSens() < p2.getSumAbsValueGroupwiseSens()) {
				return 1;
			} else if (p1.getSumAbsValueGroupwiseSens() > p2.getSumAbsValueGroupwiseSens()) {
				return -1;
			} else {
				return ProfileAlphabeticalOrder.INSTANCE.compare(p1, p2);
			}
		}

	}

	/**
	 * Each id appears at most once, because addProfile refuses duplicates.
	 */
	private Map<ProfileId, Profile> profilesMap = new HashMap<ProfileId, Profile>();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public double getKeff() {
		return keff;
	}

	public void setKeff(double keff) {
		this.keff = keff;
	}

	/**
	 * Returns the stored array itself, not a copy.
	 */
	public double[] getEValues() {
		return this.eValues;
	}

	public void setEValues(double[] values) {
		this.eValues = values;
	}

	/**
	 * A second profile with an equal id throws IllegalArgumentException and leaves the first in
	 * place.
	 */
	public void addProfile(Profile profile) {
		if (profilesMap.containsKey(profile.getProfileId())) {
			throw new IllegalArgumentException("Profile [" + profile.getProfileId() + "] already present");
		}
		profilesMap.put(profile.getProfileId(), profile);
	}

	/**
	 * Throws NoSuchElementException for an unknown id instead of returning null.
	 */
	public Profile getProfile(ProfileId profileId) {
		if (!profilesMap.containsKey(profileId)) {
			throw new NoSuchElementException("No such Profile [" + profileId + "]");
		}
		return profilesMap.get(profileId);
	}

	/**
	 * A null sortOrder makes the switch throw NullPointerException; an enum constant not listed
	 * here throws IllegalArgumentException.
	 */
	private Comparator<Profile> getComparator(ESensitivitiesSortOrder sortOrder) {
		switch (sortOrder) {
		case ALPHABETICAL:
			return ProfileAlphabeticalOrder.INSTANCE;

		case DECREASING_ABS:
			return ProfileReverseAbsValueOrder.INSTANCE;

		case INCREASING_ABS:
			return ProfileAbsValueOrder.INSTANCE;

		default:
			throw new IllegalArgumentException("Unexpected sortOrder : " + sortOrder);
		}
	}

	/**
	 * One name is added per matching profile, so a sensitivity with several unit, material or
	 * region profiles appears several times in the list.
	 */
	public List<String> getSensitivityNames(String isotopeName, ESensitivitiesSortOrder sortOrder) {
		Comparator<Profile> comp = getComparator(sortOrder);

		// Sorting the whole map before filtering keeps every profile, since the comparators only
		// return 0 for equal ids.
		SortedSet<Profile> sortedProfiles = new TreeSet<Profile>(comp);
		sortedProfiles.addAll(profilesMap.values());

		List<String> result = new ArrayList<String>();
		for (Profile profile : sortedProfiles) {
			if (profile.getIsotopeName().equals(isotopeName)) {
				result.add(profile.getSensitivityName());
			}
		}

		return result;
	}

	/**
	 * Distinct isotope names in String natural order, whatever order the map yields them in.
	 */
	public SortedSet<String> getIsotopeNames() {
		SortedSet<String> result = new TreeSet<String>();
		for (Profile profile : profilesMap.values()) {
			ProfileId profileId = profile.getProfileId();
			String isotopeName = profileId.getIsotopeName();
			result.add(isotopeName);
		}
		return result;
	}

	/**
	 * Builds the same list as getSensitivityNames, except that the name comparison is made from
	 * the isotopeName argument, which therefore must not be null.
	 */
	public List<String> getSensitivitiesNames(String isotopeName, ESensitivitiesSortOrder sortOrder) {
		Comparator<Profile> comp = getComparator(sortOrder);

		SortedSet<Profile> sortedProfiles = new TreeSet<Profile>(comp);
		sortedProfiles.addAll(profilesMap.values());

		List<String> result = new ArrayList<String>();
		for (Profile profile : sortedProfiles) {
			ProfileId profileId = profile.getProfileId();
			if (isotopeName.equals(profileId.getIsotopeName())) {
				result.add(profileId.getSensitivityName());
			}
		}
		return result;
	}

	/**
	 * Ids matching both isotope and sensitivity name, one per unit, material or region profile, in
	 * the requested order.
	 */
	public List<ProfileId> getProfiles(String isotopeName, String sensitivityName, ESensitivitiesSortOrder sortOrder) {
		Comparator<Profile> comp = getComparator(sortOrder);

		SortedSet<Profile> sortedProfiles = new TreeSet<Profile>(comp);
		sortedProfiles.addAll(profilesMap.values());

		List<ProfileId> result = new ArrayList<ProfileId>();
		for (Profile profile : sortedProfiles) {
			ProfileId profileId = profile.getProfileId();
			if (isotopeName.equals(profileId.getIsotopeName()) && sensitivityName.equals(profileId.getSensitivityName())) {
				result.add(profileId);
			}
		}

		return result;
	}

	/**
	 * All ids of the isotope across every sensitivity name, in the requested order.
	 */
	public List<ProfileId> getProfiles(String isotopeName, ESensitivitiesSortOrder sortOrder) {
		Comparator<Profile> comp = getComparator(sortOrder);

		SortedSet<Profile> sortedProfiles = new TreeSet<Profile>(comp);
		sortedProfiles.addAll(profilesMap.values());

		List<ProfileId> result = new ArrayList<ProfileId>();
		for (Profile profile : sortedProfiles) {
			ProfileId profileId = profile.getProfileId();
			if (isotopeName.equals(profileId.getIsotopeName())) {
				result.add(profileId);
			}
		}

		return result;
	}

	/**
	 * Ids of the profiles of the isotope, in alphabetical order.
	 * @param wholeSystemOnly true to keep only the profiles of the whole system (unit or material
	 *            number 0 and region number 0), leaving out the per-unit, per-material and
	 *            per-region parts, which would count the same sensitivity again
	 */
	public SortedSet<ProfileId> getProfiles(String isotopeName, boolean wholeSystemOnly) {
		// Uses the natural ordering of ProfileId, which is the alphabetical order.
		SortedSet<ProfileId> result = new TreeSet<ProfileId>();
		for (ProfileId profileId : profilesMap.keySet()) {
			if (isotopeName.equals(profileId.getIsotopeName())) {
				if (!wholeSystemOnly
						|| (profileId.getInternalUnitOrMaterialNumber() == 0 && profileId.getInternalRegionNumber() == 0)) {
					result.add(profileId);
				}
			}
		}
		return result;
	}

	/**
	 * Unknown ids throw NoSuchElementException through getProfile.
	 */
	public boolean isEmpty(ProfileId profileId) {
		Profile profile = getProfile(profileId);
		return profile.isEmpty();
	}

}
