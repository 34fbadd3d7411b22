/*
 * Gives each shared dictionary its dicname value through the HandbookDictionary interface, so
 * callers can query a dictionary without knowing which enum it belongs to.
 */
package org.brametro.handbook.domain;

/**
 * Dictionaries shared by every handbook: calculation codes, data libraries and evaluators.
 */
public enum HandbookCommonDictionary implements HandbookDictionary {
	CODENAME("codename"),
	LIBRARY("library"),
	EVALUATOR("evaluator");

	private final String dicName;

	private HandbookCommonDictionary(String dicName) {
		this.dicName = dicName;
	}

	@Override
	public String getDicName() {
		return dicName;
	}
}
