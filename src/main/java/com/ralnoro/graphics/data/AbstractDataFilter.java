package com.ralnoro.graphics.data;

import com.ralnoro.graphics.applets.statgraph.sgchart.range.ContinuousPoint;
import com.ralnoro.graphics.applets.statgraph.sgchart.range.ContinuousRange;
import com.ralnoro.graphics.applets.statgraph.sgchart.range.DataRange;
import com.ralnoro.graphics.applets.statgraph.sgchart.range.DiscretePoint;
import com.ralnoro.graphics.applets.statgraph.sgchart.range.DiscreteRange;
import com.ralnoro.graphics.data.sort.SortContext;
import com.ralnoro.graphics.data.subset.WhereClauseSubset;
import com.ralnoro.graphics.silk.event.DataFilterListenerInterface;
import com.ralnoro.graphics.silk.event.DvrDataFilterEvent;
import com.ralnoro.graphics.silk.interfaces.DataFilterReadInterface;
import com.ralnoro.graphics.silk.interfaces.DataFilterStatisticsInterface;
import com.ralnoro.graphics.silk.util.ResourceLoader;
import com.ralnoro.graphics.util.DefaultStatistics;
import com.ralnoro.graphics.util.Extract;
import com.ralnoro.graphics.util.RangeInfoModel;
import com.ralnoro.graphics.util.Sort;
import com.ralnoro.text.SASFormat;

import java.awt.Color;
import java.util.BitSet;
import java.util.EventListener;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Vector;

import javax.swing.event.EventListenerList;

/**
 * Abstract implementation of DataFilterReadInterface.
 */
public abstract class AbstractDataFilter implements DataFilterReadInterface {

	// The current where clause list
	protected Vector whereClauses = new Vector();

	// The reusable change event
	protected DvrDataFilterEvent evt = new DvrDataFilterEvent();

	// The list of event listeners
	protected EventListenerList listeners = new EventListenerList();

	// If true, report all change events to listeners
	protected boolean supportsEvents = true;

	// The default locale
	protected Locale locale;

	// The subset mask
	private BitSet subsetMask = new BitSet();

	// Default format to render values as a string
	protected SASFormat defFmt = null;

	// The picking object
	protected PickObject picker = null;

	// The statistics object
	protected DataFilterStatisticsInterface statistics = null;

	// The range info model
	protected RangeInfoModel rangeInfoModel = null;

	// Returned when a variable has more unique values than requested
	public static final String TOO_MANY_VALUES = "OVERFLOW";

	/** subset unique values  */
	protected Hashtable subsetUniqueValues = new Hashtable();

	/** subset Non- missing unique values  */
	protected Hashtable subsetNonMissingUniqueValues = new Hashtable();

	/** subset formatted values  */
	protected Hashtable subsetFormattedValues = new Hashtable();

	/*
	 * This variable is used in setGraphed to suppress the events thrown while
	 * resetting the graphed state of all observations.
	 */
	protected boolean suppressEvents = false;

	// Operators to change selection and graphed states.
	/** set selected or graphed state */
	public static final int SET = 1;
	/** clear selected or graphed state */
	public static final int CLEAR = 2;
	/** toggle selected or graphed state */
	public static final int TOGGLE = 3;

	/**
	 * To leave the current graphed state intact
	 */
	public static final int LEAVE_CURRENT_GRAPHED_STATE = 0;
	
	/**
	 * To clear the graphed state of all observations of a data filter
	 */
	public static final int CLEAR_ALL_GRAPHED =  1;
	
	/**
	 * To set the graphed state of all observations of a data filter
	 */
	public static final int SET_ALL_GRAPHED = 2;

	/**
	 * Constructs an AbstractDataFilter
	 */
	public AbstractDataFilter() {
		// defFmt is the fallback in computeFormattedValueByIndex for Number values whose variable
		// has no SASFormat.
		defFmt = getDefaultNumericFormat();
	}

	/**
	 * Returns the localized default numeric format as configured by the
	 * Graph.config according to the value of Global.DefaultNumericFormat.
	 */
	private SASFormat getDefaultNumericFormat() {
		// BEST8 is used when the property is absent or names a format SASFormat cannot resolve.
		String s = null;
		if ((s = ResourceLoader.getPropertyString("Graph.config", "Global.DefaultNumericFormat", "BEST8")) == null) {
			s = "BEST8";
		}
		SASFormat defaultNumericFormat = SASFormat.getInstance(s);
		if (defaultNumericFormat == null) {
			defaultNumericFormat = SASFormat.getInstance("BEST8");
		}
		return defaultNumericFormat;
	}

	/**
	 * Remove any source
	 * 
	 * @return True on success
	 */
	public boolean removeSource() {
		// Free subset resources
		subsetList = null;

		// Dispose of where clauses
		if (whereClauses != null) {
			whereClauses.clear();
		}
		whereClauses = null;

		evt = null;

		if (listeners != null) {
			EventListener el[] = listeners.getListeners(DataFilterListenerInterface.class);

			// Remove all listeners
			for (int i = 0; i < el.length; i++) {
				listeners.remove(DataFilterListenerInterface.class, (DataFilterListenerInterface) el[i]);
			}

			listeners = null;
		}

		locale = null;

		subsetMask = null;

		localSelectionModel = null;
		localGraphedModel = null;

		picker = null;

		if (statistics != null) {
			// statistics and rangeInfoModel are disposed, not just released, because getAdapter
			// created them over this filter.
			statistics.dispose();
		}
		statistics = null;

		if (rangeInfoModel != null) {
			rangeInfoModel.dispose();
		}
		rangeInfoModel = null;

		if (subsetUniqueValues != null) {
			subsetUniqueValues.clear();
		}
		subsetUniqueValues = null; /** subset unique values */

		if (subsetFormattedValues != null) {
			subsetFormattedValues.clear();
		}
		subsetFormattedValues = null; /** subset formatted values */

		if (subsetNonMissingUniqueValues != null) {
			subsetNonMissingUniqueValues.clear();
		}
		subsetNonMissingUniqueValues = null; /** subset Non-missing unique
												* values
												*/

		return true;
	}

