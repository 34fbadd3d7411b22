package org.brametro.dice.domain.search;

import java.io.Serializable;

/**
 * Subclasses must supply their own toString.
 */
public abstract class DiceQueryCount implements Serializable {

	public static final long serialVersionUID = 4920538032656433989L;

	@Override
	public abstract String toString();

}
