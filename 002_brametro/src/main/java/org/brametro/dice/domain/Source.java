/*
 * Value object for a source: four dictionary-backed attributes (type, particle, time dependence,
 * geometry) plus frequency, neutron strength and gamma strength as BigDecimal. All seven fields
 * are optional and all take part in equals and hashCode. A field added later must be added to both
 * methods to keep them consistent.
 */
package org.brametro.dice.domain;

import java.io.Serializable;
import java.math.BigDecimal;

import org.brametro.dice.DICESerialVersionUID;
import org.springframework.util.ObjectUtils;

public class Source implements Serializable {
	public static final long serialVersionUID = DICESerialVersionUID.SERIAL_VERSION_UID;

	private SourceType type;
	private SourceParticle particle;
	private SourceTimeDep timeDep;
	private SourceGeometry geometry;
	private BigDecimal frequency;
	private BigDecimal neutronStrength;
	private BigDecimal gammaStrength;

	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}

		if (!(o instanceof Source)) {
			return false;
		}

		Source other = (Source) o;
		// Two nulls count as equal. BigDecimal equality counts scale, so a strength of 2.0 does
		// not equal 2.00.
		return ObjectUtils.nullSafeEquals(type, other.type)
				&& ObjectUtils.nullSafeEquals(particle, other.particle)
				&& ObjectUtils.nullSafeEquals(timeDep, other.timeDep)
				&& ObjectUtils.nullSafeEquals(geometry, other.geometry)
				&& ObjectUtils.nullSafeEquals(frequency, other.frequency)
				&& ObjectUtils.nullSafeEquals(neutronStrength, other.neutronStrength)
				&& ObjectUtils.nullSafeEquals(gammaStrength, other.gammaStrength)
				;
	}

	public int hashCode() {
		// Equal to 17 times the sum of the seven null-safe hashes, with a null field counting as
		// 0. It uses the same fields as equals, so equal sources hash alike.
		return 17 * ObjectUtils.nullSafeHashCode(type)
				+ 17 * ObjectUtils.nullSafeHashCode(particle)
				+ 17 * ObjectUtils.nullSafeHashCode(timeDep)
				+ 17 * ObjectUtils.nullSafeHashCode(geometry)
				+ 17 * ObjectUtils.nullSafeHashCode(frequency)
				+ 17 * ObjectUtils.nullSafeHashCode(neutronStrength)
				+ 17 * ObjectUtils.nullSafeHashCode(gammaStrength)
				;
	}

	public BigDecimal getFrequency() {
		return this.frequency;
	}

	public void setFrequency(BigDecimal frequency) {
		this.frequency = frequency;
	}

	public BigDecimal getGammaStrength() {
		return this.gammaStrength;
	}

	public void setGammaStrength(BigDecimal gammaStrength) {
		this.gammaStrength = gammaStrength;
	}

	public SourceGeometry getGeometry() {
		return this.geometry;
	}

	public void setGeometry(SourceGeometry geometry) {
		this.geometry = geometry;
	}

	public BigDecimal getNeutronStrength() {
		return this.neutronStrength;
	}

	public void setNeutronStrength(BigDecimal neutronStrength) {
		this.neutronStrength = neutronStrength;
	}

	public SourceParticle getParticle() {
		return this.particle;
	}

	public void setParticle(SourceParticle particle) {
		this.particle = particle;
	}

	public SourceTimeDep getTimeDep() {
		return this.timeDep;
	}

	public void setTimeDep(SourceTimeDep timeDep) {
		this.timeDep = timeDep;
	}

	public SourceType getType() {
		return this.type;
	}

	public void setType(SourceType type) {
		this.type = type;
	}
}
