/*
 * Immutable keyword whose ordering, equality and hash all come from its text. Equal keywords
 * therefore compare as 0 and collapse into one in sets and maps.
 */
package org.brametro.handbook.domain;

import java.io.Serializable;

/**
 * A keyword of evaluations. Keywords sort and compare by their text.
 */
public class HandbookKeyword implements Comparable<HandbookKeyword>, Serializable {
	public static final long serialVersionUID = 3048450144849904170L;

	private final String keyword;

	/**
	 * @param keyword the text, not null
	 */
	public HandbookKeyword(String keyword) {
		if (keyword == null) {
			throw new IllegalArgumentException("keyword is null");
		}
		this.keyword = keyword;
	}

	public String getKeyword() {
		return keyword;
	}

	@Override
	public int compareTo(HandbookKeyword o) {
		// String order compares char codes and is case-sensitive, so "Zinc" sorts before "abs".
		return keyword.compareTo(o.keyword);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof HandbookKeyword)) {
			return false;
		}
		return keyword.equals(((HandbookKeyword) obj).keyword);
	}

	@Override
	public int hashCode() {
		return keyword.hashCode();
	}

	@Override
	public String toString() {
		// The bare text, so lists display the keyword as is.
		return keyword;
	}
}
