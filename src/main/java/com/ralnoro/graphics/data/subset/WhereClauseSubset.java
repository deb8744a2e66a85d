package com.ralnoro.graphics.data.subset;

import com.ralnoro.graphics.data.where.DvrWhereFilter;
import com.ralnoro.graphics.silk.interfaces.DataFilterReadInterface;

import java.util.Vector;

/**
 * The observations of a data filter that pass a where clause, evaluated through DvrWhereFilter.
 */
public class WhereClauseSubset {
	private String where;

	public WhereClauseSubset(String where) {
		this.where = where;
	}

	/**
	 * @return the observation numbers that pass, ascending, or null if the clause does not parse
	 *         or an observation cannot be evaluated
	 */
	public int[] getPassedObs(DataFilterReadInterface filter) {
		Object result = new DvrWhereFilter(filter).applyWhereFilter(where, null);
		if (!(result instanceof Vector))
			return null;
		Vector list = (Vector) result;
		int[] rc = new int[list.size()];
		for (int i = 0; i < rc.length; i++)
			rc[i] = ((Number) list.elementAt(i)).intValue();
		return rc;
	}
}
