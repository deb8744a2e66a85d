package com.ralnoro.graphics.silk.data;

import com.ralnoro.graphics.applets.statgraph.sgchart.range.DataRange;
import com.ralnoro.graphics.data.AbstractDataFilter;
import com.ralnoro.graphics.data.sort.SortContext;
import com.ralnoro.graphics.data.subset.WhereClauseSubset;
import com.ralnoro.graphics.silk.interfaces.DataFilterReadInterface;
import com.ralnoro.graphics.util.RangeInfoModel;

/**
 * DataFilterUtilities provides a convenient wrapper for commonly used
 * services of the DataFilter
 */
public class DataFilterUtilities {

    /**
     * Identifies an action that would apply the where clause to the filter
     */
    public final static int ACTION_WHERE = 0;

    /**
     * Identifies an action that would select the observations that passed the filter
     */
    public final static int ACTION_SELECT = 1;

    /**
     * Identifies an action that would graph the observations that passed the filter
     */
    public final static int ACTION_GRAPHED = 2;

    /**
     * Identifies an action that would crop the observations that passed the filter
     */
    public final static int ACTION_CROPPED = 3;
	
    /**
     * Wrapper function for setting the <code>selected</code> state on a specified set of observations
     * 
     * @param filter DataFilterReadInterface, the filter interface
     * @param variables String, an array of variable names defining the bounding box
     * @param boundingBox DataRange[], the bounding box
     * @param selected boolean, if <code>true</code> the observations are selected.
     *                          If <code>false</code>, the observations are unselected
     * @param useFormat boolean, if <code>true</code> formatted values are used
     *                  in mapping bounding box to data
     * @see com.ralnoro.graphics.silk.interfaces.DataFilterReadInterface#setSelected
     * @see com.ralnoro.graphics.applets.statgraph.sgchart.range.DataRange
     */
    public static void setSelected(DataFilterReadInterface filter,
                                   String variables[],
                                   DataRange boundingBox[],
                                   boolean  selected,
                                   boolean  useFormat) {

        // All wrappers treat a null filter as a no-op.
        if (filter == null)return;
        filter.setSelected(variables, boundingBox, selected, useFormat);
    }

    /**
     * Wrapper function for testing the <code>selected</code> state on a specified set of observations
     * 
     * @param filter DataFilterReadInterface, the filter interface
     * @param iobs long, the obs number
     * @param sortContext SortContext, 
     * @return the state of selection for the observation
     * @see com.ralnoro.graphics.silk.interfaces.DataFilterReadInterface#setSelected
     */
    public static boolean isSelected(DataFilterReadInterface filter,
                                     long iobs, SortContext sortContext) {

        // A null filter reports every observation as unselected.
        if (filter == null)return false;
        return filter.isSelected(iobs, sortContext);
    }

    /**
     * Wrapper function for setting the <code>selected</code> state on a
     * single observation
     * 
     * @param filter DataFilterReadInterface, the filter interface.
     * @param iobs long, the obs number
     * @param sortContext SortContext, 
     * @param selected the new value of the <code>selected</code> state
     * @see #isSelected(DataFilterReadInterface,long,SortContext)
     */
    public static void setSelected(DataFilterReadInterface filter,
                                   long iobs, SortContext sortContext,
                                   boolean selected) {

        if (filter == null)return;
        filter.setSelected(iobs,sortContext,selected);
    }

    /**
     * clears the <code>selected</code> flag
     * 
     * @param filter DataFilterReadInterface, the filter interface.
     */
    public static void unselectAll(DataFilterReadInterface filter) {

        if (filter == null)return;
        filter.unselectAll();
    }


