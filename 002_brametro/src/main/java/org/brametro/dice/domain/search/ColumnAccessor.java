/*
 * Serializable accessor that hands itself and a SearchHelper.Query to its matching
 * ColumnAccessorVisitor method.
 */
package org.brametro.dice.domain.search;

import java.io.Serializable;

import org.brametro.dice.service.impl.db.SearchHelper;

public interface ColumnAccessor extends Serializable {

	void accept(ColumnAccessorVisitor visitor, SearchHelper.Query sqlQuery);

}
