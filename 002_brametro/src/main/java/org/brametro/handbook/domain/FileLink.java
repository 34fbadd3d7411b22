/*
 * Wraps a non-null comparable value so that table cells can sort by it. compareTo delegates to the
 * value, so the ordering of the links is the ordering of their values.
 */
package org.brametro.handbook.domain;

import java.io.Serializable;

/**
 * Cell value of a result table that opens something when double-clicked. Links sort by their
 * value.
 *
 * @param <T> the linked value
 */
public abstract class FileLink<T extends Comparable<? super T>> implements Comparable<FileLink<T>>, Serializable {
	public static final long serialVersionUID = 3048450144849904170L;

	private final T value;

	/**
	 * @param value the linked value, not null
	 */
	protected FileLink(T value) {
		// Checked here so that compareTo can dereference value without a null test.
		if (value == null) {
			throw new IllegalArgumentException("value is null");
		}
		this.value = value;
	}

	public T getValue() {
		return value;
	}

	@Override
	public int compareTo(FileLink<T> o) {
		return value.compareTo(o.value);
	}
}
