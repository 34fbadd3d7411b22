package org.brametro.dice.service;

import java.io.Serializable;
import java.util.SortedSet;

import org.brametro.dice.domain.crit.CodeName;
import org.brametro.dice.domain.crit.DataLibrary;
import org.brametro.dice.domain.DicNode;

/**
 * The set of data neded for KEFF vs index plots.
 */
public class CritPlotKEFFLookups
	implements Serializable {

	/** Serial version id */
	public static final long serialVersionUID = 4920538032656433989L;
	
	/**
	 * Each tree holds a whole dictionary, and each sorted set holds only its top-level nodes,
	 * exactly as passed in.
	 */
	private final DicNode<CodeName> codeNamesTree;
	private final SortedSet<DicNode<CodeName>> codeNames;
	private final DicNode<DataLibrary> dataLibrariesTree;
	private final SortedSet<DicNode<DataLibrary>> dataLibraries;

	/**
	 * Constructor.
	 * 
	 * @param codeNamesTree codenames tree
	 * @param codes codenames top-level nodes
	 * @param dataLibrariesTree datalibs tree
	 * @param libs datalibs top-level nodes
	 */
	public CritPlotKEFFLookups(
		DicNode<CodeName> codeNamesTree,
		SortedSet<DicNode<CodeName>> codes,
		DicNode<DataLibrary> dataLibrariesTree,
		SortedSet<DicNode<DataLibrary>> libs) {
		// References are stored without copying, and the getters return the same objects, so later
		// changes to the passed sets show through here.
		this.codeNamesTree = codeNamesTree;
		this.codeNames = codes;
		this.dataLibrariesTree = dataLibrariesTree;
		this.dataLibraries = libs;
	}

	/**
	 * @return the codeNamesTree
	 */
	public DicNode<CodeName> getCodeNamesTree() {
		return codeNamesTree;
	}

	/**
	 * @return the codeNames nodes
	 */
	public SortedSet<DicNode<CodeName>> getCodeNamesNodes() {
		return codeNames;
	}

	/**
	 * @return the dataLibrariesTree
	 */
	public DicNode<DataLibrary> getDataLibrariesTree() {
		return dataLibrariesTree;
	}

	/**
	 * @return the dataLibraries nodes
	 */
	public SortedSet<DicNode<DataLibrary>> getDataLibrariesNodes() {
		return dataLibraries;
	}

}
