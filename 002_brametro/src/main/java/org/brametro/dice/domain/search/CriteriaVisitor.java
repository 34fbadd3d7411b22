/*
 * Visitor with one method per kind of criteria (range, list, tree and text), each receiving the
 * criterion and a SearchHelper.Query and reached through Criteria.accept.
 */
package org.brametro.dice.domain.search;

import org.brametro.dice.domain.Renderable;
import org.brametro.dice.service.impl.db.SearchHelper;

public interface CriteriaVisitor {

	void visitRangeCriteria(RangeCriteria<? extends Comparable<?>> rangeCriteria, SearchHelper.Query sqlQuery);

	void visitListCriteria(ListCriteria<? extends Renderable> listCriteria, SearchHelper.Query sqlQuery);

	void visitTreeCriteria(TreeCriteria treeCriteria, SearchHelper.Query sqlQuery);

	void visitTextCriteria(TextCriteria textCriteria, SearchHelper.Query sqlQuery);

}
