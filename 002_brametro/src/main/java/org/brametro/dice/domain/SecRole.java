package org.brametro.dice.domain;

import org.brametro.handbook.domain.HandbookSecRole;

/**
 * Security roles.
 *
 */
public enum SecRole implements HandbookSecRole {
	/**
	 * These numbers are the database codes. Changing one breaks fromDbValue for values already
	 * stored.
	 */
	ADMIN(1),
	MANAGER(2),
	EDITOR(3),
	CONTRIBUTOR(4);

	private final int dbValue;

	private SecRole(int dbValue) {
		this.dbValue = dbValue;
	}

	public int getDbValue() {
		return dbValue;
	}

	/**
	 * @param dbValue
	 * @return corresponding role to value from DB
	 * @throws IllegalArgumentException if no role matches
	 */
	public static SecRole fromDbValue(int dbValue) {
		// Only the values 1 to 4 are accepted; any other throws.
		for (SecRole r: values()) {
			if (r.dbValue == dbValue) {
				return r;
			}
		}
		throw new IllegalArgumentException("No Role for DB value " + dbValue);
	}
}
