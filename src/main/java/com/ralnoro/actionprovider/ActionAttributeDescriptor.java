package com.ralnoro.actionprovider;

import com.ralnoro.entities.AttributeDescriptorInterface;
import com.ralnoro.entities.AttributeTypeInterface;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Describes an action attribute. A visible attribute travels in the action's URL, URL-encoded
 * unless encoding is turned off; a DYNAMIC one gets its value per filter from the action's
 * support or strategy.
 */
public class ActionAttributeDescriptor implements AttributeDescriptorInterface {
	public static final String DYNAMIC = "DYNAMIC";

	private final String name;
	private AttributeTypeInterface type;
	private boolean visible = true;
	private boolean encode = true;
	private final Map<String, Object> supplementalProperties = new HashMap<>();

	public ActionAttributeDescriptor(String name) {
		this.name = name;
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

	public String getLabel(Locale locale) {
		return name;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isEncode() {
		return encode;
	}

	public void setEncode(boolean encode) {
		this.encode = encode;
	}

	public boolean isRequired() {
		return false;
	}

	public boolean isModifiable() {
		return true;
	}

	public String getEditor(String context) {
		return null;
	}

	public List getValidators(String context) {
		return Collections.EMPTY_LIST;
	}

	public String getConfigurationXML() {
		return null;
	}

	public boolean isDynamic() {
		return Boolean.TRUE.equals(supplementalProperties.get(DYNAMIC));
	}

	public Object getSupplementalProperty(String name) {
		return supplementalProperties.get(name);
	}

	public Object setSupplementalProperty(String name, Object value) {
		return supplementalProperties.put(name, value);
	}
}
