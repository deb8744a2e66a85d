package com.ralnoro.entities.persist;

import java.util.List;

/**
 * The settings of an attribute's configuration XML: the items of its enumeration, if it has one.
 */
public class ParsedConfigurationXMLObject {
	private final List enumerationItems;

	public ParsedConfigurationXMLObject(List enumerationItems) {
		this.enumerationItems = enumerationItems;
	}

	/** @return the enumeration's items (ValueItem: value and label), or null without an enumeration. */
	public List getEnumerationItems() {
		return enumerationItems;
	}
}