	/**
	 * Detaches from the data model. This implementation does nothing.
	 * 
	 * @param dataModel
	 *            The data model to detach
	 */
	public static void detachFromModel(Object dataModel) {
		return;
	}

	// ---- WHERE CLAUSE FILTER METHODS ----//

	/**
	 * Applies a where clause (SAS subsetting command) to a source. This where
	 * clause will always be applied in conjunction with any filters applied via
	 * the applyWhereClause method.
	 * 
	 * @param where
	 *            The where criteria (syntax is identical to the SAS subsetting
	 *            command)
	 * @param clearPrevious
	 *            if true, clear any previously defined where clauses
	 * @return True on Success.
	 * @see setSubsetList
	 */
	public boolean applyWhereClause(String where, boolean clearPrevious) {
		// The subset is reset without an event before evaluation, so getPassedObs sees every
		// observation. Unless clearPrevious is set, the new clause is evaluated together with
		// every stored clause, as getWhereClause joins them. A null where clears all clauses and
		// the subset, with an event.
		Object oldList = subsetList, newList = null;
		WhereClauseSubset wws;

		// Null arg - clear all where clause filtering
		if (where == null) {
			whereClauses.removeAllElements();
			setSubsetList(null);
			return true;
		}

		// Instantiate the subset interface
		wws = new WhereClauseSubset((clearPrevious || whereClauses.isEmpty()) ? where
				: getWhereClause() + " & (" + where + ")");

		// Temporarily reset the subset list to get an accurate result
		setSubsetList(null, false);

		// Get the list indices that match the subset criteria
		if ((newList = wws.getPassedObs(this)) == null) {
			// Evaluation failed: the previous list is restored, which throws a change event, and
			// whereClauses is left as it was.
			setSubsetList(oldList);

			// Bad news
			return false;
		}

		// Clear previous conditions, if specified
		if (clearPrevious) {
			whereClauses.removeAllElements();
		}

		// Add the new condition to the list of active filters
		whereClauses.addElement(where);

		// Set the new subset list
		setSubsetList(newList);

		// All systems go
		return true;
	}

	/**
	 * @see com.ralnoro.graphics.silk.interfaces.DataFilterReadInterface
	 */
	public String getWhereClause() {
		// Example: clauses a>1 and b=2 give (a>1) & (b=2); no clauses, or none after removeSource,
		// give an empty string.
		String rc = "";

		// Sanity check
		if (whereClauses == null) {
			return rc;
		}

		// Concatenate the clauses by putting parentheses around each one and
		// joining
		// with a '&' character in between.
		for (int i = 0; i < whereClauses.size(); i++) {
			rc = rc + "(" + whereClauses.elementAt(i).toString() + ")";

			// Add an "and" symbol if this is not the last where clause
			if (i < whereClauses.size() - 1) {
				rc = rc + " & ";
			}
		}
		return rc;
	}

	/**
	 * Accepts and appropriately handles an event object
	 * 
	 * @param eventObject
	 *            the incoming event
	 */
	public void sendEvent(Object eventObject) {

		// Sanity check
		if (eventObject == null || !(eventObject instanceof DvrDataFilterEvent)) {
			// Anything that is not a DvrDataFilterEvent is ignored.
			return;
		}

		throwEvent((DvrDataFilterEvent) eventObject);
	}

	/**
	 * This method throws a dvrDataFilter event.
	 * 
	 * @param type
	 *            the type of event
	 * @param firstVarIdx
	 *            the starting variable index
	 * @param lastVarIdx
	 *            the ending variable index
	 * @param firstObs
	 *            the first altered observation index
	 * @param lastObs
	 *            the last altered observation index
	 */
	protected void throwEvent(int type, int firstVarIdx, int lastVarIdx, int firstObs, int lastObs, Object oldValue, Object newValue, boolean isAdjustingIn) {

		// Nothing to do once the source has been removed
		if (evt == null) {
			// evt is null only after removeSource, so no event goes out once the source is gone.
			return;
		}

		// We are the model
		evt.source = this;

		// Type of event
		evt.type = type;

		// Starting variable index
		evt.varStartIndex = firstVarIdx;

		// Ending variable index
		evt.varEndIndex = lastVarIdx;

		// First observation index
		evt.obsStartIndex = firstObs;
		evt.obsEndIndex = lastObs;
		evt.oldValue = oldValue;
		evt.newValue = newValue;
		evt.isAdjusting = isAdjustingIn;
		// info is reset on every call because evt is one shared instance; a listener that keeps
		// the event sees its fields overwritten by the next change.
		evt.info = 0;

		// Pass onto the listener(s)
		throwEvent(evt);
		return;
	}

	/**
	 * This method throws an event to any objects that listen for
	 * dvrDataFilterEvents.
	 * 
	 * @param evt
	 *            the dvrDataFilterEvent object
	 */
	protected void throwEvent(DvrDataFilterEvent evt) {
		DataFilterListenerInterface dl[] ;

		// Are events enabled and not suppressed?
		if (!supportsEvents || suppressEvents ) {
			// supportsEvents turns events off for the filter as a whole; suppressEvents is the
			// temporary switch used while setGraphed resets every observation.
			return;
		}

		// Pass the event onto each of the listener(s)
		dl = listeners.getListeners(DataFilterListenerInterface.class);
		// Every listener receives the same event object.
		for (int i = 0; i < dl.length; i++) {
			dl[i].dataFilterChanged(evt);
		}
		return;
	}

	/**
	 * Adds a listener to send events to
	 * 
	 * @param listener
	 *            the listener to add
	 * @return boolean whether the listener was accepted
	 */
	public boolean addDataFilterListener(Object listener) {
		// Sanity check
		if (!supportsEvents || !(listener instanceof DataFilterListenerInterface)) {
			return false;
		}
		// Registration is by identity; adding a listener that is already registered changes
		// nothing and still returns true.
		if (!containsListener(listeners, listener)) {
			this.listeners.add(DataFilterListenerInterface.class, (DataFilterListenerInterface) listener);

		}
		return true;
	}

