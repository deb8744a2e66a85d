/*
 * Presents a fixed-size window over the observations of another data filter, chosen through
 * FilterFactory in setSource, and renumbers the window's rows from zero. Observation-based reads
 * pass through mapObs, and sorted variants also through getSortedIndex, before reaching the
 * underlying filter; variable metadata is forwarded unchanged. The class listens to the underlying
 * filter: events of type 1 or 3 move the window, reset cached range and unique-value data, and are
 * passed on to this filter's own listeners. Selection, colouring and graphing setters do nothing
 * here, so those states are only read from the underlying filter.
 */
package com.ralnoro.graphics.data;

import com.ralnoro.graphics.applets.statgraph.sgchart.range.DataRange;
import com.ralnoro.graphics.data.sort.SortContext;
import com.ralnoro.graphics.silk.data.SelectionIterator;
import com.ralnoro.graphics.silk.event.DataFilterListenerInterface;
import com.ralnoro.graphics.silk.event.DvrDataFilterEvent;
import com.ralnoro.graphics.silk.interfaces.DataFilterInfoInterface;
import com.ralnoro.graphics.silk.interfaces.DataFilterReadInterface;
import com.ralnoro.graphics.silk.util.FilterFactory;
import com.ralnoro.graphics.util.RangeInfoModel;

import java.awt.Color;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Vector;

/**
 * A class that provides a moving window over data
 */
