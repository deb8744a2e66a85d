package com.ralnoro.graphics.data.where;

import com.ralnoro.graphics.silk.interfaces.DataFilterReadInterface;

/**
 * Finds the observations of a data filter that pass a where clause.
 */
public interface WhereFilterInterface {

	/**
	 * @param whereClause the clause
	 * @param prev a list of observations to scan, or null for all
	 * @return a Vector of the Long observation numbers that pass, or null on failure
	 */
	public Object applyWhereFilter(String whereClause, Object prev);

	public boolean setDataFilter(DataFilterReadInterface filter);

	public DataFilterReadInterface getDataFilter();
}
