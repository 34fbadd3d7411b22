/*
 * Holds two final references, possibly of different types; a Pair can be serialized only when both
 * values are themselves serializable.
 */
package org.brametro.tools;

import java.io.Serializable;

/**
 * Two values kept together, e.g. the labels of the two levels of a count.
 */
public class Pair<A, B> implements Serializable {

	private static final long serialVersionUID = 1L;

	private final A first;
	private final B second;

	public Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}

	public A getFirst() {
		return first;
	}

	public B getSecond() {
		return second;
	}
}
