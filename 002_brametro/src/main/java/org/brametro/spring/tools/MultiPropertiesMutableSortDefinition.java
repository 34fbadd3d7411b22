package org.brametro.spring.tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.support.MutableSortDefinition;

/**
 * A sort on several properties, built by adding one property after the other (main key first).
 * It is serializable, so it can be sent to the remote services.
 */
public class MultiPropertiesMutableSortDefinition implements MultiPropertiesSortDefinition, Serializable {
	private static final long serialVersionUID = 1L;

	private final List<MutableSortDefinition> sortDefinitions = new ArrayList<MutableSortDefinition>();

	/**
	 * Appends a sort key, case sensitive.
	 * @param property name of the property to sort on
	 * @param ascending true for an ascending sort
	 */
	public void addSortDefinition(String property, boolean ascending) {
		sortDefinitions.add(new MutableSortDefinition(property, false, ascending));
	}

	@Override
	public List<MutableSortDefinition> getSortDefinitions() {
		return sortDefinitions;
	}
}