	/**
	 * Removes a listener to send events to
	 * 
	 * @param listener
	 *            The listener to remove
	 * @return boolean whether supports events of data filter
	 */
	public boolean removeDataFilterListener(Object listener) {
		// Sanity check
		if (!supportsEvents || !(listener instanceof DataFilterListenerInterface)) {
			return false;
		}
		// Returns true even when the listener was never registered.
		this.listeners.remove(DataFilterListenerInterface.class, (DataFilterListenerInterface) listener);
		return true;
	}

	// ---- SUBSET LIST METHODS ---- //
	// The subset list itself.
	// This is either an int[] of the sorted observation indices that pass
	// the subset, or null when no subsetting is active.
	protected int[] subsetList;

	// True if a subset list is active
	protected boolean subsetted;

	/**
	 * @see com.ralnoro.graphics.silk.interfaces.DataFilterReadInterface
	 */
	public boolean setSubsetList(Object intSubsetList) {
		return setSubsetList(intSubsetList, true);
	}

	/**
	 * 
	 * Set the subset list of the data and optionally throw an event.
	 * 
	 * @param intSubsetList
	 *            The subset list of the data
	 * @param throwEvent
	 *            The option to throw the event
	 * @return Whether the subset was created successfully
	 */
	private boolean setSubsetList(Object intSubsetList, boolean throwEvent) {

		// Cached values are no longer valid
		if (subsetUniqueValues != null) {
			// Any change of subset, including a reset or a rejected argument, drops the subset
			// caches because they depend on which observations pass.
			subsetUniqueValues.clear();
		}
		if (subsetFormattedValues != null) {
			subsetFormattedValues.clear();
		}
		if (subsetNonMissingUniqueValues != null) {
			subsetNonMissingUniqueValues.clear();
		}

		// Null argument - reset subset list
		if (intSubsetList == null) {
			if (rangeInfoModel != null) {
				rangeInfoModel.invalidate();
			}
			subsetted = false;
			subsetList = null;
			// Generate event
			if (throwEvent) {
				// Event type 3 spans every variable and observations 0 to
				// getNumberObservations(-1)-1, read after the list is replaced.
				throwEvent(3, 0, getNumberVariables() - 1, 0, getNumberObservations(-1) - 1, null, null, false);
			}
			return true;
		}

		// Convert argument to internal representation (int[])
		int type;
		// A source type of zero or less means Extract cannot read the argument; the previous list
		// stays, no event is thrown, but the caches are already cleared.
		if ((type = Extract.getSourceType(intSubsetList)) <= 0) {
			return false;
		}

		// Create a new list
		subsetted = true;
		if (rangeInfoModel != null) {
			rangeInfoModel.invalidate();
		}

		// Copy the (original) list
		int n,
		i;

		// A count of zero or less gives an empty list while subsetted stays true, so
		// getObservationNumber then answers -1 for every index.
		if ((n = Extract.getNumberItems(intSubsetList, type)) <= 0) {
			subsetList = new int[0];
		} else {
			subsetList = new int[n];
		}

		for (i = 0; i < n; i++) {
			subsetList[i] = Extract.getInteger(intSubsetList, i, type);
		}

		// Must store the array sorted!
		Sort.heapsort(subsetList, -1);

		// Write the subsetMask here.
		subsetMask.clear();
		// The mask is rebuilt from the sorted list so isIndexInCurrentSubset answers in constant
		// time. BitSet.set throws on a negative observation index.
		for (i = 0; i < n; i++) {
			subsetMask.set(subsetList[i]);
		}
		// Generate event
		if (throwEvent) {
			throwEvent(3, 0, getNumberVariables() - 1, 0, getNumberObservations(-1) - 1, null, null, false);
		}

		return true;
	}

	/**
	 * @see com.ralnoro.graphics.silk.interfaces.DataFilterReadInterface
	 */
	public Object getSubsetList() {
		return subsetList;
	}

	/**
	 * Answers from subsetMask, which only a non-null subset list rewrites.
	 */
	public boolean isIndexInCurrentSubset(int index) {
		return subsetMask.get(index);
	}

	// ---- UTILITY METHODS ----//

	/**
	 * @param index
	 *            the subset index
	 * @return the source observation number
	 */
	public int getObservationNumber(int index) {
		// No subsetting active?
		if (!subsetted) {
			// Without subsetting, subset and source indices are the same.
			return index;
		}

		// Empty subset?
		if (subsetList == null) {
			return -1;
		}

		// Invalid argument
		if (index < 0 || index >= subsetList.length) {
			// -1 marks an index outside the subset list.
			return -1;
		}

		// Pass along
		return subsetList[index];
	}

	/**
	 * utility - determines if variable class is numeric
	 * 
	 * @param classIn
	 *            the class to check
	 * @return boolean returns true if this is a numeric Class
	 */
	protected boolean isNumericClass(Class classIn) {
		// Only Number itself or a direct subclass counts: Integer and Double pass, a class two
		// levels below Number does not.
		Class superCls = null;

		if (classIn == null) {
			return false;
		}

		if (classIn == Number.class) {
			return true;
		}

		if (((superCls = classIn.getSuperclass()) != null) && (superCls == Number.class)) {
			return true;
		}

		return false;
	}

	/**
	 * Set the source data for this data filter.
	 * 
	 * @param source
	 *            the data source
	 * @param localeIn
	 *            which locale to use
	 * @return boolean whether the source is successfully set
	 */
	public boolean setSource(Object source, Locale localeIn) {
		// The locale is stored before delegating, so setSource already sees it.
		locale = localeIn;
		return setSource(source);
	}

	// ---- interface for data model ---- //
	public Object getExactVariableId(Object variable) {
		int idx;

		if ((idx = getVariableIndex(variable)) < 0) {
			return null;
		}

		return getVariableId(idx);
	}

	public Object getVariableDescription(Object variable) {
		return getVariableDescription(getVariableIndex(variable));
	}

	public Class getVariableClass(Object variable) {
		return getVariableClass(getVariableIndex(variable));
	}

	/**
	 * {@inheritDoc}
	 */
	public int getNumberObservations(Object variable) {
		return getNumberObservations(getVariableIndex(variable));
	}

