/*
 * Forms a tree of groups, each holding descriptors in the order they were added; count and lookup
 * walk the tree depth first. The lists are returned directly, so changes made by callers change
 * the group.
 */
package com.ralnoro.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of attribute descriptors, in the order they were added, with subgroups.
 */
public class AttributeGroup implements AttributeGroupInterface {
	private final String name;
	private final boolean expert;
	private final List<AttributeDescriptorInterface> descriptors = new ArrayList<>();
	private final List<AttributeGroupInterface> subgroups = new ArrayList<>();

	public AttributeGroup(String name, boolean expert) {
		this.name = name;
		this.expert = expert;
	}

	public String getName() {
		return name;
	}

	public boolean isExpert() {
		return expert;
	}

	public void addAttributeDescriptor(AttributeDescriptorInterface descriptor) {
		descriptors.add(descriptor);
	}

	public void addSubgroup(AttributeGroupInterface group) {
		subgroups.add(group);
	}

	public List<AttributeDescriptorInterface> getAttributeDescriptors() {
		return descriptors;
	}

	public List<AttributeGroupInterface> getSubgroups() {
		return subgroups;
	}

	public int count(boolean recursive) {
		int count = descriptors.size();
		if (recursive) {
			// Each subgroup also counts all of its own nested levels: 2 descriptors here plus a
			// subgroup with 1 and a nested 3 gives 6.
			for (AttributeGroupInterface group : subgroups)
				count += group.count(true);
		}
		return count;
	}

	/**
	 * @param recursive whether the subgroups are searched too
	 * @return the descriptor of the attribute, or null
	 */
	public AttributeDescriptorInterface getAttributeDescriptor(String name, boolean recursive) {
		return find(this, name, recursive);
	}

	private static AttributeDescriptorInterface find(AttributeGroupInterface group, String name, boolean recursive) {
		// This group's own descriptors are searched before any subgroup, so with a duplicate name
		// the one at this level wins; after that, the first match in subgroup order, depth first.
		for (AttributeDescriptorInterface descriptor : group.getAttributeDescriptors()) {
			if (descriptor.getName().equals(name))
				return descriptor;
		}
		if (recursive) {
			for (AttributeGroupInterface subgroup : group.getSubgroups()) {
				AttributeDescriptorInterface descriptor = find(subgroup, name, true);
				if (descriptor != null)
					return descriptor;
			}
		}
		// Reached when no searched level has a descriptor of that name.
		return null;
	}

	@Override
	public String toString() {
		return name;
	}
}
