package org.brametro.dice.app.gui.search;

/**
 * Receives editors as they register and hears whenever one reports changed criteria.
 */
public interface CriteriaEditorListener {

	public void registerCriteriaEditor(CriteriaEditor criteriaEditor);

	public void criteriaChanged(CriteriaEditor criteriaEditor);

}
