/*
 * Adds write operations to the lookups. Dictionary entries can be listed, filtered, paged,
 * created, renamed, removed and merged. Isotopes can be stored and removed, usage counts read per
 * isotope or entry, and dictionary trees edited by inserting, removing and reparenting nodes.
 * Several methods take schema objects, tying these edits to the Table, Dict and Column model that
 * Schema builds from XML.
 */
package org.brametro.dice.service;

import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;

import org.brametro.dice.domain.DicEntry;
import org.brametro.dice.domain.DicEntryFilter;
import org.brametro.dice.domain.DicNode;
import org.brametro.dice.domain.Isotope;
import org.brametro.dice.domain.crit.CritEvalId;
import org.brametro.dice.schema.Column;
import org.brametro.dice.schema.Dict;
import org.brametro.dice.schema.Table;
import org.brametro.spring.tools.MultiPropertiesMutableSortDefinition;

public interface LookupsServiceRW extends LookupsService {
	
    Set<String> listDictionaries(); // dict names
    int countDicEntries(DicEntryFilter filter);
    SortedSet<? extends DicEntry> listDicEntries(String type); // all entries
    List<DicEntry> listDicEntries(DicEntryFilter filter, MultiPropertiesMutableSortDefinition sort, int first, int max);
    void updateDicEntry(int id, String name);
    void createDicEntry(String type, String name);
    void removeDicEntry(int id);
    void mergeDicEntry(DicEntry source, DicEntry target, Table[] tables);

    void storeIsotope(Isotope iso);
    void removeIsotope(Isotope iso);

    SortedMap<Isotope, Integer> getIsotopesAndNbUses();

    Set<CritEvalId> getCritEvaluationsUsingIsotope(Isotope isotope);


    DicNode<?> getTree(String treeName);
    Set<String> listDicTreeNames();
    void insertNode(DicEntry entry, String treeName);
    void removeNode(int id);

    void updateNodeParents(int id, List<Integer> parentIds);

    /**
     * Takes a Dict and Column from the schema, such as a column that Schema.getColumnsUsingType
     * returns for that dict's type.
     */
    SortedMap<DicEntry, Integer> getDicEntryAndNbUses(String dictName, Dict dict, Column column);
}