    /**
     * Wrapper function for setting the <code>graphed</code> state on a
     * set of variable regions.
     * 
     * @param filter DataFilterReadInterface, the filter interface.
     * @param variables String[], an array of variable names defining the bounding box
     * @param ranges DataRange[], the bounding box
     * @param graphed boolean[], the new <code>graphed</code> states
     * @param useFormat boolean[], if <code>true</code> formatted values are used
     *                  in mapping bounding box to data
     * @param extendCurrentGraphedState boolean, if <code>true</code> the
     *            new graphed state is added to the
     *            current graphed state
     * @param setOrClearAll boolean, passed on to the filter
     * @see #setGraphed(DataFilterReadInterface,String[],DataRange[],boolean,boolean)
     * @see com.ralnoro.graphics.applets.statgraph.sgchart.range.DataRange
     */
    public static void
	setGraphed(DataFilterReadInterface filter,
                   String variables[],
                   DataRange ranges[],
                   boolean  graphed[],
                   boolean  useFormat[],
                   boolean  extendCurrentGraphedState,
                   boolean  setOrClearAll) {

        if (filter == null)return;
        filter.setGraphed(variables, ranges, graphed, useFormat, extendCurrentGraphedState, setOrClearAll);
    }

    /**
     * Wrapper function for setting the <code>graphed</code> state for a
     * set of variable regions.
     * 
     * @param filter DataFilterReadInterface, the filter interface.
     * @param variables String[], an array of variable names defining the bounding box
     * @param boundingBox DataRange[], the bounding box
     * @param graphed boolean, the new <code>graphed</code> state
     * @param useFormat boolean, if <code>true</code> formatted values are used
     *                  in mapping bounding box to data
     * @see #setSelected(DataFilterReadInterface,String[],DataRange[],boolean,boolean)
     * @see com.ralnoro.graphics.applets.statgraph.sgchart.range.DataRange
     */
    public static void
	setGraphed(DataFilterReadInterface filter,
                   String variables[],
                   DataRange boundingBox[],
                   boolean  graphed,
                   boolean  useFormat) {

        if (filter == null)return;
        filter.setGraphed(variables, boundingBox, graphed, useFormat);
    }

    /**
     * Wrapper function for testing the <code>graphed</code> state on a specified set of observations
     * 
     * @param filter DataFilterReadInterface, the filter interface
     * @param iobs long, the obs number
     * @param sortContext SortContext, 
     * @return the state of graphing for the observation
     */
    public static boolean isGraphed(DataFilterReadInterface filter,
                                    long iobs, SortContext sortContext) {

        // A null filter reports every observation as not graphed.
        if (filter == null)return false;
        return filter.isGraphed(iobs,sortContext);
    }

    /**
     * Wrapper function for setting the <code>graphed</code> state on a
     * single observation.
     * 
     * @param obs long, the obs number
     * @param sortContext SortContext, 
     * @param graphed the new value of the <code>graphed</code> state
     * @param filter DataFilterReadInterface, the filter interface.
     * @see #setGraphed(DataFilterReadInterface,String[],DataRange[],boolean[],boolean[],boolean,boolean)
     */
    public static void setGraphed(DataFilterReadInterface filter,
                                  long obs, SortContext sortContext,
                                  boolean graphed) {

        if (filter == null)return;
        filter.setGraphed(obs,sortContext,graphed);
    }

    /**
     * Wrapper function for querying the minimum value graphed for a specific variable.
     * 
     * @param filter DataFilterReadInterface, the filter interface.
     * @param columnRef Object, the variable of interest
     * 
     * @return double, the graphed minimum value or Double.NaN
     *         if the filter, the variable or the range information is not available
     */
    public static double getGraphedMinimumValue(DataFilterReadInterface filter, Object columnRef) {

        // NaN is also returned when the filter offers no RangeInfoModel adapter, so callers must
        // test with Double.isNaN rather than ==.
        if (filter == null || columnRef == null)return Double.NaN;
        RangeInfoModel rim = (RangeInfoModel)filter.getAdapter(RangeInfoModel.class);
        if (rim == null)return Double.NaN;
        return rim.getGraphedMinimum(columnRef);
    }

    /**
     * Wrapper function for querying the maximum value graphed for a specific variable.
     * 
     * @param filter DataFilterReadInterface, the filter interface.
     * @param columnRef Object, the variable of interest
     * 
     * @return double, the graphed maximum or Double.NaN
     *         if the filter, the variable or the range information is not available
     */
    public static double getGraphedMaximumValue(DataFilterReadInterface filter, Object columnRef) {

        // Same NaN rules as getGraphedMinimumValue.
        if (filter == null || columnRef == null)return Double.NaN;
        RangeInfoModel rim = (RangeInfoModel)filter.getAdapter(RangeInfoModel.class);
        if (rim == null)return Double.NaN;
        return rim.getGraphedMaximum(columnRef);
    }

