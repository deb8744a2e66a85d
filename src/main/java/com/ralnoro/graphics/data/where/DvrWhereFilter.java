/*
 * Evaluates a where clause over the observations of a data filter, or over a prior list of
 * observations, and returns a Vector of the observation numbers that pass. The clause is parsed
 * once into a Vector. The loop then evaluates that Vector once per observation. Before each
 * evaluation it sets iCurObs. The variable callbacks read filter values at iCurObs, so they answer
 * for whichever observation the loop last set.
 */
package com.ralnoro.graphics.data.where;

import com.ralnoro.graphics.silk.interfaces.DataFilterReadInterface;
import com.ralnoro.graphics.util.Extract;

import java.util.Vector;

/**
 * DvrWhereFilter implements the WhereFilterInterface
 * and ParseInfoInterface (a callback mechanism for parsing different
 * types of expressions).
 */
public class DvrWhereFilter implements WhereFilterInterface, com.ralnoro.graphics.data.where.ParseInfoInterface {

	/**
	 * Stays -1 until applyWhereFilter sets it, so callbacks made earlier query the filter with -1.
	 */
	protected long iCurObs = -1;
	protected DataFilterReadInterface filter;
	protected com.ralnoro.graphics.data.where.Parser parser;
	
	public DvrWhereFilter(DataFilterReadInterface filterIn) {
		parser = new com.ralnoro.graphics.data.where.Parser();
		parser.setParseInfoObject(this);
		setDataFilter(filterIn);
	}
	
	public DvrWhereFilter() {
		this((DataFilterReadInterface)null);
	}

	public Class getVariableClass(Object variable) {
	
		Object value = null;
		if (filter == null)return null;
		
		if ((value = filter.getValue(variable, iCurObs)) == null)
			return null;
		
		return value.getClass();
	}
	
	public Object getVariableValue(Object name) {
		if (filter == null)return null;
		return filter.getValue(name, iCurObs);
	}

	protected void setCurrentObservation(Object prev, long iobs, int type) {

		// Without a prior list or a positive type, the loop index is the observation itself.
		// Otherwise it is a position within prev, mapped to a stored number by Extract.
		if (prev==null || type <= 0)
			iCurObs = iobs;
		else
			iCurObs = Extract.getInteger(prev, (int)iobs, type);
		return;
	}
	
	public boolean setDataFilter(DataFilterReadInterface filterIn) {

		if (null == parser) return false;
		filter = filterIn;
		return true;
	}
	
	public DataFilterReadInterface getDataFilter() {
		return filter;
	}

	public Object applyWhereFilter(String whereClause, Object prev) {
		
		long totalObs = 0;
		int  type = 0;
		java.util.Vector result = null;
		java.util.Vector where=null;
		Object  obj = null;
		
		if (null == parser) return null;
		
		if (filter == null)
			return null;
		
		if ((obj = parser.parseInfix(whereClause)) == null || !(obj instanceof java.util.Vector))
			return null;
		
		if (prev == null) {
			totalObs = filter.getNumberObservations(null);
		} else {
			// A prior list whose type Extract cannot identify aborts the call.
			if ((type = Extract.getSourceType(prev)) <= 0)
				return null;
			totalObs = Extract.getNumberItems(prev, type);
		}
		
		where = (java.util.Vector)obj;
		result = new java.util.Vector();
		for (int iobs=0; iobs<totalObs; iobs++) {
			
			setCurrentObservation(prev, iobs, type);
			// A non-Boolean result discards every match so far and returns null.
			if ((obj = parser.evaluatePostfix(where)) == null || !(obj instanceof Boolean))
				return null;
			// Stores the mapped number in iCurObs, not the loop position.
			if (((Boolean)obj).booleanValue())
				result.addElement(new Long(iCurObs));
		}
		return result;
	}
}