	public boolean isMissing(Object variable, Object value) {
		return isMissing(getVariableIndex(variable), value);
	}

	public boolean isNumericVariable(Object variable) {
		return isNumericVariable(getVariableIndex(variable));
	}

	/**
	 * Get the data value.
	 * 
	 * @param variable
	 *            the variable
	 * @param obs
	 *            the observation number
	 * @return the data value
	 */
	public Object getValue(Object variable, long obs) {
		return getValue(getVariableIndex(variable), obs);
	}

	public Object getValue(Object variable, long obs, SortContext sort) {
		return getValue(variable, getSortedIndex(obs, sort));
	}

	public Object getValue(int varindex, long obs, SortContext sort) {
		return getValue(varindex, getSortedIndex(obs, sort));
	}

	/**
	 * Subclasses should implement extraction of data values.
	 * 
	 * @param varindex
	 *            The variable index
	 * @param iobs
	 *            the observation number
	 * @return the data value
	 */
	protected abstract Object getModelValue(int varindex, long iobs);

	/**
	 * Subclasses should return the number of observations in the model
	 * @return number of observations
	 */
	protected abstract int getNumberOfObservationsOnModel();

	public double getNumericValue(Object variable, long obs) {
		return getNumericValue(getVariableIndex(variable), obs);
	}

	public double getNumericValue(Object variable, long obs, SortContext sort) {
		return getNumericValue(variable, getSortedIndex(obs, sort));
	}

	public double getNumericValue(int varindex, long obs, SortContext sort) {
		return getNumericValue(varindex, getSortedIndex(obs, sort));
	}

	/**
	 * The array is sized to getNumberVariables() and filled by the two-argument overload.
	 */
	public Object[] getRowValues(long obs) {
		Object[] rc = new Object[getNumberVariables()];
		getRowValues(obs, rc);
		return rc;
	}

	public Object[] getRowValues(long obs, SortContext sort) {
		return getRowValues(getSortedIndex(obs, sort));
	}

	public int getRowValues(long obs, Object[] outValues, SortContext sort) {
		return getRowValues(getSortedIndex(obs, sort), outValues);
	}

	public String getFormattedValue(Object var, long obs, SortContext sort, Object format) {
		return getFormattedValue(var, getSortedIndex(obs, sort), format);
	}

	public String getFormattedValue(Object variable, long iobs, Object format) {
		return getFormattedValue(variable, getValue(variable, iobs), format);
	}

	public boolean isSelected(long obs, SortContext sort) {
		return isSelected(getSortedIndex(obs, sort));
	}

	public void setSelected(long obs, SortContext sort, boolean selected) {
		setSelected(getSortedIndex(obs, sort), selected);
	}
	public void setSelected(Object intObservations, boolean selected) {
		setSelected(intObservations, selected, null);
	}

	public abstract void setSelected(Object intObservations, int state, IOBSInterface op);
	
	public abstract void setGraphed(Object intObservations, int state, IOBSInterface op);


	public void toggleSelected(String[] variables, DataRange[] boundingBox, boolean useFormats) {
		setMetadataBit("Selected", variables, boundingBox, TOGGLE, useFormats);
	}
	public void setSelected(Object intObservations, SortContext sort, boolean selected) {
		setSelected(mapToSortedList(intObservations, sort), selected);
	}

	public void setSelected(Object intObservations, SortContext sort, boolean selected, IOBSInterface op) {
		setSelected(mapToSortedList(intObservations, sort), selected, op);
	}


	public void setSelected(String[] variables, DataRange[] boundingBox, boolean selected) {
		setSelected(variables, boundingBox, selected, false);
	}

