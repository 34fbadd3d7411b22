/*
 * Mutable bean of the logged-on user, with its numeric id, login and locale. Nothing is validated,
 * and the fields start as id 0 and null login and locale.
 */
package org.brametro.handbook.domain;

import java.io.Serializable;
import java.util.Locale;

/**
 * A logged-on user.
 */
public class User implements Serializable {
	public static final long serialVersionUID = 3048450144849904170L;

	private int id;
	private String login;
	private Locale locale;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}
}
