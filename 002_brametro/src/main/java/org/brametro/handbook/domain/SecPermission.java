/*
 * The two levels of access a permission check can ask for on a protected object.
 */
package org.brametro.handbook.domain;

/**
 * Kind of access asked for on a {@link HandbookSecObject}.
 */
public enum SecPermission {
	READ,
	WRITE;
}
