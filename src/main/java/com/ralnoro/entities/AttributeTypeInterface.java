package com.ralnoro.entities;

/**
 * The type of an entity's attribute: a name (a Java class name) and the SQL type of its values.
 */
public interface AttributeTypeInterface {
	String getName();

	int getSQLType();
}
