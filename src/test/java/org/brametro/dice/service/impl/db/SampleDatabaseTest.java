/*
 * Runs PersonalDBImpl.init over the sample database, then loads an evaluation through
 * CritServiceNoHistory on a fresh connection. This checks both the conversion and the data kept
 * after it. Both services share one pool and one lookups service.
 */
package org.brametro.dice.service.impl.db;

import static org.junit.Assert.assertEquals;

import java.util.ResourceBundle;

import org.apache.commons.dbcp.BasicDataSource;
import org.brametro.dice.domain.connection.personal.PersonalDBImpl;
import org.brametro.dice.domain.connection.personal.PersonalDBSupport;
import org.brametro.dice.domain.crit.CritEvalId;
import org.junit.Test;

/**
 * The sample database of org/brametro/dice/database.properties, opened as the connection opens it
 * (on an in-memory database of its own), as the personal Keff database.
 */
public class SampleDatabaseTest {

	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("org.brametro.dice.database");

	private static final CritEvalId HMF1 = CritEvalId.valueOf("HEU-MET-FAST-001");

	/** The data source of connection db1 of the bundle, on an in-memory database of its own. */
	private static BasicDataSource dataSource(String dbName) {
		// Only the in-memory database name is replaced, up to the first semicolon, so every other
		// part of the bundle URL still applies.
		String url = BUNDLE.getString("db1.url").replaceFirst("jdbc:h2:mem:[^;]*", "jdbc:h2:mem:" + dbName);
		BasicDataSource ds = new BasicDataSource();
		ds.setUrl(url);
		ds.setUsername(BUNDLE.getString("db1.user"));
		ds.setPassword(BUNDLE.getString("db1.password"));
		return ds;
	}

	@Test
	public void personalDatabaseConvertsTheSampleAndNewConnectionsKeepIt() throws Exception {
		BasicDataSource ds = dataSource("sample-personal-test");
		DICELookupsServiceNoHistory lookups = new DICELookupsServiceNoHistory();
		lookups.setDatasource(ds);
		PersonalDBImpl personal = new PersonalDBImpl();
		personal.setDatasource(ds);
		personal.setLookupsService(lookups);
		assertEquals(PersonalDBSupport.SUPPORTED, personal.init());

		// No pooled connection is kept, so the next query opens a new one, which runs the script
		// again over the converted table.
		ds.setMaxIdle(0);
		CritServiceNoHistory crit = new CritServiceNoHistory();
		crit.setDatasource(ds);
		crit.setLookupsService(lookups);
		// Case 1 must have a models map whose first value, as the map yields it, holds 4 entries.
		assertEquals(4, crit.loadEvaluation(HMF1).getCasesMap().get(1).getModelsMap().values().iterator().next().size());
		// The converted sample is expected to hold no personal calculations.
		assertEquals(0, personal.getNbCalcs());
		ds.close();
	}
}
