/*
 * Swing mutable tree node with a fixed name, a changeable display text and an expanded flag, which
 * it reports through the tree node interface.
 */
package com.ralnoro.servlet.tbeans.models;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The tree views' node: a DefaultMutableTreeNode with a name and text.
 */
public class DefaultTreeNode extends DefaultMutableTreeNode implements TreeNodeInterface {
	private static final long serialVersionUID = 1L;
	private final String name;
	private String text;
	/**
	 * New nodes start expanded until setExpanded(false) is called.
	 */
	private boolean expanded = true;

	public DefaultTreeNode(String name, String text) {
		this.name = name;
		this.text = text;
	}

	public String getName() {
		return name;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	@Override
	public String toString() {
		// Returns the text rather than the user object, so a null text yields null.
		return text;
	}
}
