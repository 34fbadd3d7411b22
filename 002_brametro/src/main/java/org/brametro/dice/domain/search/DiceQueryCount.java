package org.brametro.dice.domain.search;

import java.io.Serializable;

import org.brametro.tools.Pair;

/**
 * Subclasses must supply their own toString.
 */
public abstract class DiceQueryCount implements Serializable {

	public static final long serialVersionUID = 4920538032656433989L;

	@Override
	public abstract String toString();

	/**
	 * Same text with the names of the counted things given by the caller.
	 * @param level1Labels singular and plural name of the first level, e.g. "Evaluation", "Evaluations"
	 * @param level2Labels singular and plural name of the second level, e.g. "Case", "Cases"
	 */
	public abstract String toString(Pair<String, String> level1Labels, Pair<String, String> level2Labels);

}
