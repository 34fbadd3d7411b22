package org.brametro.handbook.domain;

/**
 * An object protected by the security policy of a handbook.
 */
public interface HandbookSecObject {
}