	public void setSelected(String[] variables, DataRange[] boundingBox, boolean selected, boolean useFormats) {
		// Maps the boolean onto the SET and CLEAR operators that setMetadataBit expects.
		int boolSelected = CLEAR;
		if (selected) {
			boolSelected = SET;
		}
		setMetadataBit("Selected", variables, boundingBox, boolSelected, useFormats);
	}

	
	/**
	 * Select/Unselect or graph/ungraph observations
	 * 
	 * @param type
	 *            "selected" or "graphed"
	 * @param variables
	 *            The variables to use for selection
	 *            
	 * @param boundingBox
	 *            The bounding box region to select or unselect observations
	 *            
	 * @param state
	 *            Set or clear or Toggle the observations to selected or unselected state
	 * @param useFormat
	 *            True to compare formatted values of numeric variables
	 */
	private void setMetadataBit(String type, String[] variables, DataRange[] boundingBox, int state, boolean useFormat) {

		// Must have a list of variables and bounding boxes and they must line
		// up
		if (variables == null || boundingBox == null || variables.length != boundingBox.length) {
			// A length mismatch, an unknown variable or a range of the wrong kind ends the call
			// with nothing changed.
			return;
		}

		// Cycle through the variables and check them out
		boolean[] discrete = new boolean[variables.length];
		for (int i = 0; i < variables.length; i++) {

			// Verify the variable is OK
			if (!verifyVariable(variables[i])) {
				return;
			}

			// Verify that the bounding box is compatible with the var
			if (isNumericVariable(variables[i])) {

				// Simple check for continuous
				if (!(boundingBox[i] instanceof ContinuousRange)) {
					// A numeric variable with a non-continuous range is compared through its
					// formatted value as a discrete point.
					discrete[i] = true;
				} else {
					discrete[i] = false;
				}
			}
			if (!isNumericVariable(variables[i])) {

				// Simple check for discrete
				if (!(boundingBox[i] instanceof DiscreteRange)) {
					// A non-numeric variable needs a DiscreteRange.
					return;
				} else {
					discrete[i] = true;
				}
			}
		}

		// Loop through the observations and find the ones we want to change.
		// Add them to a hit list.
		int numObs = getNumberObservations(-1);
		int[] indexes = new int[variables.length];
		for (int i = 0; i < variables.length; i++) {
			indexes[i] = getVariableIndex(variables[i]);
		}
		BitSet bits = new BitSet(numObs);
		DiscretePoint dp = new DiscretePoint();
		ContinuousPoint cp = new ContinuousPoint();
		// Observations are numbered 0 to getNumberObservations(-1)-1, the same numbering passed on
		// to setSelected and setGraphed.
		for (int i = 0; i < numObs; i++) {

			// Assume point in bounding box
			boolean inBB = true;

			// Check all bounding boxes
			for (int j = 0; j < indexes.length; j++) {

				// Discrete variables first
				if (discrete[j]) {
					Object value = null;
						value = getFormattedValue(variables[j], i, null);
					dp.setValue(value);
					if (!boundingBox[j].contains(dp)) {
						inBB = false;
					}

					// Continuous variables
				} else {

					// Compare formatted values when requested
					if(useFormat){
						Object value = getFormattedValue(variables[j], i, null);
						dp.setValue(value);
						if (!boundingBox[j].contains(dp)) {
							inBB = false;
						}
					}else{
						cp.setValue(getNumericValue(indexes[j], i));
						if (!boundingBox[j].contains(cp)) {
							inBB = false;
						}
					}
				}
			}
			if (inBB) {
				bits.set(i);
			}
		}

		// Now get the bits flipped
		// Put the observation numbers into an int array that we can pass along
		// to setSelected
		int[] obs = new int[bits.cardinality()];
		int count = 0;
		// obs comes out ascending because the BitSet is walked from low to high.
		for (int i = bits.nextSetBit(0); i >= 0; i = bits.nextSetBit(i + 1)) {
			obs[count++] = i;
		}
		// A null type is treated as selection; a type other than selected or graphed changes
		// nothing.
		if(type == null || type.equalsIgnoreCase("selected")){
			setSelected(obs, state, null);
		}else if(type.equalsIgnoreCase("graphed")){
			setGraphed(obs, state, null);
		}
	}
	private void setMetadataBit(String type, String[] variables, DataRange[] boundingBox, boolean[] selected, boolean[] useFormat) {
		
		// Must have a list of variables and bounding boxes and they must line
		// up
		if (variables == null || boundingBox == null || variables.length != boundingBox.length) {
			return;
		}
		
		// Cycle through the variables and check them out
		boolean[] discrete = new boolean[variables.length];
		for (int i = 0; i < variables.length; i++) {
			
			// Verify the variable is OK
			if (!verifyVariable(variables[i])) {
				return;
			}
			
			// Verify that the bounding box is compatible with the var
			if (isNumericVariable(variables[i])) {
				
				// Simple check for continuous
				if (!(boundingBox[i] instanceof ContinuousRange)) {
					discrete[i] = true;
				} else {
					discrete[i] = false;
				}
			}
			if (!isNumericVariable(variables[i])) {
				
				// Simple check for discrete
				if (!(boundingBox[i] instanceof DiscreteRange)) {
					return;
				} else {
					discrete[i] = true;
				}
			}
		}
		
		// Loop through the observations and find the ones we want to change.
		// Add them to a hit list.
		int numObs = getNumberObservations(-1);
		int[] indexes = new int[variables.length];
		for (int i = 0; i < variables.length; i++) {
			indexes[i] = getVariableIndex(variables[i]);
		}
		BitSet bits = new BitSet(numObs);
		DiscretePoint dp = new DiscretePoint();
		ContinuousPoint cp = new ContinuousPoint();
		for (int i = 0; i < numObs; i++) {
			
			// Assume point in bounding box
			boolean inBB = true;
			
			// Check all bounding boxes
			for (int j = 0; j < indexes.length; j++) {
				
				// Discrete variables first
				if (discrete[j]) {
					Object value = null;
					value = getFormattedValue(variables[j], i, null);
					dp.setValue(value);
					// A true flag keeps observations inside range j, a false flag keeps those
					// outside it, and the conditions are ANDed. Example: flags true and false pick
					// observations inside the first range and outside the second.
					if (selected[j]) {
						inBB &= boundingBox[j].contains(dp);
					} else {
						inBB &= !boundingBox[j].contains(dp);
					}
					
					// Continuous variables
				} else {
					
					// Compare formatted values when requested
					if (useFormat[j]) {
						Object value = getFormattedValue(variables[j], i, null);
						dp.setValue(value);
						if (selected[j]) {
							inBB &= boundingBox[j].contains(dp);
						} else {
							inBB &= !boundingBox[j].contains(dp);
						}
					} else {
						cp.setValue(getNumericValue(indexes[j], i));
						if (selected[j]) {
							inBB &= boundingBox[j].contains(cp);
						} else {
							inBB &= !boundingBox[j].contains(cp);
						}
					}
				}
			}
			if (inBB) {
				bits.set(i);
			}
		}
		
		// Now get the bits flipped
		// Put the observation numbers into an int array that we can pass along
		// to setSelected
		int[] obs = new int[bits.cardinality()];
		int count = 0;
		for (int i = bits.nextSetBit(0); i >= 0; i = bits.nextSetBit(i + 1)) {
			obs[count++] = i;
		}
		if (type == null || type.equalsIgnoreCase("selected")) {
			// Matching observations are always passed with true; this overload has no clear or
			// toggle path.
			setSelected(obs, true);
		} else if (type.equalsIgnoreCase("graphed")) {
			setGraphed(obs, true);
		}
	}
	public boolean isGraphed(long obs, SortContext sort) {
		return isGraphed(getSortedIndex(obs, sort));
	}

	public void setGraphed(long iobs, SortContext sort, boolean graphed) {
		setGraphed(getSortedIndex(iobs, sort), graphed);
	}

	public void setGraphed(Object intObservations, boolean graphed) {
		setGraphed(intObservations, graphed, null);
	}

	public void setGraphed(Object intObservations, SortContext sort, boolean graphed) {
		setGraphed(mapToSortedList(intObservations, sort), graphed);
	}

