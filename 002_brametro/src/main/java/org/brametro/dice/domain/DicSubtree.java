/*
 * Builds a mutable tree of dictionary entries, where addChild links parent and child in both
 * directions. getDescendantNodes walks it pre-order and turns each entry into a fresh DicNode
 * whose parent chain is rebuilt from the subtree parents.
 */
package org.brametro.dice.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Class to hold nodes tree structure in the depth-first order
 */
public class DicSubtree implements Serializable {

	public static final long serialVersionUID = 4920538032656433989L;

	private int id;

	private String dicTreeName;

	private String descr;

	private int left;

	private int right;

	/**
	 * Null marks a root; only addChild sets it, so a subtree that is never added stays a root.
	 */
	private DicSubtree parent = null;

	private List<DicSubtree> childrens;

	public DicSubtree(int id, int left, int right, String dicTreeName, String descr) {
		this.id = id;
		this.dicTreeName = dicTreeName;
		this.descr = descr;
		this.left = left;
		this.right = right;
		childrens = new ArrayList<DicSubtree>();
	}

	public void addChild(DicSubtree child) {
		childrens.add(child);
		child.parent = this;
	}

	public String getDicTreeName() {
		return dicTreeName;
	}

	public String getDescr() {
		return descr;
	}

	public List<DicSubtree> getChildrens() {
		return childrens;
	}

	/**
	 * Pre-order: this node first, then each child's list in insertion order, so for root A with
	 * children B and C, where B has child D, the result is A, B, D, C.
	 */
	public List<DicNode> getDescendantNodes() {
		List<DicNode> result = new ArrayList<DicNode>();
		result.add(getDicNode());
		for (DicSubtree child : childrens) {
			result.addAll(child.getDescendantNodes());
		}
		return result;
	}

	public DicNode getDicNode() {
		return new DicNode(id, dicTreeName, descr, parent != null ? parent.getDicNode()
			: null);
	}

	public int getLeft() {
		return left;
	}

	public int getRight() {
		return right;
	}

	public DicSubtree getParent() {
		return parent;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("(");
		sb.append(left);
		sb.append(",");
		sb.append(right);
		sb.append(",");
		sb.append(id);
		sb.append("=");
		sb.append(descr);
		sb.append(",");
		sb.append(childrens.size());
		sb.append(" childrens)");
		return sb.toString();
	}

}
