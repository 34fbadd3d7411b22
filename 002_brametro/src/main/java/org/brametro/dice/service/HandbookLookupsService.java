package org.brametro.dice.service;

import org.brametro.dice.domain.DicEntry;

/**
 * Services for Handbook.
 *
 */
public interface HandbookLookupsService {

    /**
     * Minimal id-based entry lookups, extended by LookupsService.
     */
    boolean existsDicEntry(int id);

    DicEntry loadDicEntry(int id);

}
