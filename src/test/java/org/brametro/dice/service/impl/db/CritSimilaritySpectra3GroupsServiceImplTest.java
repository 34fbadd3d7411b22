/*
 * Checks how CritSimilaritySpectra3GroupsServiceImpl counts coverage. The total is the number of
 * distinct cases in icbcases. The cases with data are those that have an icbg3 row with at least
 * one non-null value among its nine group columns.
 */
package org.brametro.dice.service.impl.db;

import static org.junit.Assert.assertEquals;

import org.brametro.handbook.domain.similar.Coverage;
import org.h2.jdbcx.JdbcDataSource;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class CritSimilaritySpectra3GroupsServiceImplTest {

	@Test
	public void coverageCountsDistinctCasesAndCasesWithSomeData() {
		JdbcDataSource ds = new JdbcDataSource();
		ds.setURL("jdbc:h2:mem:spectra3coverage;MODE=Oracle;DB_CLOSE_DELAY=-1");
		JdbcTemplate jdbc = new JdbcTemplate(ds);
		jdbc.execute("CREATE TABLE icbcases (eval_id VARCHAR(40), case_id INT)");
		jdbc.execute("CREATE TABLE icbg3 (eval_id VARCHAR(40), case_id INT,"
				+ " flux_g31 NUMBER, flux_g32 NUMBER, flux_g33 NUMBER,"
				+ " fission_g31 NUMBER, fission_g32 NUMBER, fission_g33 NUMBER,"
				+ " capture_g31 NUMBER, capture_g32 NUMBER, capture_g33 NUMBER)");
		// Four cases, one of them listed twice.
		jdbc.execute("INSERT INTO icbcases VALUES ('E1', 1), ('E1', 2), ('E1', 2), ('E2', 1), ('E2', 2)");
		// E1/1 has flux data (in two rows), E2/1 capture data only, E1/2 a row without any value.
		jdbc.execute("INSERT INTO icbg3 (eval_id, case_id, flux_g31) VALUES ('E1', 1, 0.2), ('E1', 1, 0.3)");
		jdbc.execute("INSERT INTO icbg3 (eval_id, case_id, capture_g33) VALUES ('E2', 1, 0.5)");
		jdbc.execute("INSERT INTO icbg3 (eval_id, case_id) VALUES ('E1', 2)");

		CritSimilaritySpectra3GroupsServiceImpl service = new CritSimilaritySpectra3GroupsServiceImpl();
		service.setDatasource(ds);
		Coverage coverage = service.computeCoverage();

		// The total is 4 because the repeated E1/2 row counts once. With data is 2: E1/1 counts
		// once despite two rows, and E2/1 counts for its capture value alone. E1/2 has only nulls
		// and E2/2 has no row.
		assertEquals(4, coverage.getTotal());
		assertEquals(2, coverage.getWithData());
	}
}
