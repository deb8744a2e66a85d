package com.ralnoro.graphics.silk.interfaces;

/**
 * Range and unique-value information about the variables of a data filter.
 */
public interface DataFilterInfoInterface {

	public Object getMaximumValue(Object variableId);

	public Object getMaximumValue(Object variableId, boolean useSubset);

	public Object getMinimumValue(Object variableId);

	public Object getMinimumValue(Object variableId, boolean useSubset);

	public boolean isMaximumValueValid(Object variableId);

	public boolean isMinimumValueValid(Object variableId);

	public Object[] getUniqueValues(Object variableId, boolean useSubset);

	public Object[] getUniqueValues(Object variableId, boolean useSubset, int maxSize);

	/** Recomputes the ranges. @return false if a variable could not be read */
	public boolean rerunStatistics();
}
