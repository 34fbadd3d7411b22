/*
 * Extends the read lookups with writes. Flat dictionary entries are added and renamed by
 * dictionary name and key, and isotopes are created or updated whole. Tree dictionaries are read
 * from a root node and grown by attaching a new entry under a set of parents, so a node may have
 * several parents. The dependency count maps each column typed with an entry's dictionary to the
 * number of rows that use that entry.
 */
package org.brametro.handbook.service;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.brametro.dice.domain.DicEntry;
import org.brametro.dice.domain.DicNode;
import org.brametro.dice.domain.Isotope;
import org.brametro.dice.service.HandbookLookupsService;
import org.brametro.handbook.domain.HandbookDictionary;

/**
 * Read-write lookups every handbook needs: dictionaries and their entries, dictionary trees and
 * isotopes.
 */
public interface HandbookLookupsServiceRW extends HandbookLookupsService {

	/**
	 * @param includeTreeDics false to leave out the dictionaries with edges (trees)
	 * @return the dictionaries that have entries
	 */
	List<HandbookDictionary> listDictionaries(boolean includeTreeDics);

	/**
	 * @return the key of the new entry
	 */
	int addDicEntry(String dicName, String descr);

	void updateDicEntry(int dicKey, String dicName, String descr);

	void createIsotope(Isotope isotope);

	void updateIsotope(Isotope isotope);

	/**
	 * @return the root node of the tree dictionary
	 */
	<DE extends DicEntry> DicNode<DE> getTree(String dicTreeName);

	/**
	 * Adds an entry under the given parents, which all belong to one tree dictionary.
	 *
	 * @return the key of the new entry
	 */
	int addDicNode(Set<DicEntry> parents, String childDescr);

	/**
	 * Replaces the parents of a node.
	 */
	void updateNodeParents(int nodeId, Set<DicEntry> parents);

	/**
	 * @return for each column typed with the entry's dictionary, the number of rows using it
	 */
	<DE extends DicEntry> Map<Object, Integer> getDicEntryDependenciesCount(DE dicEntry);
}
