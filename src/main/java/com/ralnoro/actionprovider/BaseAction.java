package com.ralnoro.actionprovider;

import com.ralnoro.entities.AttributeDescriptorInterface;
import com.ralnoro.entities.AttributeTypeFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An action: its type and its values by name. Display values are the Swing action keys ("Name",
 * "ShortDescription", "SmallIconName", "URL"); a value with an attribute descriptor is an
 * attribute, filled from the filter when the action is offered and handed to its command when
 * it runs.
 */
public class BaseAction {
	private static final AttributeTypeFactory attributeTypeFactory = new AttributeTypeFactory();

	private String actionType;
	private final Map<String, Object> values = new HashMap<>();
	private final Map<String, ActionAttributeDescriptor> descriptors = new LinkedHashMap<>();

	public static AttributeTypeFactory getAttributeTypeFactory() {
		return attributeTypeFactory;
	}

	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public Object getValue(String key) {
		return values.get(key);
	}

	public void putValue(String key, Object value) {
		values.put(key, value);
	}

	/** Sets a value and makes it an attribute. */
	public void setAttribute(String name, Object value) {
		values.put(name, value);
		getAttributeDescriptor(name);
	}

	/** @return the descriptor of the attribute, made on first request. */
	public AttributeDescriptorInterface getAttributeDescriptor(String name) {
		return descriptors.computeIfAbsent(name, ActionAttributeDescriptor::new);
	}

	/** @return the names of the attributes, in the order they were made. */
	public List<String> getAttributeNames() {
		return new ArrayList<>(descriptors.keySet());
	}

	/** Clears the type, values and attributes so the action can be used again. */
	public void reset() {
		actionType = null;
		values.clear();
		descriptors.clear();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + actionType + "]";
	}
}
