package org.brametro.dice.service.impl.db;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Required;
import org.springframework.jdbc.core.JdbcTemplate;

public abstract class ServiceBase {

	protected DataSource datasource;
	protected JdbcTemplate jdbcTemplate;

	protected ServiceBase() {
	}

	/**
	 * Must run before any query, since jdbcTemplate is built only here.
	 */
	@Required
  public void setDatasource(DataSource datasource) {
		this.datasource = datasource;
		jdbcTemplate = new JdbcTemplate(datasource);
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
}
