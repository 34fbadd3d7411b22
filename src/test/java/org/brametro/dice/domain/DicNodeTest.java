/*
 * Builds a diamond of dictionary nodes, with root over a and b and both over leaf, and checks the
 * order in which ancestors and descendants are walked.
 */
package org.brametro.dice.domain;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.brametro.dice.domain.crit.CodeName;
import org.junit.Test;

public class DicNodeTest {

	/**
	 * The node wraps a CodeName with the given id and the description "code <id>".
	 */
	private static DicNode<CodeName> node(int id) {
		return new DicNode<CodeName>(new CodeName(id, "code " + id));
	}

	/**
	 * Parent and child links are kept separately, so both are set.
	 */
	private static void link(DicNode<CodeName> parent, DicNode<CodeName> child) {
		parent.addChild(child);
		child.addParent(parent);
	}

	/**
	 * root -> a -> leaf and root -> b -> leaf: each ancestor once, nearest first, and the node
	 * itself not among them.
	 */
	@Test
	public void ancestorsAreListedOnceNearestFirst() {
		DicNode<CodeName> root = node(0);
		DicNode<CodeName> a = node(1);
		DicNode<CodeName> b = node(2);
		DicNode<CodeName> leaf = node(3);
		link(root, a);
		link(root, b);
		link(a, leaf);
		link(b, leaf);

		assertEquals(Arrays.asList(a.getItem(), b.getItem(), root.getItem()), leaf.getAncestorsEntries());
		assertEquals(Arrays.asList(root.getItem()), a.getAncestorsEntries());
		assertEquals(0, root.getAncestorsEntries().size());
		// The descendants list starts with root itself and visits leaf once, under a, not again
		// under b.
		assertEquals(Arrays.asList(root.getItem(), a.getItem(), leaf.getItem(), b.getItem()),
				Arrays.asList(root.getDescendantEntries().toArray()));
	}
}