    /**
     * Wrapper function for setting all observations to a specific graphed state
     * 
     * @param dfri DataFilterReadInterface, the filter interface
     * @param graphed boolean, the new state for all observations
     */
    public static void setAllGraphed(DataFilterReadInterface dfri, boolean graphed) {
        if (dfri == null)return;
        dfri.setAllGraphed(graphed);
    }
    /**
     * Wrapper function for applying a where clause.
     * 
     * @param dfri DataFilterReadInterface, the filter interface
     * @param whereClause String, the where clause
     * @param clearPrevious boolean, if <code>true</code> the previous filtering is cleared
     * @param actionType int, the action to apply for each observation passing the where filter
     * @return boolean, <code>true</code> if the operation succeeds
     */
    public static boolean applyWhereClause(DataFilterReadInterface dfri, String whereClause, boolean clearPrevious, int actionType) {

        // A null filter is the only case reported as failure before the action runs.
        if (dfri == null)return false;

	// A null clause resets state for the action: WHERE drops the clause, SELECT unselects all,
	// GRAPHED and CROPPED mark everything graphed. clearPrevious only matters for WHERE. An
	// unknown actionType does nothing and still returns true.
	if (whereClause == null) {
	    switch(actionType) {
	    case ACTION_WHERE:
		// will reset the where clause, too
		dfri.applyWhereClause(null, clearPrevious);
		break;
	    case ACTION_SELECT:
		dfri.unselectAll();
		break;
	    case ACTION_GRAPHED:
	    case ACTION_CROPPED:
		dfri.setAllGraphed(true);
		break;
	    }
	    return true;
	}

        WhereClauseSubset wcs = new WhereClauseSubset(whereClause);
        boolean success = true;
        int passed[] = null;
        AbstractDataFilter adf = null;

        // Only an AbstractDataFilter can have its events suppressed; any other filter notifies
        // listeners during the clearing step too.
        if (dfri instanceof AbstractDataFilter) {
            adf = (AbstractDataFilter)dfri;
        }

	switch(actionType) {
	case ACTION_WHERE:
	    {
		success = dfri.applyWhereClause(whereClause, clearPrevious);
	    }
	    break;
	case ACTION_SELECT:
	    {
		passed = wcs.getPassedObs(dfri);
		if (clearPrevious) {
		    // Events are muted for the clear only when observations passed, so the following
		    // setSelected gives the one notification. With nothing passed the clear's own
		    // notification is kept, so listeners still learn that the selection emptied.
		    if (adf != null && passed != null && passed.length > 0) {
			adf.setSuppressEvents(true);
		    }
		    dfri.unselectAll();
		    // Suppression is always switched off here, even when it was never switched on above.
		    if (adf != null) {
			adf.setSuppressEvents(false);
		    }
		}
		dfri.setSelected(passed, true);
	    }
	    break;
	case ACTION_GRAPHED:
	    {
		passed = wcs.getPassedObs(dfri);
		// Unlike SELECT and CROPPED, a null passed array leaves the previous graphed state
		// untouched even when clearPrevious is true.
		if (passed != null && clearPrevious) {
		    if (adf != null && passed.length  > 0) {
			adf.setSuppressEvents(true);
		    }
		    dfri.setAllGraphed(false);
		    if (adf != null) {
			adf.setSuppressEvents(false);
		    }
		}
		dfri.setGraphed(passed, true);
	    }
	    break;
	case ACTION_CROPPED:
	    {
		passed = wcs.getPassedObs(dfri);

		// Cropping is the inverse of graphing: clearing makes every observation graphed, then the
		// passing observations are marked not graphed.
		if (clearPrevious) {
		    if (adf != null && passed != null && passed.length  > 0) {
			adf.setSuppressEvents(true);
		    }
		    // Cropping clears back to all graphed, not all ungraphed.
		    dfri.setAllGraphed(true);
		    if (adf != null) {
			adf.setSuppressEvents(false);
		    }
		}
		// Set the cropped obs.
		dfri.setGraphed(passed, false);
	    }
	    break;
	}
        // Only ACTION_WHERE can report failure; the other actions always return true.
        return success;
    }
}
