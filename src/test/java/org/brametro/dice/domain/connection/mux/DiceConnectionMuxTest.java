/*
 * Writes a per-user connection list in a temporary home directory. Entries A and B are JDBC
 * entries, each on its own in-memory H2 database built from the bundled db1 settings. A third
 * entry, "Both", has the url "mux:A,B", which names the other two by label. After adding an
 * evaluator to B only, the test connects the manager to "Both". It checks that the connection is a
 * DiceConnectionMux, that its evaluator lookup is the union of both databases and that its search
 * returns the rows of both. setHome swaps user.home, and restoreHome puts it back after shutting
 * the manager down.
 */
package org.brametro.dice.domain.connection.mux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

import org.brametro.dice.domain.Evaluator;
import org.brametro.dice.domain.connection.DiceConnection;
import org.brametro.dice.domain.connection.DiceConnectionManager;
import org.brametro.dice.domain.search.Criteria;
import org.brametro.dice.domain.search.DiceQuery;
import org.brametro.dice.domain.search.DiceQueryColumns;
import org.brametro.dice.schema.Column;
import org.brametro.dice.schema.CritSchema;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A mux connection of the connection list (here the per-user file) over two JDBC connections of
 * the same list, each on a sample database of its own.
 */
public class DiceConnectionMuxTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	private String userHome;
	private DiceConnectionManager manager;

	@Before
	public void setHome() {
		// The property is global to the JVM, so the old value is kept to be put back after the
		// test.
		userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.getRoot().getPath());
	}

	@After
	public void restoreHome() {
		// manager stays null if the test failed before creating it.
		if (manager != null) {
			manager.shutdown();
		}
		System.setProperty("user.home", userHome);
	}

	@Test
	public void opensTwoEntriesOfTheListAndMergesTheirLookupsAndSearch() throws Exception {
		ResourceBundle bundle = ResourceBundle.getBundle("org.brametro.dice.database");
		Properties list = new Properties();
		// Each entry is list index, label and in-memory database name.
		String[][] entries = { { "1", "A", "mux-test-a" }, { "2", "B", "mux-test-b" } };
		for (String[] e : entries) {
			list.setProperty("db" + e[0] + ".label", e[1]);
			// Only the database name changes, so A and B become separate databases with otherwise
			// identical settings.
			list.setProperty("db" + e[0] + ".url", bundle.getString("db1.url").replaceFirst("jdbc:h2:mem:[^;]*", "jdbc:h2:mem:" + e[2]));
			for (String key : new String[] { "user", "password", "driver", "dataroot" }) {
				list.setProperty("db" + e[0] + "." + key, bundle.getString("db1." + key));
			}
		}
		list.setProperty("db3.label", "Both");
		list.setProperty("db3.url", "mux:A,B");
		OutputStream out = new FileOutputStream(new File(home.getRoot(), "dice_devel_db.properties"));
		list.store(out, null);
		out.close();

		// An evaluator that only database B knows.
		Connection b = DriverManager.getConnection(list.getProperty("db2.url"), "sa", "");
		PreparedStatement insert = b.prepareStatement("INSERT INTO icbdics (dickey, dicname, descr) VALUES (?, ?, ?)");
		insert.setInt(1, 125);
		insert.setString(2, "evaluator");
		insert.setString(3, "Z. Extra");
		insert.executeUpdate();
		b.close();

		// The constructor is reached through reflection with access checks turned off, giving a
		// manager of its own that reads the list written above.
		Constructor<DiceConnectionManager> constructor = DiceConnectionManager.class.getDeclaredConstructor();
		constructor.setAccessible(true);
		manager = constructor.newInstance();
		manager.initialize();
		manager.connect("Both");
		DiceConnection mux = manager.getCurrentConnection();
		assertTrue(mux instanceof DiceConnectionMux);

		// The TreeSet sorts and removes duplicates, so evaluators present in both databases appear
		// once and B's extra one is added: five names.
		Set<String> evaluators = new TreeSet<String>();
		for (Evaluator e : mux.getLookupsService().getEvaluators()) {
			evaluators.add(e.getDescr());
		}
		assertEquals("[K. Sato, L. Novak, M. Brun, R. Alder, Z. Extra]", evaluators.toString());

		DiceQueryColumns columns = new DiceQueryColumns();
		columns.add(CritSchema.getInstance().getColumn("ICBEVALS.EVAL_ID"));
		List<Map<Column, Comparable>> rows = mux.getCritService().search(new DiceQuery(new ArrayList<Criteria>()), columns).getRows();
		// The rows of A, then the same rows of B.
		int fromA = 0;
		for (Map<Column, Comparable> row : rows) {
			// The mux adds a CONNECTION column whose value 1 marks rows from the first entry, A; a
			// newly built column with the same definition is used as the key.
			fromA += row.get(new Column("CONNECTION", "int", Integer.class)).equals(1) ? 1 : 0;
		}
		assertTrue(fromA > 0);
		// B holds the same sample rows as A, so the total is twice A's count.
		assertEquals(2 * fromA, rows.size());
	}
}
