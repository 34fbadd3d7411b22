package org.brametro.handbook.domain;

/**
 * A dictionary of the icbdics table, known by its dictionary name.
 */
public interface HandbookDictionary {

	/**
	 * @return the name stored in the dicname column for the entries of this dictionary
	 */
	String getDicName();
}
