/*
 * Immutable holder of a small table that explains one similarity value: the key identifies the
 * value, the headers and column types describe a grid of cells, and the notes add free text. The
 * constructor stores the arrays as given and does not check their lengths, so rowHeaders.length
 * should equal values.length, and colHeaders and colTypes should match the length of each row.
 */
package org.brametro.handbook.domain.similar;

import java.io.Serializable;

/**
 * Table explaining one similarity value: a value per row and column, the type of each column,
 * and free notes.
 *
 * @param <K> the entity id type
 * @param <A> the axis type
 */
public class SimilarityDetails<K extends Comparable<? super K>, A extends SimilarityAxis> implements Serializable {

	public static final long serialVersionUID = 3048450144849904170L;

	private final SimilarityValueKey<K, A> key;
	private final String[] rowHeaders;
	private final String[] colHeaders;
	private final SimilarityDetailsType[] colTypes;
	/**
	 * Row-major: values[r][c] belongs to rowHeaders[r] and colHeaders[c], and colTypes[c] tells
	 * how to show it.
	 */
	private final Object[][] values;
	private final String[] notes;

	/**
	 * @param key the similarity value explained
	 * @param rowHeaders one per row of values
	 * @param colHeaders one per column of values
	 * @param colTypes one per column of values
	 * @param values [row][column], serializable values; null for an empty cell
	 * @param notes free notes, possibly none
	 */
	public SimilarityDetails(SimilarityValueKey<K, A> key, String[] rowHeaders, String[] colHeaders,
			SimilarityDetailsType[] colTypes, Object[][] values, String[] notes) {
		this.key = key;
		this.rowHeaders = rowHeaders;
		this.colHeaders = colHeaders;
		this.colTypes = colTypes;
		this.values = values;
		this.notes = notes;
	}

	public SimilarityValueKey<K, A> getKey() {
		return key;
	}

	/**
	 * The getters return the stored arrays themselves, so a change made through them shows in this
	 * object.
	 */
	public String[] getRowHeaders() {
		return rowHeaders;
	}

	public String[] getColHeaders() {
		return colHeaders;
	}

	public SimilarityDetailsType[] getColTypes() {
		return colTypes;
	}

	public Object[][] getValues() {
		return values;
	}

	public String[] getNotes() {
		return notes;
	}
}
