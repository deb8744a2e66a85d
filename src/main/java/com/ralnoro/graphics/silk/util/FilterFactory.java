package com.ralnoro.graphics.silk.util;

import com.ralnoro.graphics.data.FilterFilter;
import com.ralnoro.graphics.silk.data.JTableDataFilter;
import com.ralnoro.graphics.silk.data.JavaDataFilter;
import com.ralnoro.graphics.silk.data.SGDataFilter;
import com.ralnoro.graphics.silk.interfaces.DataFilterReadInterface;
import com.ralnoro.sg.datamodel.DataModel;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Makes data filters over data sources and keeps them per source, so that all the filters over a
 * data model can be detached from it at once.
 */
public class FilterFactory {
	private static final Map<Object, ArrayList<DataFilterReadInterface>> filters = new IdentityHashMap<Object, ArrayList<DataFilterReadInterface>>();

	private static boolean croppedObservationsSelectable = false;

	/**
	 * Makes a new filter over <code>data</code>: a FilterFilter over a data filter, so the new
	 * filter can be released without touching the one given; a JTableDataFilter over a JTable or a
	 * TableModel; an SGDataFilter over a DataModel; a JavaDataFilter over a Vector of columns.
	 * @return the filter, or null for another kind of source
	 */
	public static synchronized DataFilterReadInterface getDataSourceFilter(Object data) {
		DataFilterReadInterface filter;
		if (data instanceof DataFilterReadInterface)
			filter = new FilterFilter((DataFilterReadInterface) data);
		else if (data instanceof JTable || data instanceof TableModel)
			filter = new JTableDataFilter(data, null);
		else if (data instanceof DataModel)
			filter = new SGDataFilter(data, null);
		else if (data instanceof Vector) {
			filter = new JavaDataFilter();
			filter.setSource(data);
		}
		else
			return null;
		ArrayList<DataFilterReadInterface> list = filters.get(data);
		if (list == null) {
			list = new ArrayList<DataFilterReadInterface>();
			filters.put(data, list);
		}
		list.add(filter);
		return filter;
	}

	/** Forgets a filter made by getDataSourceFilter. */
	public static synchronized void detachFilter(DataFilterReadInterface filter) {
		for (Iterator<ArrayList<DataFilterReadInterface>> it = filters.values().iterator(); it.hasNext();) {
			ArrayList<DataFilterReadInterface> list = it.next();
			list.remove(filter);
			if (list.isEmpty())
				it.remove();
		}
	}

	/** Removes the source of every filter made over <code>data</code> and forgets them. */
	public static synchronized void detachAllFilters(Object data) {
		ArrayList<DataFilterReadInterface> list = filters.remove(data);
		if (list == null)
			return;
		for (DataFilterReadInterface filter : list)
			filter.removeSource();
	}

	/** @return true if observations that are not graphed can still be selected */
	public static boolean areCroppedObservationsSelectable() {
		return croppedObservationsSelectable;
	}
}
