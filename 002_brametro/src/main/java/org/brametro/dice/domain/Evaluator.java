package org.brametro.dice.domain;

import org.brametro.handbook.domain.HandbookCommonDictionary;
import org.brametro.handbook.domain.HandbookDictionary;

/**
 * Entry of the evaluator dictionary.
 */
public class Evaluator extends DicEntry {

	public static final long serialVersionUID = 4920538032656433989L;
	
	/**
	 * Stored in every Evaluator, so an Evaluator never equals an entry from another dictionary
	 * that has the same id.
	 */
	public static final String DIC_NAME = "evaluator";

	/**
	 * Dictionary of the Evaluator entries; its name is DIC_NAME.
	 */
	public static final HandbookCommonDictionary DIC = HandbookCommonDictionary.EVALUATOR;

	public Evaluator(int id, String descr) {
		super(id, DIC_NAME, descr);
	}

	@Override
	public HandbookDictionary getDic() {
		return DIC;
	}
}
