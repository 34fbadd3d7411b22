/*
 * Minimal view of a lookup value: its SQL key and display text.
 */
package org.brametro.dice.domain;

public interface Renderable {

	public Object getSQLId();

	public String getDescr();
}