public class MovingWindowDataFilter implements DataFilterReadInterface,
		DataFilterInfoInterface, DataFilterListenerInterface {
	/**
	 * Source object last accepted by setSource; getSource returns it and getSortedIndex compares
	 * sort contexts against it.
	 */
	private Object data = null;

	private DataFilterReadInterface dataFilter = null;

	private DataFilterInfoInterface infoFilter = null;

	/**
	 * Created on first registration; stays null until then, so fireEvent and
	 * removeDataFilterListener check for null.
	 */
	private Vector<DataFilterListenerInterface> listeners = null;

	/**
	 * Number of observations the window holds when the underlying data has at least this many;
	 * smaller data sets are shown whole.
	 */
	private int windowSize = 100;

	/**
	 * Underlying observation that window row 0 maps to; it can be near the end of the data when
	 * the window wraps around to the start.
	 */
	private int windowStart = 0;

	private int windowEnd = 0;

	/**
	 * Rows visible through this filter, the smaller of windowSize and the underlying count; both
	 * getNumberObservations overloads return it for every variable.
	 */
	private int numberObservations = 0;

	private RangeInfoModel rangeInfoModel = null;

	/**
	 * Cache of unique formatted values per variable id, created in setSource and emptied each time
	 * the window is recomputed; it also serves as the lock shared by computeWindow and
	 * getUniqueValues.
	 */
	private Hashtable<Object, Object[]> uniqueValues = null;

	public MovingWindowDataFilter() {
	}

	/**
	 * Returns true for any non-null argument, even one that does not implement the listener
	 * interface or is already registered; duplicates are never added.
	 */
	public boolean addDataFilterListener(Object listener) {
		if (listener == null)
			return false;
		if (listeners == null)
			listeners = new Vector<DataFilterListenerInterface>(5);
		if (listener instanceof DataFilterListenerInterface
				&& !listeners.contains(listener)) {
			listeners.add((DataFilterListenerInterface) listener);
		}
		return true;
	}

	public boolean applyWhereClause(String whereClause, boolean isActive) {
		return false;
	}

	public boolean areSelectionsLocal() {
		return false;
	}

	public Object getAdapter(Class clsIn) {
		return null;
	}

	public Object getExactVariableId(Object oVNameIn) {
		if( dataFilter != null ) {
			return dataFilter.getExactVariableId(oVNameIn);
		}
		return null;
	}


	public Object getFormat(Object oVarNameIn, Class classIn) {
		if( dataFilter != null ) {
			return dataFilter.getFormat(oVarNameIn, classIn);
		}
		return null;
	}


	/**
	 * The observation is a window row and is mapped to its underlying index before delegation.
	 */
	public String getFormattedValue(Object oVarNameIn, long iObsIn,
			Object oFormatterIn) {
		if( dataFilter != null ) {
			return dataFilter.getFormattedValue(oVarNameIn, mapObs(iObsIn), oFormatterIn);
		}
		return null;
	}

	/**
	 * The window mapping is applied first and the sort is applied to the resulting underlying
	 * index.
	 */
	public String getFormattedValue(Object oVarNameIn, long iObsIn,
			SortContext pSortIn, Object oFormatterIn) {
		if( dataFilter != null ) {
			return dataFilter.getFormattedValue(oVarNameIn, getSortedIndex(mapObs(iObsIn), pSortIn), oFormatterIn);
		}
		return null;
	}

	/**
	 * An observation given as an object is passed through without window mapping.
	 */
	public String getFormattedValue(Object oVarNameIn, Object oObsIn,
			Object oFormatterIn) {
		if( dataFilter != null ) {
			return dataFilter.getFormattedValue(oVarNameIn, oObsIn, oFormatterIn);
		}
		return null;
	}


	/**
	 * The variable index is ignored; every variable has the window's row count.
	 */
	public int getNumberObservations(int iVarIndex) {
		return numberObservations;
	}

	public int getNumberObservations(Object oVarNameIn) {
		return numberObservations;
	}

	public int getNumberVariables() {
		if( dataFilter != null ) {
			return dataFilter.getNumberVariables();
		}
		return 0;
	}

	public double getNumericValue(int iVarIndex, long iObsIn,
			SortContext pSortIn) {
		if( dataFilter != null ) {
			return dataFilter.getNumericValue(iVarIndex, getSortedIndex(mapObs(iObsIn), pSortIn));
		}
		return 0;
	}

	public double getNumericValue(int iVarIndex, long iObsIn) {
		if( dataFilter != null ) {
			return dataFilter.getNumericValue(iVarIndex, mapObs(iObsIn));
		}
		return 0;
	}

	public double getNumericValue(Object oVarId, long iObsIn,
			SortContext pSortIn) {
		if( dataFilter != null ) {
			return dataFilter.getNumericValue(oVarId, getSortedIndex(mapObs(iObsIn), pSortIn));
		}
		return 0;	}

	public double getNumericValue(Object oVarNameIn, long iObsIn) {
		if( dataFilter != null ) {
			return dataFilter.getNumericValue(oVarNameIn, mapObs(iObsIn));
		}
		return 0;	}

	public Color getObservationColor(long iObsIn, SortContext pSortIn) {
		return null;
	}

	public Color getObservationColor(long iObsIn) {
		return null;
	}

	/**
	 * Returns its argument unchanged; no window mapping is applied here.
	 */
	public int getObservationNumber(int iIndexIn) {
		return iIndexIn;
	}

	public int getRowValues(long iObsIn, Object[] oVValues, SortContext pSortIn) {
		return 0;
	}

	public int getRowValues(long iObsIn, Object[] oVValues) {
		return 0;
	}

	public Object[] getRowValues(long iObsIn, SortContext pSortIn) {
		return null;
	}

	public Object[] getRowValues(long iObsIn) {
		return null;
	}

	public SelectionIterator getSelections() {
		return null;
	}

	/**
	 * Returns the object given to setSource, not the underlying filter built from it.
	 */
	public Object getSource() {
		return data;
	}

	public Object getSubsetList() {
		return null;
	}

	public Object getValue(int iVarIndex, long iObsIn, SortContext pSortIn) {
		if( dataFilter != null ) {
			return dataFilter.getValue(iVarIndex, getSortedIndex(mapObs(iObsIn), pSortIn));
		}
		return null;
	}

	public Object getValue(int iVarIndex, long iObsIn) {
		if( dataFilter != null ) {
			return dataFilter.getValue(iVarIndex, mapObs(iObsIn));
		}
		return null;
	}

	public Object getValue(Object oVarId, long iObsIn, SortContext pSortIn) {
		if( dataFilter != null ) {
			return dataFilter.getValue(oVarId, getSortedIndex(mapObs(iObsIn), pSortIn));
		}
		return null;
	}

	public Object getValue(Object oVarNameIn, long iObsIn) {
		if( dataFilter != null ) {
			return dataFilter.getValue(oVarNameIn, mapObs(iObsIn));
		}
		return null;
	}

	public Class getVariableClass(int iVarIndexIn) {
		if( dataFilter != null ) {
			return dataFilter.getVariableClass(iVarIndexIn);
		}
		return null;
	}

	public Class getVariableClass(Object oVarNameIn) {
		if( dataFilter != null ) {
			return dataFilter.getVariableClass(oVarNameIn);
		}
		return null;
	}

	public Object getVariableDescription(int iVarNameIn) {
		if( dataFilter != null ) {
			return dataFilter.getVariableDescription(iVarNameIn);
		}
		return null;
	}

	public Object getVariableDescription(Object oVarNameIn) {
		if( dataFilter != null ) {
			return dataFilter.getVariableDescription(oVarNameIn);
		}
		return null;
	}

	public Object getVariableId(int iVarIndex) {

		if( dataFilter != null ) {
			return dataFilter.getVariableId(iVarIndex);
		}
		return null;
	}

	public int getVariableIndex(Object oVarNameIn) {
		if( dataFilter != null ) {
			return dataFilter.getVariableIndex(oVarNameIn);
		}
		return 0;
	}

	public String getWhereClause() {
		return null;
	}

	/**
	 * Unlike the value getters, this does not test dataFilter for null, so it needs a source set
	 * first.
	 */
	public boolean isGraphed(long iObsIn, SortContext pSortIn) {
		return dataFilter.isGraphed(getSortedIndex(mapObs(iObsIn), pSortIn));
	}

	public boolean isGraphed(long iObsIn) {
		return dataFilter.isGraphed(mapObs(iObsIn));
	}

	public boolean isGraphedLocal() {
		return false;
	}

	public boolean isIndexInCurrentSubset(int iObsIn) {
		return false;
	}

	public boolean isMissing(int iVarIndex, Object oValIn) {
		if( dataFilter != null ) {
			return dataFilter.isMissing(iVarIndex, oValIn);
		}
		return false;
	}

	public boolean isMissing(Object oVarId, Object oValIn) {
		if( dataFilter != null ) {
			return dataFilter.isMissing(oVarId, oValIn);
		}
		return false;
	}

	public boolean isNumericVariable(int nVarIndex) {
		if( dataFilter != null ) {
			return dataFilter.isNumericVariable(nVarIndex);
		}
		return false;
	}

	public boolean isNumericVariable(Object oVarNameIn) {
		if( dataFilter != null ) {
			return dataFilter.isNumericVariable(oVarNameIn);
		}
		return false;
	}

   /** Indicates whether an observation is selected in the current selected subset.
	 * @param iObsIn observation number   0 &lt;= iObsIn &lt; (numberObservations)
	 * @param pSortIn - sort enumeration indicating selection status should be
          returned after the data is sorted
	 * @return 	<code>true</code> if iObsIn is selected.
	 *          - <code>false</code> otherwise.
	 */
	public boolean isSelected( long iObsIn, SortContext pSortIn ) {
		// Selection state is read from the underlying filter at the mapped and, where the sort
		// belongs to this source, sorted index.
		return dataFilter.isSelected(getSortedIndex(mapObs(iObsIn), pSortIn));
	}

   /** Indicates whether an observation is selected in the current selected subset.
	 * @param iObsIn observation number   0 &lt;= iObsIn &lt; (numberObservations)
	 * @return	<code>true</code> if iObsIn is selected.
	 *          - <code>false</code> otherwise.
	 */
	public boolean isSelected( long iObsIn ) {
		return dataFilter.isSelected(mapObs(iObsIn));
	}

	public boolean removeDataFilterListener(Object listener) {
		if (listener instanceof DataFilterListenerInterface) {
			if (listeners != null)
				return listeners.remove((DataFilterListenerInterface) listener);
		}
		return false;
	}

	/**
	 * Unregisters from the underlying filter and also removes that filter's own source; the result
	 * is false in every case.
	 */
	public boolean removeSource() {
		if (data != null ) {
			data = null;
			dataFilter.removeDataFilterListener(this);
			dataFilter.removeSource();
			dataFilter = null;
		}
		return false;
	}

	public void sendEvent(Object event) {
	}

	public void setAllGraphed(boolean graph) {
	}

	public void setGraphed(long iObsIn, boolean graph) {
	}

	public void setGraphed(long iObsIn, SortContext pSortIn, boolean graph) {
	}

	public void setGraphed(Object oVarListIn, boolean graph,
			IOBSInterface lookupIn) {
	}

	public void setGraphed(Object oObsListIn, boolean graph) {
	}

	public void setGraphed(Object oObsListIn, SortContext pSortIn,
			boolean graph, IOBSInterface lookupIn) {
	}

	public void setGraphed(Object oObsListIn, SortContext pSortIn,
			boolean graph) {
	}

	public void setGraphed(String[] oVarNames, DataRange[] pRange,
			boolean graph, boolean toOrFrom) {
	}

	public void setGraphed(String[] oVarNamesIn, DataRange[] pRange,
			boolean[] doNotSetArray, boolean[] bGraphdOrNot,
			boolean extendCRS, boolean paint) {
	}

	public void setGraphedLocal(boolean graphLocal) {
	}

	public boolean setObservationColor(long iObsIn, Color pColorIn) {
		return false;
	}

	public boolean setObservationColor(long iObsIn, SortContext pSortIn,
			Color pColorIn) {
		return false;
	}

	public void setObservationColor(Object oObsListIn, Color pColorIn,
			IOBSInterface lookupIn) {
	}

	public void setObservationColor(Object oObsListIn, Color pColorIn) {
	}

	public void setObservationColor(Object oObsListIn, SortContext pSortIn,
			Color pColorIn, IOBSInterface lookupIn) {
	}

	public void setObservationColor(Object oObsListIn, SortContext pSortIn,
			Color pColorIn) {
	}

	public void setSelected(long index, boolean sync) {
	}

	public void setSelected(long index, SortContext sort, boolean sync) {
	}

	public void setSelected(Object list, boolean sync, IOBSInterface lookup) {
	}

	public void setSelected(Object list, boolean sync) {
	}

	public void setSelected(Object list, SortContext sort, boolean sync,
			IOBSInterface lookup) {
	}

	public void setSelected(Object list, SortContext sort, boolean sync) {
	}

	public void setSelected(String[] oVarName, DataRange[] pRangeIn,
			boolean fWhereIn, boolean useFormat) {
	}

	public void setSelected(String[] oVarNames, DataRange[] pRange,
			boolean addTo) {
	}

	public void setSelectionsLocal(boolean selectionLocal) {
	}

	public boolean setSource(Object sourceIn, Locale loc) {
		if( sourceIn != null ) {
			// A source for which the factory supplies no filter leaves the current connection and
			// window untouched and returns false.
			DataFilterReadInterface filter = FilterFactory.getDataSourceFilter(sourceIn);
			if (filter != null) {
				// The old filter is unregistered before the new one is registered, so events from
				// the old source no longer move the window.
				if (dataFilter != null) {
					dataFilter.removeDataFilterListener(this);
				}
				dataFilter = filter;
				dataFilter.addDataFilterListener(this);
				data = (sourceIn);
				// Min/max validity and statistics reruns are delegated only when the underlying
				// filter also implements the info interface.
				if ( dataFilter instanceof DataFilterInfoInterface ) {
					infoFilter = (DataFilterInfoInterface) dataFilter;
				}
				// A new range model and an empty unique-value cache are built for each source,
				// then the window is placed at the end of the new data.
				rangeInfoModel = new RangeInfoModel(this);
				uniqueValues = new Hashtable<Object, Object[]>();
				computeWindow(null);
				return true;
			}
		}
		return false;
	}

	public boolean setSource(Object sourceIn) {
		return setSource( sourceIn, Locale.getDefault() );
	}

	public boolean setSubsetList(Object subsetList) {
		return false;
	}

	public void unselectAll() {
	}

	public boolean verifyVariable(Object oVarId) {
		if( dataFilter != null ) {
			return dataFilter.verifyVariable(oVarId);
		}
		return false;
	}

	private boolean verifyVariable(int nVarIdx) {
		if( dataFilter != null ) {
			if( dataFilter.verifyVariable(dataFilter.getVariableId(nVarIdx)) ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only the upper bound is tested: the row must be below the window's row count and a filter
	 * must be attached.
	 */
	private boolean verifyObs(long iObs) {
		if( dataFilter != null && iObs < numberObservations) {
			return true;
		}
		return false;
	}

   /** Maps an observation number in a window into an observation number in the
    * original datafilter
	 * @param iObs - observation index within the window
	 * @return - integer containing the mapped index, -1 if iObs is not within
	 *           the window
	 */
	private int mapObs(long iObs) {
		// Total observation count of the underlying filter, requested with variable index -1; the
		// modulo below needs it to be positive.
		int nObs = dataFilter.getNumberObservations(-1);

		if( verifyObs(iObs) && nObs > 0) {
			// Example: 250 observations, windowSize 100, windowStart 181 gives row 0 to 181, row
			// 68 to 249, row 69 to 0 and row 99 to 30.
			return (((int)iObs + windowStart) % nObs);
		}
		return -1;
	}

	private void computeWindow(DvrDataFilterEvent evt) {
		if (dataFilter == null) {
			return;
		}
		// A change in this count since the last call forces the end-of-data placement even when an
		// event is given.
		int nobs = dataFilter.getNumberObservations(-1);
		// a change in the underlying observation count resets the window to the end of the data
		boolean obsChanged = nobs != numberObsInModel;
		if (obsChanged) {
			numberObsInModel = nobs;
		}

		// Holding the cache lock keeps getUniqueValues from building a list while the window
		// bounds are being changed.
		synchronized (uniqueValues) {
			// compute the window values
			if (evt != null && !obsChanged) {
				// Fewer observations than windowSize: every observation is shown, starting at 0.
				if (nobs < windowSize) {
					numberObservations = nobs;
					windowStart = 0;
					windowEnd = nobs;
				}
				else
					// The window ends at the last changed observation, included; near the start
					// of the data it wraps around to the end, as mapObs does.
					if (evt.obsEndIndex >= windowSize - 1) {
						numberObservations = windowSize;
						// Example: windowSize 100 and obsEndIndex 149 give windowStart 50 and
						// windowEnd 150, so rows 0 to 99 map to observations 50 to 149.
						windowStart = evt.obsEndIndex - windowSize + 1;
						windowEnd = evt.obsEndIndex + 1;
					}
					else {
						numberObservations = windowSize;
						// Example: 250 observations, windowSize 100 and obsEndIndex 30 give
						// windowStart 181 and windowEnd 31; mapObs wraps rows 69 to 99 onto
						// observations 0 to 30.
						windowStart = nobs + evt.obsEndIndex - windowSize + 1;
						windowEnd = evt.obsEndIndex + 1;
					}
			}
			else {
				if (nobs < windowSize) {
					numberObservations = nobs;
					windowStart = 0;
					windowEnd = nobs;
				}
				else {
					numberObservations = windowSize;
					// Example: 250 observations and windowSize 100 give windowStart 150 and
					// windowEnd 250, the last 100 observations.
					windowStart = nobs - windowSize;
					windowEnd = nobs;
				}
			}
			// Cached unique values belong to the old window, so they are discarded whenever the
			// bounds are recomputed.
			uniqueValues.clear();
		}
	}

	private void fireEvent(DvrDataFilterEvent evt) {
		DvrDataFilterEvent event;
		DataFilterListenerInterface listener;

		if (listeners != null) {
			// A fresh event with this filter as its source is sent, so listeners see the window
			// filter rather than the underlying one.
			event = new DvrDataFilterEvent();
			event.source = this;
			// Without an incoming event, as after a window-size change, the event gets type 3 and
			// is not adjusting.
			int type = 3;
			if ( evt != null ) {
				event.isAdjusting = evt.isAdjusting;
				event.type = evt.type;
			}
			else {
				event.isAdjusting = false;
				event.type = type;
			}

			for (int i = 0; i < listeners.size(); i++) {
				listener = listeners.get(i);
				listener.dataFilterChanged(event);
			}
		}

	}

	/**
	 * Only numeric variables get a maximum; the visible-only flag is ignored and the value comes
	 * from the range model built over this filter.
	 */
	public Object getMaximumValue(Object oVariableId, boolean useVisibleOnly) {
		if( dataFilter != null && dataFilter.isNumericVariable(oVariableId) ) {
			return rangeInfoModel.getMaximum(oVariableId);
		}
		return null;
	}

	public Object getMaximumValue(Object oVariableId) {
		return getMaximumValue(oVariableId, false);
	}

	public Object getMinimumValue(Object oVariableId, boolean useVisibleOnly) {
		if( dataFilter != null && dataFilter.isNumericVariable(oVariableId)) {
			return rangeInfoModel.getMinimum(oVariableId);
		}
		return null;
	}

	public Object getMinimumValue(Object oVariableId) {
		return getMinimumValue(oVariableId,false);
	}

	/**
	 * The visible-only flag and topN are ignored; each variable's list is built once per window
	 * and then served from the cache until computeWindow clears it.
	 */
	public Object[] getUniqueValues(Object oVariableId, boolean useVisibleOnly, int topN) {
		synchronized (uniqueValues) {
			if( ! uniqueValues.containsKey(oVariableId) ) {
				uniqueValues.put(oVariableId, buildUniqueValueList(oVariableId));
			}
			return uniqueValues.get(oVariableId);
		}
	}

	public Object[] getUniqueValues(Object oVariableId, boolean useVisibleOnly) {
		return getUniqueValues(oVariableId, useVisibleOnly, Integer.MAX_VALUE);
	}

	public boolean isMaximumValueValid(Object oVariableIdIn) {
		if( infoFilter != null ) {
			return infoFilter.isMaximumValueValid(oVariableIdIn);
		}
		return false;
	}

	public boolean isMinimumValueValid(Object oVariableIdIn) {
		if( infoFilter != null ) {
			return infoFilter.isMinimumValueValid(oVariableIdIn);
		}
		return false;
	}

	public boolean rerunStatistics() {
		if( infoFilter != null ) {
			return infoFilter.rerunStatistics();
		}
		return false;
	}

	/**
	 * Only event types 1 and 3 move the window; all other types are ignored and not forwarded.
	 */
	public void dataFilterChanged(DvrDataFilterEvent evt) {
		switch ( evt.type )  {
		case 1:
		case 3:
			updateWindow(evt);
			break;
		}
	}

	/**
	 * While set, events from the underlying filter leave the window and cached data as they are,
	 * and nothing is forwarded.
	 */
	private boolean lockWindow = false;

	private void updateWindow(DvrDataFilterEvent evt) {
		if (lockWindow) {
			return;
		}
		// Range data is invalidated before the window moves and before listeners are told, so
		// listeners that query min or max after the event do not get values cached for the old
		// window.
		rangeInfoModel.invalidate();
		computeWindow(evt);
		fireEvent(evt);
	}

	public int getWindowSize() {
		return windowSize;
	}

	/**
	 * Before a source is set, rangeInfoModel is null and the new size is only stored; afterwards
	 * the window is recomputed without an event, which puts it at the end of the data.
	 */
	public void setWindowSize(int nSize) {
		if (this.windowSize != nSize) {
			this.windowSize = nSize;
			if (rangeInfoModel != null) {
				updateWindow(null);
			}
		}
	}

   /** Maps unsorted observation number to sorted observation number.
     * @param iObs unsorted observation number
     * @param pSort sorted bin
     * @return index into the sorted bin, or <code>iObs</code> if there is no
     *         sort or the sort belongs to another source
     */
    protected long getSortedIndex( long iObs, SortContext pSort ) {
        // With no sort, or a sort built for another source, the index is returned unchanged.
        if (pSort == null) {
            return iObs;
        }
        if ( pSort.getSource() != getSource()) {
            return iObs;
        }

        // The index is narrowed to int before the sort context looks it up.
        return pSort.getSortedIndex( (int)iObs, this );
    }

	private Object[] buildUniqueValueList(Object oVariableId) {
		if (oVariableId == null) {
			return null;
		}
		// Formatted strings are both key and value; insertion order keeps the first-seen order of
		// window rows, and repeated values are dropped.
		LinkedHashMap<String, String> pUniqueList = new LinkedHashMap<String, String>();
		String value;
		// Counts and reads go through this filter, so only the window's rows are scanned, at their
		// mapped positions.
		int nobs = getNumberObservations(-1);
		for (int i = 0; i < nobs; i++) {
			value = getFormattedValue(oVariableId, i, null);
			if (!pUniqueList.containsKey(value)) {
				pUniqueList.put(value, value);
			}
		}
		return pUniqueList.keySet().toArray(new Object[pUniqueList.size()]);
	}

	public void lockMovingWindow() {
		lockWindow = true;
	}

	public void releaseMovingWindowLock() {
		lockWindow = false;
	}

   /**
    * Underlying observation count seen by the last computeWindow; it starts at 0, so the first
    * computation with data always counts as a change.
    */
   private int numberObsInModel = 0;

}
