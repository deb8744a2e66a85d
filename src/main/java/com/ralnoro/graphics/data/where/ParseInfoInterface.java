package com.ralnoro.graphics.data.where;

/**
 * Supplies the values of the names of a where expression while it is evaluated.
 */
public interface ParseInfoInterface {

	/** @return the current value of the variable <code>name</code>, or null if it has none */
	public Object getVariableValue(Object name);
}
