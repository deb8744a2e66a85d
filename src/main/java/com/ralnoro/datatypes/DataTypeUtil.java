package com.ralnoro.datatypes;

/**
 * Helpers of the data types.
 */
public class DataTypeUtil {
	private DataTypeUtil() {
	}

	/** @return the type of the values of a collection type; any other type itself. */
	public static DataTypeInterface getContainedDataType(DataTypeInterface dataType) {
		return dataType instanceof CollectionType ? ((CollectionType) dataType).getContainedType() : dataType;
	}
}
