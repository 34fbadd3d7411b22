/*
 * Visitor over the kinds of column accessor. An accessor's accept calls the one method named for
 * its kind, as ContainsColumnAccessor calls visitContains. It passes on the same
 * SearchHelper.Query, so an implementation can act on that query for each kind.
 */
package org.brametro.dice.domain.search;

import org.brametro.dice.service.impl.db.SearchHelper;

public interface ColumnAccessorVisitor {

	void visitSimple(SimpleColumnAccessor columnAccessor, SearchHelper.Query sqlQuery);

	void visitPair(PairColumnAccessor pairColumnAccessor, SearchHelper.Query sqlQuery);

	void visitMapper(MapperColumnAccessor mapperColumnAccessor, SearchHelper.Query sqlQuery);

	void visitContains(ContainsColumnAccessor containsColumnAccessor, SearchHelper.Query sqlQuery);

	void visitTagged(TaggedColumnAccessor taggedColumnAccessor, SearchHelper.Query sqlQuery);

	void visitPercent(PercentColumnAccessor percentColumnAccessor, SearchHelper.Query sqlQuery);

	void visitTree(TreeColumnAccessor treeColumnAccessor, SearchHelper.Query sqlQuery);

}
