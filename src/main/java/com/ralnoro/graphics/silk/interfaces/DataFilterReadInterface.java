/*
 * Declares read access to a data filter; DataFilterUpdateInterface and DataFilterWriteInterface
 * extend it with value, format and variable changes. FilterFactory hands out implementations over
 * JTables, table models, data models, Vectors of columns or other filters. Many reads come as
 * overloads naming the variable by int index or Object id, some with a further SortContext form.
 * Selection, graphed state and colour each have setters for one observation and for an Object
 * list, some of which also take an IOBSInterface lookup.
 */
package com.ralnoro.graphics.silk.interfaces;

import com.ralnoro.graphics.applets.statgraph.sgchart.range.DataRange;
import com.ralnoro.graphics.data.IOBSInterface;
import com.ralnoro.graphics.data.sort.SortContext;
import com.ralnoro.graphics.silk.data.SelectionIterator;

import java.awt.Color;
import java.util.Locale;

/**
 * Read access to a table of variables (columns) and observations (rows), with the selected,
 * graphed and colour state of each observation, listeners, subsets and where clauses. A variable
 * is named by its id or its index; the overloads that take a SortContext map the observation
 * index through that sort first.
 */
public interface DataFilterReadInterface {

	// ---- Source ----

	public Object getSource();
	/**
	 * FilterFactory.detachAllFilters calls this on every filter it made over one data source,
	 * after dropping that source's list from its map. An implementation therefore has to cope with
	 * losing its source while other code may still hold the filter.
	 */
	public boolean removeSource();
	public boolean setSource(Object sourceIn, Locale loc);
	/**
	 * FilterFactory calls this one-argument form with a Vector of columns right after making a
	 * JavaDataFilter. The other filters it makes get their source through their constructors
	 * instead.
	 */
	public boolean setSource(Object sourceIn);

	// ---- Variables ----

	public Object getExactVariableId(Object oVNameIn);
	public int getNumberVariables();
	public Class getVariableClass(int iVarIndexIn);
	public Class getVariableClass(Object oVarNameIn);
	public Object getVariableDescription(int iVarNameIn);
	public Object getVariableDescription(Object oVarNameIn);
	public Object getVariableId(int iVarIndex);
	public int getVariableIndex(Object oVarNameIn);
	public boolean isNumericVariable(int nVarIndex);
	public boolean isNumericVariable(Object oVarNameIn);
	public boolean verifyVariable(Object oVarId);

	// ---- Values; an observation index is a position in the current subset ----

	public int getNumberObservations(int iVarIndex);
	public int getNumberObservations(Object oVarNameIn);
	public double getNumericValue(int iVarIndex, long iObsIn, SortContext pSortIn);
	public double getNumericValue(int iVarIndex, long iObsIn);
	public double getNumericValue(Object oVarId, long iObsIn, SortContext pSortIn);
	public double getNumericValue(Object oVarNameIn, long iObsIn);
	public int getRowValues(long iObsIn, Object[] oVValues, SortContext pSortIn);
	public int getRowValues(long iObsIn, Object[] oVValues);
	public Object[] getRowValues(long iObsIn, SortContext pSortIn);
	public Object[] getRowValues(long iObsIn);
	public Object getValue(int iVarIndex, long iObsIn, SortContext pSortIn);
	public Object getValue(int iVarIndex, long iObsIn);
	public Object getValue(Object oVarId, long iObsIn, SortContext pSortIn);
	public Object getValue(Object oVarNameIn, long iObsIn);
	/**
	 * Tests a value that has already been read, for example by getValue, rather than an
	 * observation. It therefore takes no observation index or SortContext.
	 */
	public boolean isMissing(int iVarIndex, Object oValIn);
	public boolean isMissing(Object oVarId, Object oValIn);

	// ---- Formats ----

	public Object getFormat(Object oVarNameIn, Class classIn);
	public String getFormattedValue(Object oVarNameIn, long iObsIn, Object oFormatterIn);
	public String getFormattedValue(Object oVarNameIn, long iObsIn, SortContext pSortIn, Object oFormatterIn);
	public String getFormattedValue(Object oVarNameIn, Object oObsIn, Object oFormatterIn);

