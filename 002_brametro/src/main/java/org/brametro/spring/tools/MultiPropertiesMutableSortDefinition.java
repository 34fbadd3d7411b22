/*
 * Carries an ordered list of Spring sort definitions, main key first, which callers fill by adding
 * to the list the getter returns.
 */
package org.brametro.spring.tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.support.MutableSortDefinition;

/**
 * A sort on several properties, main key first. It is serializable, so it can be sent to the
 * remote services.
 */
public class MultiPropertiesMutableSortDefinition implements MultiPropertiesSortDefinition, Serializable {
	private static final long serialVersionUID = 1L;

	private final List<MutableSortDefinition> sortDefinitions = new ArrayList<MutableSortDefinition>();

	@Override
	public List<MutableSortDefinition> getSortDefinitions() {
		// Returns the live list itself, so additions made by the caller change this definition.
		return sortDefinitions;
	}
}
