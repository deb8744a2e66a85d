package com.ralnoro.entities;

/**
 * A plain attribute type: the type's name, its SQL type (java.sql.Types, or 2000 for a Java
 * object) and an optional default value.
 */
public class AttributeType implements AttributeTypeInterface {
	private final Object defaultValue;
	private final int sqlType;
	private final String name;

	public AttributeType(Object defaultValue, int sqlType, String name) {
		this.defaultValue = defaultValue;
		this.sqlType = sqlType;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public int getSQLType() {
		return sqlType;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}
}
