/*
 * Enumerates the core types, each pairing an integer dictionary key with a description exposed
 * through Renderable; valueOfDatabase maps a stored key back to its constant.
 */
package org.brametro.dice.domain.crit;

import org.brametro.dice.domain.Renderable;

public enum NewCoreType implements Renderable {
	ARRAY_OF_ASSEMBLIES(1403, "Array Of Assemblies"),
	ARRAY_OF_FUEL_UNITS(1404, "Array Of Fuel Units"), INFINITE_MEDIA(1405,
		"Infinite Media"), SINGLE_FUEL_UNIT(1406, "Single Fuel Unit");

	/**
	 * Scans all four constants, and a key outside 1403 to 1406, such as 1407, throws
	 * IllegalArgumentException instead of returning null.
	 */
	public static NewCoreType valueOfDatabase(int dicKey) {
		for (NewCoreType ct : values()) {
			if (ct.dicKey == dicKey)
				return ct;
		}
		throw new IllegalArgumentException("Invalid dicKey for core ["
			+ dicKey + "]");
	}

	private int dicKey;

	private String descr;

	private NewCoreType(int dicKey, String descr) {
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
