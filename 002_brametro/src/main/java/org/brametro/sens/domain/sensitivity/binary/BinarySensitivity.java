/*
 * Holds a group-wise sensitivity as energy bounds plus profiles keyed by (isotope, reaction),
 * stored in a TreeMap so that iteration and serialization follow ProfileId order. Only package
 * code builds instances: BinarySensitivityIO.read, the converter and the collapse class create one
 * with the bounds and then call addProfile. addProfile checks each profile's length against the
 * group count and rejects duplicate ids. Readers iterate with getProfilesIds and fetch arrays with
 * getProfileUnchecked; the arrays are shared, not copied.
 */
package org.brametro.sens.domain.sensitivity.binary;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Collections;
import java.util.SortedSet;
import java.util.TreeMap;

/**
 * Compact form of a sensitivity file: the energy bounds and, for each (isotope, reaction) pair,
 * one sensitivity per group. Unlike the TSUNAMI files there is one profile per pair, for the whole
 * system. Written and read by {@link BinarySensitivityIO}.
 */
public class BinarySensitivity implements Serializable {
	public static final long	serialVersionUID	= 4920538032656433989L;

	/**
	 * Key of a profile; sorted by isotope, then reaction.
	 */
	public static class ProfileId implements Comparable<ProfileId>, Serializable {
		public static final long	serialVersionUID	= 4920538032656433989L;

		private final String		isotopeIdStr;
		private final String		reactionIdStr;

		public ProfileId(String isotopeIdStr, String reactionIdStr) {
			// Nulls are refused here, so compareTo, equals and hashCode can dereference both
			// fields without checks.
			if (isotopeIdStr == null)
				throw new NullPointerException("isotopeIdStr");
			if (reactionIdStr == null)
				throw new NullPointerException("reactionIdStr");
			this.isotopeIdStr = isotopeIdStr;
			this.reactionIdStr = reactionIdStr;
		}

		public String getIsotopeIdStr() {
			return isotopeIdStr;
		}

		public String getReactionIdStr() {
			return reactionIdStr;
		}

		@Override
		public int compareTo(ProfileId o) {
			// String.compareTo orders case-sensitively, e.g. "u-235"/"capture" sorts before
			// "u-235"/"fission".
			int r = isotopeIdStr.compareTo(o.isotopeIdStr);
			if (r != 0) {
				return r;
			}
			return reactionIdStr.compareTo(o.reactionIdStr);
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (!(obj instanceof ProfileId))
				return false;
			ProfileId other = (ProfileId) obj;
			return isotopeIdStr.equals(other.isotopeIdStr) && reactionIdStr.equals(other.reactionIdStr);
		}

		@Override
		public int hashCode() {
			// The hash uses the same two strings as equals, which keeps the two methods
			// consistent.
			return 31 * isotopeIdStr.hashCode() + reactionIdStr.hashCode();
		}

		@Override
		public String toString() {
			return isotopeIdStr + "/" + reactionIdStr;
		}
	}

	/**
	 * The sensitivities of one profile, one per energy group.
	 */
	public static class Profile implements Serializable {
		public static final long	serialVersionUID	= 4920538032656433989L;

		private final double[]		sens;

		/**
		 * The constructor is package-private, so profiles are created only through addProfile,
		 * which checks the length.
		 */
		Profile(double[] sens) {
			this.sens = sens;
		}

		/**
		 * Returns the stored array itself, not a copy: callers must not change it.
		 */
		public double[] getSens() {
			return sens;
		}
	}

	/**
	 * Group bounds in decreasing energy; one more than the groups.
	 */
	private final double[]							eValues;

	/**
	 * The sorted keys give the order used by getProfilesIds and by BinarySensitivityIO.write.
	 */
	private final TreeMap<ProfileId, Profile>	profiles	= new TreeMap<ProfileId, Profile>();

	BinarySensitivity(double[] eValues) {
		this.eValues = eValues;
	}

	/**
	 * @throws IllegalArgumentException when the id is already present or the number of values is
	 *             not the number of groups
	 */
	void addProfile(ProfileId profileId, double[] sens) {
		// Example: 4 bounds make 3 groups, so every profile needs exactly 3 values.
		if (sens.length != eValues.length - 1) {
			throw new IllegalArgumentException("Profile [" + profileId + "] has " + sens.length + " values, "
					+ (eValues.length - 1) + " groups expected");
		}
		if (profiles.containsKey(profileId)) {
			throw new IllegalArgumentException("Profile [" + profileId + "] already present");
		}
		profiles.put(profileId, new Profile(sens));
	}

	/**
	 * Returns the stored array itself, not a copy.
	 */
	public double[] getEValues() {
		return eValues;
	}

	/**
	 * A read-only view, sorted.
	 */
	public SortedSet<ProfileId> getProfilesIds() {
		// The view reflects the live map, so profiles added later appear in it.
		return Collections.unmodifiableSortedSet(profiles.navigableKeySet());
	}

	/**
	 * @return null when there is no such profile
	 */
	public Profile getProfileUnchecked(ProfileId profileId) {
		return profiles.get(profileId);
	}

	/**
	 * The content in the format of {@link BinarySensitivityIO}.
	 */
	public byte[] toByteArray() throws IOException {
		// BinarySensitivityIO.write flushes its buffered stream, so bos holds every byte by the
		// time toByteArray runs.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		BinarySensitivityIO.write(this, bos);
		return bos.toByteArray();
	}
}
