package com.ralnoro.entities;

import java.util.HashMap;
import java.util.Map;

/**
 * An entity kept in this process: the values of the attributes that its attribute group
 * describes.
 */
public class Entity implements RemoteEntityInterface {
	private final AttributeGroup attributeGroup;
	private final Map<String, Object> values = new HashMap<>();

	public Entity(AttributeGroup attributeGroup) {
		this.attributeGroup = attributeGroup;
	}

	public AttributeGroupInterface getAttributeGroup() {
		return attributeGroup;
	}

	public Object getAttribute(String name) {
		return values.get(name);
	}

	public void setAttribute(String name, Object value) throws AttributeSetException {
		if (attributeGroup.getAttributeDescriptor(name, true) == null)
			throw new AttributeSetException("No attribute " + name);
		values.put(name, value);
	}
}
