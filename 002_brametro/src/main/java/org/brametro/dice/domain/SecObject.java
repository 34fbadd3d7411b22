/*
 * Security objects as enum constants fulfilling HandbookSecObject, with no fields or behaviour of
 * their own.
 */
package org.brametro.dice.domain;

import org.brametro.handbook.domain.HandbookSecObject;

/**
 * Security Objects.
 *
 */
public enum SecObject implements HandbookSecObject {
	USER_ACCOUNTS,
	USER_ACCOUNTS_ADMINS,
	DICTIONARIES,
	TREES,
	ISOTOPES,
	EVALUATIONS,
}
