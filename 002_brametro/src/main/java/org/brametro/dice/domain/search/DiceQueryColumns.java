/*
 * An ArrayList of Column under its own type, adding only a serialVersionUID.
 */
package org.brametro.dice.domain.search;

import java.io.Serializable;
import java.util.ArrayList;

import org.brametro.dice.schema.Column;

public class DiceQueryColumns extends ArrayList<Column> implements Serializable {

	public static final long serialVersionUID = 4920538032656433989L;

}
