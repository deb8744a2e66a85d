package com.ralnoro.swing.models;

/**
 * The rows of a value provider's values as a table model.
 */
public class ValueProviderModelAdapter {
	/** The row that stands between groups of values (shown as a rule). */
	public static final Object SEPARATOR = new Object() {
		public String toString() {
			return "-SEPARATOR-";
		}
	};
}
