package com.ralnoro.entities;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Helpers for entities and their attribute groups.
 */
public class EntityUtil {
	private EntityUtil() {
	}

	/**
	 * @param includeExpert whether expert groups (and what is under them) are in the tree
	 * @return the tree of the group and its subgroups, each node holding its group
	 */
	public static DefaultTreeModel getAttributeGroupsTreeModel(AttributeGroup group, boolean includeExpert) {
		return new DefaultTreeModel(node(group, includeExpert));
	}

	private static DefaultMutableTreeNode node(AttributeGroupInterface group, boolean includeExpert) {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(group);
		for (AttributeGroupInterface subgroup : group.getSubgroups()) {
			if (includeExpert || !subgroup.isExpert())
				node.add(node(subgroup, includeExpert));
		}
		return node;
	}
}
