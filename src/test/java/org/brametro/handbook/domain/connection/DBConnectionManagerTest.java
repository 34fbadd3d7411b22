package org.brametro.handbook.domain.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DBConnectionManagerTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	private String userHome;

	/** Records the URLs tried; no connection answers, so every one is tried. */
	private static class TestManager extends DBConnectionManager<DBConnection> {
		final List<String> tried = new ArrayList<String>();

		TestManager() {
			super("org.brametro.handbook.domain.connection.test_database");
		}

		@Override
		protected String getDevelPropertiesFileName() {
			return "test_devel_db.properties";
		}

		@Override
		protected DBConnection buildConnection(final DBConnectionParameters params) {
			return new DBConnection(params) {
				@Override
				public void close() {
				}

				@Override
				public String hello() throws DBConnectionException {
					tried.add(params.getUrl() + (params.getValue("user") == null ? "" : " as " + params.getValue("user")));
					throw new DBConnectionException("no answer from " + params.getUrl());
				}
			};
		}
	}

	@Before
	public void setHome() {
		userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.getRoot().getPath());
	}

	@After
	public void restoreHome() {
		System.setProperty("user.home", userHome);
	}

	@Test
	public void develFileComesFirstThenTheBundleInNumberOrder() throws IOException {
		Writer w = new FileWriter(new File(home.getRoot(), "test_devel_db.properties"));
		w.write("db3.label=Devel\ndb3.url=jdbc:devel\n");
		w.close();

		TestManager manager = new TestManager();
		assertNull(manager.initialize());
		assertEquals(Arrays.asList("Devel", "One", "Two", "Ten"), manager.getAvailableConnectionsLabels());
		assertEquals(Arrays.asList("jdbc:devel", "jdbc:one as someone", "jdbc:two", "jdbc:ten"), manager.tried);
		assertNull(manager.getCurrentConnection());
	}
}
