/*
 * Immutable key that identifies a profile across text and binary sensitivity sources; the
 * summarized-coefficients extractor uses it as a map key. The signed unitOrMaterialNumber is
 * decoded by getUnitNumber and getMaterialNumber, and getRegionNumber maps regions of zero or
 * below to null. equals and hashCode compare the raw fields, so unit 3 and material 3 (stored as
 * -3) are different keys.
 */
package org.brametro.sens.domain.sensitivity;

import java.io.Serializable;

/**
 * Identifies a sensitivity profile whatever the file it comes from: isotope, sensitivity
 * (reaction), and the part of the system it covers. The sign of unitOrMaterialNumber carries its
 * meaning: positive is a unit number, negative is a material number stored negated, and zero with
 * region zero is the whole system.
 */
public class SensitivityGenericProfileId implements Serializable {
	public static final long	serialVersionUID	= 4920538032656433989L;

	private final String		isotopeName;
	private final String		sensitivityName;
	private final int			unitOrMaterialNumber;
	private final int			regionNumber;

	public SensitivityGenericProfileId(String isotopeName, String sensitivityName, int unitOrMaterialNumber,
			int regionNumber) {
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

	/**
	 * Null for a material and for the whole system.
	 */
	public Integer getUnitNumber() {
		return (unitOrMaterialNumber > 0) ? Integer.valueOf(unitOrMaterialNumber) : null;
	}

	/**
	 * Null for a unit and for the whole system.
	 */
	public Integer getMaterialNumber() {
		// Negating the stored value turns it back into the material number: stored -7 gives
		// material 7, and stored 0 gives null.
		return (unitOrMaterialNumber < 0) ? Integer.valueOf(-unitOrMaterialNumber) : null;
	}

	/**
	 * Null when no region is given.
	 */
	public Integer getRegionNumber() {
		// A region of 0 or below reads as null, as for the whole-system ids the binary extraction
		// builds with region 0.
		return (regionNumber > 0) ? Integer.valueOf(regionNumber) : null;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (isotopeName == null ? 0 : isotopeName.hashCode());
		result = prime * result + (sensitivityName == null ? 0 : sensitivityName.hashCode());
		// The signed raw value is hashed, so a unit and a material with the same number usually
		// hash differently.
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
		// The check uses getClass rather than instanceof, so an instance of a subclass never
		// equals a plain instance.
		if (getClass() != obj.getClass())
			return false;
		SensitivityGenericProfileId other = (SensitivityGenericProfileId) obj;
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
		return unitOrMaterialNumber == other.unitOrMaterialNumber && regionNumber == other.regionNumber;
	}
}
