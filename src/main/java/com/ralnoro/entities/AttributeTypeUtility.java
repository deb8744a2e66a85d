package com.ralnoro.entities;

/**
 * Names of the attribute types that editors treat specially.
 */
public class AttributeTypeUtility {
	/** The name of the type of colour attributes (values written as #rrggbb). */
	public static final String COLOR_NAME = "java.awt.Color";

	private AttributeTypeUtility() {
	}
}
