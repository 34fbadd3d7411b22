package org.brametro.spring.tools;

import java.util.List;

import org.springframework.beans.support.MutableSortDefinition;

/**
 * A sort on several properties: the first definition is the main sort key, the next ones break
 * the ties of the previous ones.
 */
public interface MultiPropertiesSortDefinition {
	/**
	 * @return the sort definitions, main key first
	 */
	List<MutableSortDefinition> getSortDefinitions();
}
