/*
 * Maps each confidence-interval search choice to a numeric database code and a display text: KNOWN
 * to 1, UNKNOWN to 0.
 */
package org.brametro.dice.domain.search.crit;

import org.brametro.dice.domain.Renderable;

public enum ConfidenceIntervalCriteria implements Renderable {

	KNOWN(1, "known"),
	UNKNOWN(0, "unknown"),

	;

	private final Integer code;
	private final String descr;


	ConfidenceIntervalCriteria(Integer code, String descr) {
		this.code = code;
		this.descr = descr;
	}

	public Object getSQLId() {
		return code;
	}

	public String getDescr() {
		return descr;
	}
}
