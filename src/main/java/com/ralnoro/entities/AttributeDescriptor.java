/*
 * Holds one attribute's description in mutable fields and per-context maps; only the name and the
 * maps themselves are fixed after construction. Editors and supplemental properties are plain map
 * lookups. Validator lists are created on first request and kept, so callers add validators by
 * changing the list they get back.
 */
package com.ralnoro.entities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The description of an entity's attribute: its type, label, editor by context, validators by
 * context (none given means an empty list), configuration XML and supplemental properties.
 */
public class AttributeDescriptor implements AttributeDescriptorInterface {
	private final String name;
	private AttributeTypeInterface type;
	private String label;
	/**
	 * Attributes start out visible and modifiable, but not required.
	 */
	private boolean visible = true;
	private boolean required;
	private boolean modifiable = true;
	private String configurationXML;
	private final Map<String, String> editors = new HashMap<>();
	private final Map<String, List> validators = new HashMap<>();
	private final Map<String, Object> supplementalProperties = new HashMap<>();

	public AttributeDescriptor(String name, AttributeTypeInterface type, String label) {
		this.name = name;
		this.type = type;
		this.label = label;
	}

	public String getName() {
		return name;
	}

	public AttributeTypeInterface getType() {
		return type;
	}

	public void setType(AttributeTypeInterface type) {
		this.type = type;
	}

	/** @return the label, or the name when there is none. */
	public String getLabel(Locale locale) {
		// The locale is not used, so every locale gets the same label.
		return label == null ? name : label;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public boolean isModifiable() {
		return modifiable;
	}

	public void setModifiable(boolean modifiable) {
		this.modifiable = modifiable;
	}

	public String getEditor(String context) {
		return editors.get(context);
	}

	public void setEditor(String context, String editor) {
		editors.put(context, editor);
	}

	public List getValidators(String context) {
		// Asking for a context stores an empty list for it, so a later call returns the same list
		// and changes to it last; a null context also gets its own list.
		return validators.computeIfAbsent(context, c -> new ArrayList());
	}

	public String getConfigurationXML() {
		return configurationXML;
	}

	public void setConfigurationXML(String configurationXML) {
		this.configurationXML = configurationXML;
	}

	public Object getSupplementalProperty(String name) {
		return supplementalProperties.get(name);
	}

	public Object setSupplementalProperty(String name, Object value) {
		// Returns the previous value, which is null both when there was none and when null was
		// stored.
		return supplementalProperties.put(name, value);
	}
}