	// ---- Selection ----

	public boolean areSelectionsLocal();
	public SelectionIterator getSelections();
	public boolean isSelected(long iObsIn, SortContext pSortIn);
	public boolean isSelected(long iObsIn);
	/**
	 * FilterFactory.areCroppedObservationsSelectable reports one global setting for all filters:
	 * whether observations that are not graphed can still be selected. Its flag starts out false.
	 */
	public void setSelected(long index, boolean sync);
	public void setSelected(long index, SortContext sort, boolean sync);
	public void setSelected(Object list, boolean sync, IOBSInterface lookup);
	public void setSelected(Object list, boolean sync);
	public void setSelected(Object list, SortContext sort, boolean sync, IOBSInterface lookup);
	public void setSelected(Object list, SortContext sort, boolean sync);
	public void setSelected(String[] oVarName, DataRange[] pRangeIn, boolean fWhereIn, boolean useFormat);
	public void setSelected(String[] oVarNames, DataRange[] pRange, boolean addTo);
	public void setSelectionsLocal(boolean selectionLocal);
	public void unselectAll();

	// ---- Graphed state ----

	public boolean isGraphed(long iObsIn, SortContext pSortIn);
	public boolean isGraphed(long iObsIn);
	public boolean isGraphedLocal();
	public void setAllGraphed(boolean graph);
	public void setGraphed(long iObsIn, boolean graph);
	public void setGraphed(long iObsIn, SortContext pSortIn, boolean graph);
	public void setGraphed(Object oVarListIn, boolean graph, IOBSInterface lookupIn);
	public void setGraphed(Object oObsListIn, boolean graph);
	public void setGraphed(Object oObsListIn, SortContext pSortIn, boolean graph, IOBSInterface lookupIn);
	public void setGraphed(Object oObsListIn, SortContext pSortIn, boolean graph);
	public void setGraphed(String[] oVarNames, DataRange[] pRange, boolean graph, boolean toOrFrom);
	public void setGraphed(String[] oVarNamesIn, DataRange[] pRange, boolean[] doNotSetArray, boolean[] bGraphdOrNot, boolean extendCRS, boolean paint);
	public void setGraphedLocal(boolean graphLocal);

	// ---- Observation colours ----

	public Color getObservationColor(long iObsIn, SortContext pSortIn);
	public Color getObservationColor(long iObsIn);
	public boolean setObservationColor(long iObsIn, Color pColorIn);
	public boolean setObservationColor(long iObsIn, SortContext pSortIn, Color pColorIn);
	public void setObservationColor(Object oObsListIn, Color pColorIn, IOBSInterface lookupIn);
	public void setObservationColor(Object oObsListIn, Color pColorIn);
	public void setObservationColor(Object oObsListIn, SortContext pSortIn, Color pColorIn, IOBSInterface lookupIn);
	public void setObservationColor(Object oObsListIn, SortContext pSortIn, Color pColorIn);

	// ---- Listeners ----

	public boolean addDataFilterListener(Object listener);
	public boolean removeDataFilterListener(Object listener);
	/**
	 * Listeners of the DataFilterListenerInterface kind get each change through dataFilterChanged.
	 * A filter may reuse the event object for its next change, so a listener that keeps an event
	 * should copy it with the DvrDataFilterEvent copy constructor.
	 */
	public void sendEvent(Object event);

	// ---- Subsets and where clauses ----

	public boolean applyWhereClause(String whereClause, boolean isActive);
	public int getObservationNumber(int iIndexIn);
	public Object getSubsetList();
	/**
	 * WhereFilterInterface also evaluates a where clause, against the filter given to its
	 * setDataFilter. It answers a Vector of Long observation numbers, or null on failure, and
	 * scans all observations when its prev argument is null.
	 */
	public String getWhereClause();
	public boolean isIndexInCurrentSubset(int iObsIn);
	public boolean setSubsetList(Object subsetList);

	// ---- Adapters: FilterPickInterface, DataFilterStatisticsInterface, RangeInfoModel ----

	public Object getAdapter(Class clsIn);
}
