package org.brametro.handbook.domain.similar;

/**
 * Type of the values of a column of a similarity details table.
 */
public enum SimilarityDetailsType {
	/** Text, shown as is. */
	TEXT,
	/** Number. */
	NUMERICAL,
	/** Similarity contribution, shown on a linear scale. */
	SIMILARITY_LIN,
	/** Similarity contribution, shown on a logarithmic scale. */
	SIMILARITY_LOG,
}
