package org.brametro.dice.service;

import java.util.SortedSet;

import org.brametro.dice.domain.DicEntry;
import org.brametro.dice.domain.Isotope;

/**
 * Services for Handbook.
 *
 */
public interface HandbookLookupsService {

    /**
     * Minimal id-based entry lookups, extended by LookupsService.
     */
    boolean existsDicEntry(int id);

    /**
     * The entry comes typed as the caller asks, e.g. {@code CodeName c = loadDicEntry(id)}; an
     * entry of another class fails with ClassCastException at that assignment.
     */
    <DE extends DicEntry> DE loadDicEntry(int id);

    /**
     * Isotopes are found either by symbol (their id, e.g. "U235") or by Z, A and excitation
     * state.
     */
    boolean existsIsotope(String symbol);

    boolean existsIsotope(int z, int a, int state);

    Isotope getIsotope(String symbol);

    Isotope getIsotope(int z, int a, int state);

    SortedSet<Isotope> getIsotopes();

}
