package org.brametro.dice.service.impl.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.dbcp.BasicDataSource;
import org.brametro.dice.domain.CalcFileType;
import org.brametro.dice.domain.connection.personal.PersonalDBImpl;
import org.brametro.dice.domain.connection.personal.PersonalDBSupport;
import org.brametro.dice.domain.crit.CalculationId;
import org.brametro.dice.domain.crit.CritCalcFileId;
import org.brametro.dice.domain.crit.CritCaseId;
import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.dice.domain.crit.CritEvaluation;
import org.brametro.dice.domain.crit.balance.BalanceFileParser;
import org.brametro.dice.domain.search.Criteria;
import org.brametro.dice.domain.search.DiceQuery;
import org.junit.Test;

/**
 * The sample database of org/brametro/dice/database.properties and its history layout
 * (dice_history.sql), opened as the connection opens them (each test on its own in-memory
 * database), read by the services.
 */
public class SampleDatabaseTest {

	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("org.brametro.dice.database");

	private static final CritEvalId HMF1 = CritEvalId.valueOf("HEU-MET-FAST-001");

	/** The data source of connection db1 of the bundle, built from the given script, on an in-memory database of its own. */
	private static BasicDataSource dataSource(String script, String dbName) {
		String url = BUNDLE.getString("db1.url").replace("/dice.sql", "/" + script)
				.replaceFirst("jdbc:h2:mem:[^;]*", "jdbc:h2:mem:" + dbName);
		BasicDataSource ds = new BasicDataSource();
		ds.setUrl(url);
		ds.setUsername(BUNDLE.getString("db1.user"));
		ds.setPassword(BUNDLE.getString("db1.password"));
		return ds;
	}

	private static CalculationId kenoAbbn(DICELookupsServiceImpl lookups) {
		return new CalculationId(lookups.getCodeName(102), lookups.getDataLibrary(111));
	}

	@Test
	public void currentSampleServesEvaluationsSearchAndFiles() throws Exception {
		BasicDataSource ds = dataSource("dice.sql", "sample-current-test");
		DICELookupsServiceNoHistory lookups = new DICELookupsServiceNoHistory();
		lookups.setDatasource(ds);
		CritServiceNoHistory crit = new CritServiceNoHistory();
		crit.setDatasource(ds);
		crit.setLookupsService(lookups);

		// The main evaluation gathers the case of its cross-referenced evaluation.
		CritEvaluation lct1 = crit.loadEvaluation(CritEvalId.valueOf("LEU-COMP-THERM-001"));
		assertEquals(Arrays.asList(1, 2, 3), new ArrayList<>(lct1.getCasesMap().keySet()));
		assertEquals("4 Evaluations, 7 Cases", crit.count(new DiceQuery(new ArrayList<Criteria>())).toString());

		CritCalcFilesServiceNoHistory files = new CritCalcFilesServiceNoHistory();
		files.setDatasource(ds);
		files.setLookupsService(lookups);
		files.setStoreRootFolder(new File(BUNDLE.getString("db1.dataroot")));
		for (CalcFileType type : CalcFileType.values()) {
			Map<CritCalcFileId, File> all = files.getAllFiles(type);
			assertTrue(type.toString(), !all.isEmpty());
			for (File f : all.values()) {
				assertTrue(f.toString(), f.isFile());
			}
		}
		CritCalcFileId balance = new CritCalcFileId(CritCaseId.create(HMF1, 1), CalcFileType.BALANCE, kenoAbbn(lookups));
		assertEquals(1, new BalanceFileParser(lookups).parse(files.getFile(balance)).getZones().size());
		ds.close();
	}

	@Test
	public void historySampleServesActiveVersionsAndStoredFiles() throws Exception {
		BasicDataSource ds = dataSource("dice_history.sql", "sample-history-test");
		DICELookupsServiceHistory lookups = new DICELookupsServiceHistory();
		lookups.setDatasource(ds);
		CritServiceHistory crit = new CritServiceHistory();
		crit.setDatasource(ds);
		crit.setLookupsService(lookups);

		// Revision 3 is the inactive version, revision 4 the active one.
		assertEquals(Integer.valueOf(4), crit.loadEvaluation(HMF1).getRevisionNo());

		CritCalcFilesServiceHistory files = new CritCalcFilesServiceHistory();
		files.setDatasource(ds);
		files.setLookupsService(lookups);
		files.setStoreRootFolder(new File(BUNDLE.getString("db1.dataroot")));
		CritCalcFileId balance = new CritCalcFileId(CritCaseId.create(HMF1, 2), CalcFileType.BALANCE, kenoAbbn(lookups));
		try (InputStream is = files.download(balance)) {
			assertEquals(1, new BalanceFileParser(lookups).parse(is).getZones().size());
		}
		ds.close();
	}

	@Test
	public void personalDatabaseConvertsTheSampleAndNewConnectionsKeepIt() throws Exception {
		BasicDataSource ds = dataSource("dice.sql", "sample-personal-test");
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
		assertEquals(4, crit.loadEvaluation(HMF1).getCasesMap().get(1).getModelsMap().values().iterator().next().size());
		assertEquals(0, personal.getNbCalcs());
		ds.close();
	}
}
