/*
 * Enumerates the assembly types, each pairing an integer dictionary key with a description exposed
 * through Renderable; valueOfDatabase maps a stored key back to its constant.
 */
package org.brametro.dice.domain.crit;

import org.brametro.dice.domain.Renderable;

public enum NewAssemblyType implements Renderable {
	ARRAY_OF_FUEL_UNITS(1407, "Array Of Fuel Units"), FUEL_PLATES(1408, "Fuel Plates"), NOT_APPLICABLE(
		1409, "N/A"), SPHERICAL_PEBBLE(1410, "Spherical Pebble");

	/**
	 * Scans all four constants, and a key outside 1407 to 1410 throws IllegalArgumentException
	 * instead of returning null.
	 */
	public static NewAssemblyType valueOfDatabase(int dicKey) {
		for (NewAssemblyType at : values()) {
			if (at.dicKey == dicKey)
				return at;
		}
		throw new IllegalArgumentException("Invalid dicKey for assembly ["
			+ dicKey + "]");
	}

	private int dicKey;

	private String descr;

	private NewAssemblyType(int dicKey, String descr) {
		this.dicKey = dicKey;
		this.descr = descr;
	}

	public int getDatabaseValue() {
		return dicKey;
	}

	@Override
	public Object getSQLId() {
		return dicKey;
	}

	@Override
	public String getDescr() {
		return descr;
	}
}
