package org.brametro.dice.service.impl.db;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Required;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

public abstract class ServiceBase {

	protected DataSource datasource;
	protected JdbcTemplate jdbcTemplate;
	private TransactionTemplate transactionTemplate;

	protected ServiceBase() {
	}

	/**
	 * Must run before any query, since jdbcTemplate is built only here.
	 */
	@Required
  public void setDatasource(DataSource datasource) {
		this.datasource = datasource;
		jdbcTemplate = new JdbcTemplate(datasource);
		transactionTemplate = new TransactionTemplate(new DataSourceTransactionManager(datasource));
  }

	/**
	 * Runs callbacks in one transaction on the datasource; the jdbcTemplate joins it. Built in
	 * setDatasource, like jdbcTemplate.
	 */
	protected TransactionTemplate getTransactionTemplate() {
		return transactionTemplate;
	}

	/**
	 * Returns null for SQL NULL instead of the 0 that getInt reports.
	 */
	protected Integer getInteger(ResultSet rs, int columnIndex) throws SQLException {
		int value = rs.getInt(columnIndex);
		if (rs.wasNull()) {
			return null;
		} else {
			return value;
		}
	}

	/**
	 * Only an exact "Y" is true. NULL, "N" and lowercase "y" all give FALSE.
	 */
	protected Boolean getBoolean(ResultSet rs, int columnIndex) throws SQLException {
		String value = rs.getString(columnIndex);
		if ("Y".equals(value)) {
			return Boolean.TRUE;
		} else {
			return Boolean.FALSE;
		}
	}

	/**
	 * For the char flags written as "Y" for true and NULL otherwise: same reading as getBoolean.
	 */
	protected Boolean getBoolean_char(ResultSet rs, int columnIndex) throws SQLException {
		return getBoolean(rs, columnIndex);
	}
}
