/*
 * Builds a small facility tree in an H2 in-memory database and checks that SearchHelper.search
 * follows the edge table named by a TreeColumnAccessor. The schema comes from the test schema
 * resource through an anonymous subclass. The found ids go into a TreeSet, so the check ignores
 * row order.
 */
package org.brametro.dice.service.impl.db;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import org.brametro.dice.domain.Facility;
import org.brametro.dice.domain.search.Criteria;
import org.brametro.dice.domain.search.DiceQuery;
import org.brametro.dice.domain.search.DiceQueryColumns;
import org.brametro.dice.domain.search.DiceQueryResult;
import org.brametro.dice.domain.search.TreeColumnAccessor;
import org.brametro.dice.domain.search.TreeCriteria;
import org.brametro.dice.schema.Column;
import org.brametro.dice.schema.Schema;
import org.brametro.handbook.domain.search.QueryResultRow;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

public class SearchHelperTest {

	/**
	 * Facilities 1 (a site) > 2, and 3 apart, with their edges in a table of another name than
	 * the default one: a tree criterion on 1 finds the evaluations at 1 and 2.
	 */
	@Test
	public void treeCriteriaFollowsTheEdgesTableItNames() throws Exception {
		JdbcTemplate jdbc = new JdbcTemplate(new DriverManagerDataSource("jdbc:h2:mem:searchhelpertest;DB_CLOSE_DELAY=-1"));
		jdbc.execute("CREATE TABLE icbevals (eval_id VARCHAR(20), facility INT)");
		jdbc.execute("CREATE TABLE site_edges (from_id INT, to_id INT)");
		jdbc.execute("INSERT INTO icbevals VALUES ('A', 2), ('B', 3), ('C', 1)");
		// Each node also has an edge to itself. Facility 1 therefore reaches 1 and 2 while 3 stays
		// apart, so evaluations C (at 1) and A (at 2) match and B (at 3) does not.
		jdbc.execute("INSERT INTO site_edges VALUES (1, 1), (1, 2), (2, 2), (3, 3)");

		Schema schema = new Schema("/org/brametro/dice/schema/test_schema.xml") {
		};
		Column evalId = schema.getColumn("ICBEVALS.EVAL_ID");
		DiceQueryColumns columns = new DiceQueryColumns();
		columns.add(evalId);
		List<Criteria> criteria = new ArrayList<Criteria>();
		criteria.add(new TreeCriteria<Facility>(new TreeColumnAccessor("ICBEVALS.FACILITY", "SITE_EDGES"), "facility",
				"Facility", new Facility(1, "Site"), TreeCriteria.Mode.AND, false));

		DiceQueryResult result = new SearchHelper(schema).search(jdbc, null, new DiceQuery(criteria), columns);
		TreeSet<Object> found = new TreeSet<Object>();
		for (Iterator<QueryResultRow> it = result.iterator(); it.hasNext();) {
			// Only the eval id column was requested, so each row is read through that Column.
			found.add(it.next().get(evalId));
		}
		assertEquals(new TreeSet<Object>(Arrays.asList("A", "C")), found);
	}
}
