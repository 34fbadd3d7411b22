package org.brametro.handbook.domain;

/**
 * A role a handbook user can hold.
 */
public interface HandbookSecRole {
}
