/*
 * Value object that pairs a display name with an array of energy bounds and serves as the target
 * structure when sensitivities are collapsed. Equality and hashing look only at the bounds, so two
 * structures read under different names are the same key in a set or map. toString shows the name.
 */
package org.brametro.sens.domain;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A named energy group structure: the group bounds in decreasing energy, so n bounds make n-1
 * groups. Two structures are equal when their bounds are equal, whatever their names.
 */
public class EnergyGroups implements Serializable {
	public static final long	serialVersionUID	= 4920538032656433989L;

	private final String		name;

	private final double[]		bounds;

	/**
	 * @param name label of the structure, e.g. the name of the file it was read from
	 * @param bounds group bounds in decreasing energy; kept as given, not copied
	 */
	public EnergyGroups(String name, double[] bounds) {
		this.name = name;
		this.bounds = bounds;
	}

	/**
	 * Returns the stored array itself, not a copy.
	 */
	public double[] getBounds() {
		return bounds;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof EnergyGroups)) {
			return false;
		}
		// Because the array is not copied, changing it after construction changes both the
		// equality and the hash code of this object.
		return Arrays.equals(bounds, ((EnergyGroups) obj).bounds);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(bounds);
	}

	/**
	 * The name, used as the label of the structure in lists.
	 */
	@Override
	public String toString() {
		return name;
	}
}
