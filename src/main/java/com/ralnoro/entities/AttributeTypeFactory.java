/*
 * Builds plain AttributeType objects and hands each back as the AttributeTypeInterface it
 * implements.
 */
package com.ralnoro.entities;

/**
 * Makes attribute types.
 */
public class AttributeTypeFactory {
	public AttributeTypeInterface createAttributeType(Object defaultValue, int sqlType, String name) {
		return new AttributeType(defaultValue, sqlType, name);
	}
}
