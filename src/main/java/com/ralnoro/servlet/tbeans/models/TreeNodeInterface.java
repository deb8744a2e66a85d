package com.ralnoro.servlet.tbeans.models;

import javax.swing.tree.MutableTreeNode;

/**
 * A node of a tree view: its name (unique in the tree, its id in the page), the text shown, and
 * whether it is shown expanded.
 */
public interface TreeNodeInterface extends MutableTreeNode {
	String getName();

	String getText();

	boolean isExpanded();

	void setExpanded(boolean expanded);
}
