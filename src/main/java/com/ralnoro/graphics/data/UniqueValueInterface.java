package com.ralnoro.graphics.data;

/**
 * A data filter that lists the unique formatted values of a variable.
 */
public interface UniqueValueInterface {

	/**
	 * @param useSubset true for the observations of the current subset only
	 * @param maxSize the most values wanted
	 * @param includeMissing true to list the missing value too
	 * @return the unique formatted values, or null
	 */
	public Object[] getUniqueValues(Object variableId, boolean useSubset, int maxSize, boolean includeMissing);
}