	public void setGraphed(Object intObservations, SortContext sort, boolean graphed, IOBSInterface op) {
		setGraphed(mapToSortedList(intObservations, sort), graphed, op);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setGraphed(String[] variables, DataRange[] ranges, boolean[] graphed, boolean[] useFormat, boolean leaveCurrentGraphedState, boolean setClearAllGraphed) {
		// Must have a list of variables and bounding boxes and they must line
		// up
		if (variables == null || ranges == null || graphed == null || variables.length != ranges.length || variables.length != graphed.length) {
			// useFormat is not checked here; setMetadataBit indexes it per variable, so it must be
			// at least as long as variables.
			return;
		}

		// Events are suppressed only while the graphed state of all observations is reset, so
		// listeners hear just the change from setMetadataBit below. Suppression is switched off
		// afterward even if it was on before this call.
		setSuppressEvents(true);
		if ( !leaveCurrentGraphedState ){
			setAllGraphed(setClearAllGraphed);
		}
		setSuppressEvents(false);

		setMetadataBit("graphed", variables, ranges, graphed, useFormat);
		return;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setGraphed(String[] variables, DataRange[] boundingBox, boolean graphed, boolean useFormat) {
		int boolGraphed = CLEAR;
		if (graphed) {
			boolGraphed = SET;
		}
		setMetadataBit("graphed", variables, boundingBox, boolGraphed, useFormat);
	}

	public Color getObservationColor(long obs, SortContext sort) {
		return getObservationColor(getSortedIndex(obs, sort));
	}

	public boolean setObservationColor(long obs, SortContext sort, Color color) {
		return setObservationColor(getSortedIndex(obs, sort), color);
	}

	public void setObservationColor(Object intObservations, Color color) {
		setObservationColor(intObservations, color, null);
	}

	public void setObservationColor(Object intObservations, SortContext sort, Color color) {
		setObservationColor(mapToSortedList(intObservations, sort), color);
	}

    public void setObservationColor(Object intObservations, SortContext sort, Color color, IOBSInterface op) {
        setObservationColor(mapToSortedList(intObservations, sort), color, op);
    }

	protected int[] mapToSortedList(Object obsList, SortContext sort) {
		// Each index goes through getSortedIndex and is narrowed back to int.
		int type = Extract.getSourceType(obsList);
		int[] rc = new int[Extract.getNumberItems(obsList, type)];

		for (int i = 0; i < rc.length; i++) {
			rc[i] = (int) getSortedIndex(Extract.getInteger(obsList, i, type), sort);
		}
		return rc;
	}

	protected long getSortedIndex(long obs, SortContext sort) {
		if (sort == null) {
			return obs;
		}
		// A sort built over another source, compared by identity of getSource, is ignored and obs
		// is returned unchanged.
		if (sort.getSource() != getSource()) {
			return obs;
		}
		return sort.getSortedIndex((int) obs, this);
	}

	/**
	 * Maps each unique raw value of the variable in the model to its
	 * formatted value.
	 * 
	 * @param var
	 *            The variable name
	 * @param uniqueFormattedValues
	 *            The map of the unique values already computed
	 * @return The map of raw values to formatted values, or null if an
	 *         argument is null
	 */
	protected LinkedHashMap buildFormattedVariableValueList(Object var, LinkedHashMap uniqueFormattedValues) {
		// One entry per distinct raw value across all model rows, in first-seen order; raw values
		// that format to null are left out and are formatted again on each occurrence.
		if (var == null || uniqueFormattedValues == null) {
			return null;
		}
		int index = getVariableIndex(var);
		int nobs = getNumberOfObservationsOnModel();
		Object value;
		String formattedValue;
		LinkedHashMap rawValuesToFormattedValuesMap = new LinkedHashMap();
		int idx = getVariableIndex(var);

		for (int i = 0; i < nobs; i++) {
			value = getModelValue(index, i);
			if (rawValuesToFormattedValuesMap.containsKey(value)) {
				continue;
			}
			formattedValue = computeFormattedValueByIndex(idx, value, null);
			if (formattedValue != null) {
				rawValuesToFormattedValuesMap.put(value, formattedValue);
			}
		}
		return rawValuesToFormattedValuesMap;
	}

	/**
	 * Extracts the unique values of the variable in the model and formats
	 * the value.
	 * 
	 * @param var
	 *            The variable name
	 * @param maxSize
	 *            The maximum number of unique values to retrieve
	 * @return The collection of the unique values of the variable
	 */
	protected Object buildVariableValueList(Object var, int maxSize) {
		// Scans every model row regardless of subsetting, and distinctness is by formatted text,
		// so raw values that format alike count once. Once more than maxSize distinct values are
		// seen, the String TOO_MANY_VALUES is returned instead of a map, so callers must test the
		// result type. Example: maxSize 2 with formatted values A, B, C returns it at C; maxSize 0
		// returns it at the first value that formats to non-null.
		if (var == null) {
			return null;
		}
		int index = getVariableIndex(var);
		int nobs = getNumberOfObservationsOnModel();
		LinkedHashMap items = new LinkedHashMap();
		Object value;
		String formattedValue;
		LinkedHashMap rawValuesToFormattedValuesMap = new LinkedHashMap();
		int count = 0;
		int idx = getVariableIndex(var);

		for (int i = 0; i < nobs; i++) {
			value = getModelValue(index, i);
			// Only raw values that added a new formatted entry are recorded, so a raw value whose
			// text was already present is formatted again each time it occurs.
			if (rawValuesToFormattedValuesMap.containsKey(value)) {
				continue;
			}
			formattedValue = computeFormattedValueByIndex(idx, value, null);
			if (formattedValue != null && !items.containsKey(formattedValue)) {
				if (++count > maxSize) {
					return TOO_MANY_VALUES;
				}
				items.put(formattedValue, formattedValue);
				rawValuesToFormattedValuesMap.put(value, formattedValue);
			}
		}
		return items;
	}
	/**
	 * Extracts the unique values of the variable that that are associated with
	 * a new observation that has been added and formats the value.
	 * 
	 * @param var
	 *            The variable name
	 * @param maxSize
	 *            The maximum number of unique values to retrieve
	 * @param items
	 *            The map of the unique values already computed
	 * @param obs
	 *           A new observation that has been added
	 * @param rawValuesToFormattedValuesMap
	 *            The map of raw values to formatted values already computed
	 * @return The collection of the unique values of the variable
	 */
	protected Object updateVariableValueList(Object var, int maxSize, LinkedHashMap items, int obs, LinkedHashMap rawValuesToFormattedValuesMap) {
		// Extends a result of buildVariableValueList in place for one added observation; both
		// items and the raw map are mutated. Null when obs lies outside 0 to
		// getNumberObservations(-1)-1 or the raw map is null.
		if (var == null || items == null || obs < 0 || obs >= getNumberObservations(-1)) {
			return null;
		}
		int index = getVariableIndex(var);
		Object value;
		String formattedValue;
		
		// count starts from the entries already present, so maxSize limits the whole list, not
		// just the new value.
		int count = items.size();
		
		if (rawValuesToFormattedValuesMap == null) {
			return null;
		}
		value = getModelValue(index, obs);
		
		if (!rawValuesToFormattedValuesMap.containsKey(value)) {
			formattedValue = computeFormattedValueByIndex(index, value, null);
			if (formattedValue != null) {
				if (!items.containsKey(formattedValue)){
					if (++count > maxSize) {
						return TOO_MANY_VALUES;
					}
					items.put(formattedValue, formattedValue);
				}
				// Unlike buildVariableValueList, the raw value is recorded even when its formatted
				// text was already present.
				rawValuesToFormattedValuesMap.put(value, formattedValue);
			}
		}
		
		return items;
	}
	/**
	 * Extracts the unique values of the variable that passes where clause and
	 * subsetting and formats the value.
	 * 
	 * @param var
	 *            The variable name
	 * @param subsetList
	 *            The subset variable to search
	 * @param maxSize
	 *            The maximum number of unique values to retrieve
	 * @param includeMissing
	 *            True to include missing values
	 * @return The collection of the unique values of the variable
	 */
	protected Object buildVariableValueList(Object var, int[] subsetList, int maxSize, boolean includeMissing) {
		if (var == null || subsetList == null) {
			return null;
		}

		// The caches are keyed by variable alone, so a later call with a different subsetList gets
		// the result of the first call until setSubsetList clears them. One scan fills both the
		// with-missing and the non-missing map, so either flag can then be served from the cache.
		if (includeMissing && subsetUniqueValues.containsKey(var)) {
			return subsetUniqueValues.get(var);
		} else if (!includeMissing && subsetNonMissingUniqueValues.containsKey(var)) {
			return subsetNonMissingUniqueValues.get(var);
		}

		int index = getVariableIndex(var);
		LinkedHashMap items = new LinkedHashMap();
		LinkedHashMap nonMissingItems = new LinkedHashMap();
		Object value;
		String formattedValue;
		LinkedHashMap rawValues = new LinkedHashMap();
		int count = 0;
		int idx = getVariableIndex(var);

		for (int i = 0; i < subsetList.length; i++) {
			value = getModelValue(index, subsetList[i]);
			// Null raw values are skipped entirely and never reach either map.
			if (value == null) {
				continue;
			}
			if (rawValues.containsKey(value)) {
				continue;
			}
			formattedValue = computeFormattedValueByIndex(idx, value, null);
			if (formattedValue != null && !items.containsKey(formattedValue)) {
				if (++count > maxSize) {
					// maxSize counts every distinct formatted value, missing ones included, even
					// when only non-missing values are returned. On overflow nothing is cached, so
					// the next call scans again.
					return TOO_MANY_VALUES;
				}
				if (!isMissing(idx, value)) {
					nonMissingItems.put(formattedValue, formattedValue);
				}
				items.put(formattedValue, formattedValue);
				rawValues.put(value, formattedValue);
			}
		}
		// All three caches are filled together; subsetFormattedValues keeps the raw-to-formatted
		// map built during the scan.
		subsetNonMissingUniqueValues.put(var, nonMissingItems);
		subsetFormattedValues.put(var, rawValues);
		subsetUniqueValues.put(var, items);

		if (includeMissing) {
			return items;
		} else {
			return nonMissingItems;
		}
	}

	/**
	 * Returns the formatted string value
	 * 
	 * @param idx
	 *            The variable index
	 * @param value
	 *            The raw value
	 * @param format
	 *            The format to use
	 * @return The formatted string
	 */
	protected String computeFormattedValueByIndex(int idx, Object value, Object format) {
		SASFormat fmt;
		Object o = null;
		// Format precedence: an explicit SASFormat argument, then the variable's SASFormat, then
		// defFmt for Number values only, otherwise toString. A null value gives null, which the
		// value-list builders use to leave the entry out.
		if (value == null) {
			return null;
		}
		if (format != null && format instanceof SASFormat) {
			fmt = (SASFormat) format;
		} else if ((o = getFormat(getVariableId(idx), SASFormat.class)) instanceof SASFormat) {
			fmt = (SASFormat) o;
		} else {
			fmt = null;
		}
		//default to the default numeric format for numeric values
		if (fmt==null && value instanceof Number && defFmt!=null){
			fmt = defFmt;
		}
		if (fmt == null) {
			return value.toString();
		}
		// Calls on one format object are serialized, since defFmt and variable formats are shared
		// by every caller of this method.
		synchronized (fmt) {
			return fmt.format(value);
		}
	}

	public Object getAdapter(Class adapterObject) {

		// Return the picker object
		if (adapterObject == FilterPickInterface.class) {
			// Each adapter is created on first request and the same instance returned afterward
			// until removeSource drops it; any other class yields null.
			if (picker == null) {
				picker = new PickObject();

			}
			return picker;
		}

		// Return the statistics object
		if (adapterObject == DataFilterStatisticsInterface.class) {
			if (statistics == null) {
				statistics = new DefaultStatistics(this);

			}
			return statistics;
		}

		// Return the range info model
		if (adapterObject == RangeInfoModel.class) {
			if (rangeInfoModel == null) {
				rangeInfoModel = new RangeInfoModel(this);

			}
			return rangeInfoModel;
		}

		return null;
	}

	class PickObject implements FilterPickInterface {

		/**
		 * {@inheritDoc}
		 */
		public int pickFirst(String[] variables, DataRange[] boundingBox) {

			// Must have a list of variables and bounding boxes and they must
			// line up
			if (variables == null || boundingBox == null || variables.length != boundingBox.length) {
				return -1;
			}

			// Cycle through the variables and check them out
			boolean[] discrete = new boolean[variables.length];
			for (int i = 0; i < variables.length; i++) {

				// Verify the variable is OK
				if (!verifyVariable(variables[i])) {
					return -1;
				}

				// Verify that the bounding box is compatible with the var
				if (isNumericVariable(variables[i])) {

					// Simple check for continuous
					if (!(boundingBox[i] instanceof ContinuousRange)) {
						// Unlike setMetadataBit, a numeric variable with a non-continuous range is
						// rejected here.
						return -1;
					} else {
						discrete[i] = false;
					}
				}
				if (!isNumericVariable(variables[i])) {

					// Simple check for discrete
					if (!(boundingBox[i] instanceof DiscreteRange)) {
						return -1;
					} else {
						discrete[i] = true;
					}
				}
			}

			// Loop backwards through the observations and check the bounding
			// box. As soon as we find one, return.
			int numObs = getNumberObservations(-1);
			int[] indexes = new int[variables.length];
			for (int i = 0; i < variables.length; i++) {
				indexes[i] = getVariableIndex(variables[i]);
			}
			DiscretePoint dp = new DiscretePoint();
			ContinuousPoint cp = new ContinuousPoint();
			// Scanning runs from the last observation down, so the highest-numbered match is
			// returned, or -1 when none matches.
			for (int i = numObs - 1; i >= 0; i--) {

				// Assume point in bounding box
				boolean inBB = true;

				// Check all bounding boxes
				for (int j = 0; j < indexes.length; j++) {

					// Discrete variables first
					if (discrete[j]) {
						dp.setValue(getFormattedValue(variables[j], i, null));
						if (!boundingBox[j].contains(dp)) {
							inBB = false;
						}

						// Continuous variables
					} else {
						cp.setValue(getNumericValue(indexes[j], i));
						if (!boundingBox[j].contains(cp)) {
							inBB = false;
						}
					}
				}

				// Return the first one we find
				if (inBB) {
					return i;
				}
			}
			return -1;
		}

		public int[] pickAll(String[] variables, DataRange[] boundingBox) {

			// Must have a list of variables and bounding boxes and they must
			// line up
			if (variables == null || boundingBox == null || variables.length != boundingBox.length) {
				return null;
			}

			// Cycle through the variables and check them out
			boolean[] discrete = new boolean[variables.length];
			for (int i = 0; i < variables.length; i++) {

				// Verify the variable is OK
				if (!verifyVariable(variables[i])) {
					return null;
				}

				// Verify that the bounding box is compatible with the var
				if (isNumericVariable(variables[i])) {

					// Simple check for continuous
					if (!(boundingBox[i] instanceof ContinuousRange)) {
						return null;
					} else {
						discrete[i] = false;
					}
				}
				if (!isNumericVariable(variables[i])) {

					// Simple check for discrete
					if (!(boundingBox[i] instanceof DiscreteRange)) {
						return null;
					} else {
						discrete[i] = true;
					}
				}
			}

			// Loop through the observations and find the ones in the bounding
			// box.
			// Add them to a hit list.
			int numObs = getNumberObservations(-1);
			int[] indexes = new int[variables.length];
			for (int i = 0; i < variables.length; i++) {
				indexes[i] = getVariableIndex(variables[i]);
			}
			BitSet bits = new BitSet(numObs);
			DiscretePoint dp = new DiscretePoint();
			ContinuousPoint cp = new ContinuousPoint();
			for (int i = 0; i < numObs; i++) {

				// Assume point in bounding box
				boolean inBB = true;

				// Check all bounding boxes
				for (int j = 0; j < indexes.length; j++) {

					// Discrete variables first
					if (discrete[j]) {
						// Discrete matching here compares formatted values, as pickFirst and
						// setMetadataBit do.
						dp.setValue(getFormattedValue(variables[j], i, null));
						if (!boundingBox[j].contains(dp)) {
							inBB = false;
						}

						// Continuous variables
					} else {
						cp.setValue(getNumericValue(indexes[j], i));
						if (!boundingBox[j].contains(cp)) {
							inBB = false;
						}
					}
				}
				if (inBB) {
					bits.set(i);
				}
			}

			// Now get the list of in-bounding box observations
			// Put the observation numbers into an int array
			int[] obs = new int[bits.cardinality()];
			int count = 0;
			for (int i = bits.nextSetBit(0); i >= 0; i = bits.nextSetBit(i + 1)) {
				obs[count++] = i;
			}
			return obs;
		}
	}

	// --- Interface for local graph/select ---//

	// Use local graph and select
	protected boolean localSelections = false;
	// Local selections
	protected BitSet localSelectionModel = new BitSet();
	protected boolean localGraphed = false;
	protected BitSet localGraphedModel = new BitSet();

	public boolean areSelectionsLocal() {
		return localSelections;
	}

	/*
	 * @see
	 * com.ralnoro.graphics.silk.interfaces.DataFilterReadInterface
	 */
	public void setSelectionsLocal(boolean local) {
		localSelections = local;
	}

	public boolean isGraphedLocal() {
		return localGraphed;
	}

	public void setGraphedLocal(boolean local) {
		localGraphed = local;
	}

	/**
	 * Set the suppressEvents flag
	 * 
	 * @param suppressEvents
	 *            true to suppress events
	 */
	public void setSuppressEvents(boolean suppressEvents) {
		this.suppressEvents = suppressEvents;
	}

	/**
	 * This method checks whether listener exists in the list
	 * 
	 * @param listeners
	 *            The set of listeners
	 * @param listener
	 *            The listener to check for
	 * @return true if the listener is already in the list
	 */
	private boolean containsListener(EventListenerList listeners, Object listener) {
		if (listeners == null || listener == null) {
			return false;
		}
		// getListenerList alternates class and listener entries; an identity match against every
		// entry still finds only listeners, since a class object is never a
		// DataFilterListenerInterface.
		Object[] listenerList = listeners.getListenerList();

		for (int i = 0; i < listenerList.length; i++) {

			if (listener == listenerList[i]) {
				return true;
			}
		}
		return false;
	}
	
}
