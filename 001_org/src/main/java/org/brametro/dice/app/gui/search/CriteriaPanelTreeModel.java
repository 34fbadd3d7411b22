/*
 * Mirrors a hierarchy of CriteriaPanel sections as a Swing tree model under a fixed root panel
 * labelled "Themes". fillTree walks the given panels and their children recursively and wraps each
 * one in a Node. Each Node's toString supplies the label that a JTree displays.
 */
package org.brametro.dice.app.gui.search;

import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

public class CriteriaPanelTreeModel extends DefaultTreeModel {

    public static class Node extends DefaultMutableTreeNode {
        private CriteriaPanel criteriaPanel;

        public Node(CriteriaPanel criteriaPanel) {
            this.criteriaPanel = criteriaPanel;
        }

        public CriteriaPanel getCriteriaPanel() {
            return criteriaPanel;
        }

        /**
         * Joins the labels from the root down with "/", e.g. "Themes/Dates/Year".
         */
        public String getPathString() {
            TreeNode[] nodes = getPath();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < nodes.length; i++) {
                sb.append(sb.length() > 0 ? "/" : "");
                sb.append(((Node) nodes[i]).criteriaPanel.getLabel());
            }
            return sb.toString();
        }

        @Override
        public String toString() {
            return criteriaPanel.getLabel();
        }
    }

    public CriteriaPanelTreeModel() {
        super(new Node(new CriteriaPanel("Themes")));
    }

    public Node getRootNode() {
        return (Node) getRoot();
    }

    /**
     * Each call appends under the root without removing earlier nodes. DefaultMutableTreeNode.add
     * sends no model events.
     */
    public void fillTree(List<CriteriaPanel> criteriaPanels) {
        Node rootNode = (Node) getRoot();
        fillTree(rootNode, criteriaPanels);
    }

    private void fillTree(Node parentNode, List<CriteriaPanel> criteriaPanels) {

        for (CriteriaPanel criteriaPanel : criteriaPanels) {
            Node newNode = new Node(criteriaPanel);
            parentNode.add(newNode);
            fillTree(newNode, criteriaPanel.getChildren());
        }
    }

}
