package com.ralnoro.models.itemlistmanager;

/**
 * A table model that rows can be inserted into.
 */
public interface InsertRowInterface {
	boolean canInsertRow(int row);

	/** Inserts an empty row; @return the index of the new row. */
	int insertRow(int row);

	/** Inserts a row of the values; @return the index of the new row. */
	int insertRow(Object[] values, int row);
}
