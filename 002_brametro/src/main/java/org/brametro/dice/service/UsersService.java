/*
 * Declares login by username and password, returning the matching User.
 */
package org.brametro.dice.service;

import org.brametro.handbook.domain.User;

public interface UsersService
{
	/**
	 * 
	 * @return the connected user as an object
	 */
	public User login(String username, String password);
}
