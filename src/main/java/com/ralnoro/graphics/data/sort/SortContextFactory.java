package com.ralnoro.graphics.data.sort;

import com.ralnoro.graphics.silk.interfaces.DataFilterReadInterface;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Creates the sort contexts of data filters and keeps them per data source, so one sort of a
 * variable is shared and a data model can let go of all its sorts at once.
 */
public class SortContextFactory {
	private static final Map<Object, ArrayList<SortContext>> contexts = new IdentityHashMap<Object, ArrayList<SortContext>>();

	/**
	 * @return the sort of <code>filter</code> by <code>variable</code>, made on first request
	 */
	public static synchronized SortContext getSortContext(DataFilterReadInterface filter, Object variable, boolean ascending) {
		Object source = filter.getSource();
		ArrayList<SortContext> list = contexts.get(source);
		if (list == null) {
			list = new ArrayList<SortContext>();
			contexts.put(source, list);
		}
		for (SortContext sc : list) {
			if (sc.getVariable().equals(variable) && sc.isAscending() == ascending)
				return sc;
		}
		SortContext sc = new SortContext(filter, variable, ascending);
		list.add(sc);
		return sc;
	}

	/**
	 * Detaches and forgets every sort made over <code>dataModel</code>.
	 */
	public static synchronized void detachFromDataModel(Object dataModel) {
		ArrayList<SortContext> list = contexts.remove(dataModel);
		if (list == null)
			return;
		for (SortContext sc : list)
			sc.detach();
	}
}
