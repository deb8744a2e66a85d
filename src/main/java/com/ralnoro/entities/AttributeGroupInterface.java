package com.ralnoro.entities;

import java.util.List;

/**
 * A named group of attribute descriptors, with subgroups; an expert group holds the attributes
 * that only experts are shown.
 */
public interface AttributeGroupInterface {
	String getName();

	boolean isExpert();

	/** @return the number of attributes of the group, with those of its subgroups when recursive. */
	int count(boolean recursive);

	List<AttributeDescriptorInterface> getAttributeDescriptors();

	List<AttributeGroupInterface> getSubgroups();
}
