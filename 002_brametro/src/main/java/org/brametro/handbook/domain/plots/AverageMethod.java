package org.brametro.handbook.domain.plots;

/**
 * How the plot service averages the similarities of an entity along several similarity criteria
 * into one value. Sent over the HTTP connection (an enum is serializable).
 */
public enum AverageMethod {
	/** Sum of the values divided by their count. */
	ARITHMETIC,
	/** Count-th root of the product of the values. */
	GEOMETRIC,
}
