/*
 * Authenticates a user by querying the dice_users table for a row whose login and password both
 * match, and maps each row to a User through a row mapper. login runs the query read-only and
 * accepts only a single match: no rows or several rows yield null, with a log entry.
 */
package org.brametro.dice.service.impl.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Locale;
import java.util.function.IntFunction;

import org.apache.log4j.Logger;
import org.brametro.handbook.domain.User;
import org.brametro.dice.service.UsersService;
import org.brametro.handbook.domain.HandbookSecRole;
import org.brametro.dice.service.impl.db.ServiceBase;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.transaction.annotation.Transactional;

public class UsersServiceImpl extends ServiceBase implements UsersService
{
	private static final Logger logger =
			Logger.getLogger(UsersServiceImpl.class);

	/**
	 * Form its subclass calls; the queries below name their table themselves.
	 * @param usersTable table of the users
	 * @param usersSeq sequence of the user ids
	 * @param roleFromDb role of a value of the role column
	 */
	public UsersServiceImpl(String usersTable, String usersSeq, IntFunction<? extends HandbookSecRole> roleFromDb)
	{
	}

	private RowMapper<User> getUserRowMapper()
	{
		return new RowMapper<User>(){
			@Override
			public User mapRow(ResultSet rs, int rowNum) throws SQLException {
				User user = new User();
				// Columns are read by position, so they must follow the SELECT order: user_id
				// first, then login.
				int i = 1;
				user.setId(rs.getInt(i++));
				user.setLogin(rs.getString(i++));
				// Every mapped user gets the French locale, since no locale column is read.
				user.setLocale(Locale.FRENCH);
				return user;
			}
		};
	}

	@Override
	@Transactional(readOnly=true)
	public User login(String username, String password)
	{
		List<User> matchingEntries = jdbcTemplate.query(
				"SELECT user_id, login " +
						"FROM dice_users " +
						"WHERE login=? " +
						"AND password=?",
						getUserRowMapper(),
						new Object[] {username, password});
		// No rows means the login or password did not match; only the username is logged.
		if (matchingEntries.size() < 1) {
			logger.info("Bad login attempt : username=[" + username + "]");
			return null;
		}
		if (matchingEntries.size() > 1) {
			logger.fatal("Several entries for username=[" + username + "]");
			return null;
		}
		return matchingEntries.get(0);
	}

}
