package com.ralnoro.storage.olap;

import java.util.List;

/**
 * The result of an OLAP query as a cross table: the tuples of row and column headers and the
 * value of each cell.
 */
public interface OLAPDataSetInterface {
	/** @return one array of header texts a row: the row dimensions' values, then the measure if on the rows. */
	List<String[]> getRowHeaders();

	/** @return one array of header texts a column: the column dimensions' values, then the measure. */
	List<String[]> getColumnHeaders();

	/** @return the names of the dimensions on the rows. */
	List<String> getRowDimensions();

	Object getCell(int row, int column);
}
