package org.brametro.dice.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 *   Node of a dictionary hierarchy wrapping a DicEntry, with links to
 *   its parents and childrens.<br>
 *   <br>A DicEntry object and its associated DicNode object both have the SAME ID
 *   but are not EQUAL.</br>
 * <br>The "equals" is for this DicNode object and not for the underlying DicEntry 
 * object.</br>
 */
public class DicNode<T extends DicEntry> implements Serializable, Comparable<DicNode> {

	public static final long serialVersionUID = 4920538032656433989L;
	
	private final T node;
	
	private List<DicNode<T>> parents;
	private List<DicNode<T>> childrens;
	
	public DicNode(T node) {
		if ( node == null ) throw new NullPointerException("node is null");
		this.node = node;
		this.parents = new ArrayList<DicNode<T>>();
		this.childrens = new ArrayList<DicNode<T>>();
	}

	/**
	 * Nodes are equal only when the entry and both link lists match in order. Each list comparison
	 * calls equals on the entry of every linked node in turn.
	 */
	@Override
	public boolean equals(Object obj) {
		if ( this == obj ) return true;
		if ( obj == null ) return false;
		if ( ( obj instanceof DicNode ) == false ) return false;
		DicNode other = (DicNode)obj;
		if ( node.equals(other.node) == false ) return false;
		// Comparaison of childrens and parents is very dangerous...
		if ( getChildrenEntries().equals(other.getChildrenEntries()) == false ) return false; 
		if ( getParentsEntries().equals(other.getParentsEntries()) == false ) return false;
		return true;
	}

	/**
	 * The hash covers both link lists, so adding a parent or child changes it. A node must not be
	 * linked after it is put in a hash-based collection.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + node.hashCode();
		result = prime * result + getChildrenEntries().hashCode();
		result = prime * result + getParentsEntries().hashCode();
		return result;
	}
	
	/**
	 * Orders nodes by the description of their entry, then by id.
	 */
	public int compareTo(DicNode o) {
		// Unlike equals, this ignores the links and the dictionary name. Nodes from different
		// dictionaries with the same description and id compare 0.
		int r =	node.descr.compareTo(o.node.descr);
		if ( r != 0 ) return r;
		if ( node.id < o.node.id ) return -1;
		if ( node.id > o.node.id ) return 1;
		return 0;	
	}
	
	public T getDicNode() {
		return node;
	}

	/**
	 * @return the entry of this node, the same as getDicNode()
	 */
	public T getItem() {
		return node;
	}
	
	/**
	 * Only this side is linked. The parent's own child list is left unchanged, and duplicates are
	 * accepted.
	 */
	public void addParent(DicNode<T> parent) {
		parents.add(parent);
	}
	
	public void addChild(DicNode<T> child) {
		childrens.add(child);
	}
	

	/**
	 * Returns the live list, so callers that change it change this node.
	 */
	public List<DicNode<T>> getParents() {
		return parents;
	}
	
	public List<DicNode<T>> getChildrens() {
		return childrens;
	}
	
	public List<T> getParentsEntries() {
		List<T> result = new ArrayList<T>();
		for ( DicNode<T> parent : parents ) {
			result.add(parent.getDicNode());
		}
		return result;
	}

	/**
	 * The parents, then their parents and so on up to the roots, nearest first. An entry reached
	 * through several paths is listed once, and this node's own entry is not listed.
	 */
	public List<T> getAncestorsEntries() {
		// Nodes are told apart by their entries: the node's own equals and hashCode also compare
		// the entries of the linked nodes.
		Set<T> ancestors = new LinkedHashSet<T>();
		List<DicNode<T>> level = parents;
		while ( !level.isEmpty() ) {
			List<DicNode<T>> nextLevel = new ArrayList<DicNode<T>>();
			for ( DicNode<T> ancestor : level ) {
				if ( !ancestor.node.equals(node) && ancestors.add(ancestor.node) ) {
					nextLevel.addAll(ancestor.parents);
				}
			}
			level = nextLevel;
		}
		return new ArrayList<T>(ancestors);
	}

	public List<T> getChildrenEntries() {
		List<T> result = new ArrayList<T>();
		for ( DicNode<T> child : childrens ) {
			result.add(child.getDicNode());
		}
		return result;
	}
	
	/**
	 * Walks in pre-order: this entry first, then each child's subtree. An entry reached through
	 * two parents is kept once, where it is first reached.
	 */
	public Set<T> getDescendantEntries() {
		Set<T> result = new LinkedHashSet<T>();
		result.add(getDicNode());
		for ( DicNode<T> child : childrens ) {
			result.addAll(child.getDescendantEntries());
		}
		return result;
	}
		
	/**
	 * A TreeSet in DicEntry order. Leaves reached through several paths, or sharing an id, are
	 * kept once.
	 */
	public SortedSet<T> getLeavesEntries() {
		SortedSet<T> result = new TreeSet<T>();
		if ( childrens.isEmpty() ) {
			result.add(getDicNode());
		} else {
			for ( DicNode<T> child : childrens ) {
				result.addAll(child.getLeavesEntries());
			}
		}
		return result;
	}
	
	/**
	 * Search in current branch and its childrens.
	 * @param id
	 * @return the node if it is a child, otherwise null.
	 */
	public DicNode<T> findNode(int id) {
		// Searches depth-first and returns the first match in child order. Parents are never
		// searched.
		if ( node.getId() == id ) {
			return this;
		} else {
			for ( DicNode<T> child : childrens ) {
				DicNode<T> r = child.findNode(id);
				if ( r != null ) {
					return r;
				}
			}
			return null;
		}
	}
		
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("(");
		sb.append(node.getDicName());
		sb.append(",");
		sb.append(node.getId());
		sb.append("=");
		sb.append(node.getDescr());
		sb.append(",");
		sb.append(parents.size()).append("p");
		sb.append(",");
		sb.append(childrens.size()).append("c)");
		return sb.toString();
	}

}
