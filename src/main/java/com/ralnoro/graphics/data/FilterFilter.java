package com.ralnoro.graphics.data;

import com.ralnoro.graphics.applets.statgraph.sgchart.range.DataRange;
import com.ralnoro.graphics.data.sort.SortContext;
import com.ralnoro.graphics.data.where.DvrWhereFilter;
import com.ralnoro.graphics.silk.data.SelectionIterator;
import com.ralnoro.graphics.silk.event.DataFilterListenerInterface;
import com.ralnoro.graphics.silk.event.DvrDataFilterEvent;
import com.ralnoro.graphics.silk.interfaces.DataFilterReadInterface;
import com.ralnoro.graphics.util.Extract;
import com.ralnoro.graphics.util.Search;
import com.ralnoro.graphics.util.Sort;

import java.awt.Color;
import java.util.Locale;
import java.util.Vector;

/*
 * Subsets a source filter. A WHERE clause can be applied to generate the
 * list of observations for this filter; the list is used as if set by
 * setSubsetList(list).
 */

public class FilterFilter
        implements DataFilterReadInterface, DataFilterListenerInterface {
    /**
     * True once a subset list has been set. Observation indices passed in are then positions in
     * subsetList rather than source observation numbers.
     */
    protected boolean subsetted = false;
    protected Locale locale;
    protected Vector listeners;
    protected Vector whereClauses;

    protected DataFilterReadInterface sourceFilter;
    /**
     * Shared event that every parameterised throwEvent call refills, so a listener that keeps it
     * sees later changes. dataFilterChanged replaces it with a copy of the incoming event.
     */
    protected DvrDataFilterEvent evt = new DvrDataFilterEvent();
    protected int[] subsetList;
    /**
     * Buffer for subset positions forwarded in selection events. It only grows, and the forwarded
     * event refers to it directly, so the next such event overwrites what earlier listeners
     * received.
     */
    protected int[] indicies;

    public
    FilterFilter(DataFilterReadInterface filterIn, Locale localeIn) {
        whereClauses = new Vector();
        listeners = new Vector();
        subsetList = null;
        locale = localeIn;
        // Initial capacity only. dataFilterChanged enlarges it when an event carries more
        // observations.
        indicies = new int[100];

        // A null source leaves the filter without a source, and every data method then returns its
        // empty default.
        setSource(filterIn);
        return;
    }//FilterFilter

    public
    FilterFilter(DataFilterReadInterface filterIn) {
        this(filterIn, null);
    }//FilterFilter

    public
    FilterFilter(Locale localeIn) {
        this(null, localeIn);
        return;
    }//FilterFilter

    public
    FilterFilter() {
        this(null, null);
        return;
    }//FilterFilter

    protected
    void throwEvent(int type, int firstVarIdx, int lastVarIdx, int firstObs,
                    int lastObs, Object oldValue, Object newValue, boolean isAdjustingIn) {
        evt.source = this;
        evt.type = type;
        evt.varStartIndex = firstVarIdx;
        evt.varEndIndex = lastVarIdx;
        evt.obsStartIndex = firstObs;
        evt.obsEndIndex = lastObs;
        evt.oldValue = oldValue;
        evt.newValue = newValue;
        evt.isAdjusting = isAdjustingIn;
        evt.info = 0;

        throwEvent(evt);

        return;
    }

    protected
    void throwEvent(DvrDataFilterEvent evt) {
        DataFilterListenerInterface[] array = null;
        DataFilterListenerInterface recipient = null;
        int count = 0;

        if (listeners != null && ((count = listeners.size()) > 0) && evt != null) {

            // Listeners are copied before dispatch so a listener can add or remove itself from
            // within dataFilterChanged without disturbing this loop.
            array = new DataFilterListenerInterface[listeners.size()];

            listeners.copyInto(array);

            for (int i = 0; i < count; i++) {
                if ((recipient = array[i]) != null) {
                    recipient.dataFilterChanged(evt);
                }
            }
            return;
        }
        return;
    }//throwEvent

    /**
     * Maps a position in this subset to the source observation number. For example, with
     * subsetList {4, 9, 12}, position 1 maps to 9. With a subset in force the position must lie
     * within the list or the array access throws; without one it passes through unchanged.
     */
    protected
    long getRealObsIndex(long iobs) {
        if (subsetted && subsetList != null) {
            return subsetList[(int) iobs];
        }
        return iobs;
    }

    /**
     * Returns the source of this data, or null if none is used.
     */
    public Object
            getSource() {
        return sourceFilter;
    }//getSource

    /**
     * Sets the source of this data to the specified object.
     *
     * @param source - Source object for this data set (must be a supported
     *               source type)
     * @return true if setting the source was successful, false otherwise.
     */
    public boolean
            setSource(Object source) {
        boolean rc = true;

        DataFilterReadInterface oldSource = sourceFilter;

        // A rejected source leaves the current source and its listener registration untouched.
        if (source == null || !(source instanceof DataFilterReadInterface)) {
            return false;
        }
        sourceFilter = (DataFilterReadInterface) source;

        // The old registration is removed after the new source is stored. When the same source is
        // set again it is removed and then re-added, so this filter stays registered only once.
        if (oldSource != null) {
            oldSource.removeDataFilterListener(this);
        }

        sourceFilter.addDataFilterListener(this);

        return rc;
    }//setSource

    /**
     * Sets the source of this data to the
     * specified object using the specified locale.
     *
     * @param source   - Source object for this data set (must be a
     *                 supported source type)
     * @param localeIn - Locale to use
     */
    public boolean
            setSource(Object source, java.util.Locale localeIn) {
        // The locale is stored even when the source is then rejected.
        locale = localeIn;
        return setSource(source);
    }//setSource

    /**
     * Removes the current source.
     *
     * @return true if the operation was successful, false otherwise
     */
    public boolean
            removeSource() {
        if (sourceFilter == null) {
            return false;
        }

        // The subset list is kept and applies again if a new source is set.
        sourceFilter.removeDataFilterListener(this);

        sourceFilter = null;

        return true;
    }//removeSource

    /**
     * Returns the total number of variables present in this data
     *
     * @return The number of variables present in this subsetter
     */
    public int
            getNumberVariables() {
        if (sourceFilter == null) {
            return 0;
        }
        return sourceFilter.getNumberVariables();
    }//getNumberVariables

    /**
     * Verifies the specified variable.
     *
     * @param id - Variable number or name
     * @return true if the variable was located, false otherwise
     */
    public boolean
            verifyVariable(Object id) {
        if (sourceFilter == null) {
            return false;
        }
        return sourceFilter.verifyVariable(id);
    }//verifyVariable

    /**
     * Returns a variable identifier that can be used in other
     * <code>DataFilterInterface</code> method calls.
     *
     * @param idx - Index of variable to retrieve
     */
    public Object
            getVariableId(int idx) {
        if (sourceFilter == null) {
            return null;
        }
        return sourceFilter.getVariableId(idx);
    }//getVariableId

    /**
     * Returns the index of the specified variable
     *
     * @param id - Variable number or name
     * @return the index of the variable or -1 if not found in the filter
     */
    public int
            getVariableIndex(Object id) {
        if (sourceFilter == null) {
            return -1;
        }
        return sourceFilter.getVariableIndex(id);
    }//getVariableIndex

    /**
     * Returns the exact identifier used to find this variable.
     *
     * @param id - Name or index of variable
     * @return New identifier for this variable
     */
    public Object
            getExactVariableId(Object id) {
        if (sourceFilter == null) {
            return null;
        }
        return sourceFilter.getExactVariableId(id);
    }//getExactVariableId

    /**
     * Returns the description/label/comment for the specified variable.
     *
     * @param id - Name or index of variable
     * @return Variable description or null if none is defined.
     */
    public Object
            getVariableDescription(Object id) {
        if (sourceFilter == null) {
            return null;
        }
        return sourceFilter.getVariableDescription(id);
    }//getVariableDescription

    /**
     * Returns the description/label/comment for
     * the specified variable index.
     *
     * @param idx - Index of variable
     * @return Variable description or null if none is defined.
     */
    public Object
            getVariableDescription(int idx) {
        if (sourceFilter == null) {
            return null;
        }
        return sourceFilter.getVariableDescription(idx);
    }//getVariableDescription

    /**
     * Returns the class of object stored for the specified variable
     *
     * @param id - Name or index of variable
     * @return Class of object stored in data for specified variable
     */
    public Class
            getVariableClass(Object id) {
        if (sourceFilter == null) {
            return null;
        }
        return sourceFilter.getVariableClass(id);
    }//getVariableClass

    /**
     * Returns the class of object stored for the specified variable index
     *
     * @param idx - Index of variable
     * @return Class of object stored in data for specified variable index
     */
    public Class
            getVariableClass(int idx) {
        if (sourceFilter == null) {
            return null;
        }
        return sourceFilter.getVariableClass(idx);
    }//getVariableClass

    /**
     * Returns the total number of observations for a variable
     *
     * @param id - Name or index of variable
     * @return The number of observations for the specified variable
     */
    public int
            getNumberObservations(Object id) {
        if (sourceFilter == null) {
            return 0;
        }
        // With a subset in force, every variable reports the subset size, whatever the id.
        if (subsetted && subsetList != null) {
            return subsetList.length;
        }
        return sourceFilter.getNumberObservations(id);
    }//getNumberObservations

    public int
            getNumberObservations(int idx) {
        if (sourceFilter == null) {
            return 0;
        }
        if (subsetted && subsetList != null) {
            return subsetList.length;
        }
        return sourceFilter.getNumberObservations(idx);
    }//getNumberObservations

    /**
     * Determines if the specified value for the specified
     * variable is a missing value.
     *
     * @param id    Name or index of variable
     * @param value Data value to test
     * @return true of the object obtained from
     * <i>getValue(id, iobs)</i> is a missing value of
     * any type.
     */
    public boolean
            isMissing(Object id, Object value) {
        if (sourceFilter == null) {
            return false;
        }
        return sourceFilter.isMissing(id, value);
    }//isMissing

    public boolean
            isMissing(int idx, Object value) {
        if (sourceFilter == null) {
            return false;
        }
        return sourceFilter.isMissing(idx, value);
    }//isMissing

    /**
     * Retrieves a data value.
     *
     * @param variableId - Index or name variable identifies
     * @param iobs       - Observation number (zero-based)
     * @return The data object at the specified observation for the given
     * variable
     */
    public Object
            getValue(Object variableId, long iobs) {
        if (sourceFilter == null) {
            return null;
        }
        // iobs is a position in this subset and is translated to the source observation before the
        // lookup.
        iobs = getRealObsIndex(iobs);

        return sourceFilter.getValue(variableId, iobs);
    }//getValue

    public Object
            getValue(int idx, long iobs) {
        if (sourceFilter == null) {
            return null;
        }
        iobs = getRealObsIndex(iobs);

        return sourceFilter.getValue(idx, iobs);
    }//getValue

    /**
     * @param id - Index or name of variable
     * @return True if the specified variable contains only numeric data
     */
    public boolean
            isNumericVariable(Object id) {
        if (sourceFilter == null) {
            return false;
        }
        return sourceFilter.isNumericVariable(id);
    }//isNumericvariable

    public boolean
            isNumericVariable(int idx) {
        if (sourceFilter == null) {
            return false;
        }
        return sourceFilter.isNumericVariable(idx);
    }//isNumericvariable

    /**
     * Retrieves the numeric data value for the observation
     * in the specified variable.
     *
     * @param variableId - Index or name variable identifies
     * @param iobs       - Observation number (zero-based)
     * @return Numeric data value
     */
    public double
            getNumericValue(Object variableId, long iobs) {
        if (sourceFilter == null) {
            return Double.NaN;
        }
        iobs = getRealObsIndex(iobs);

        return sourceFilter.getNumericValue(variableId, iobs);
    }//getNumericValue

    public double
            getNumericValue(int idx, long iobs) {
        if (sourceFilter == null) {
            return Double.NaN;
        }
        iobs = getRealObsIndex(iobs);

        return sourceFilter.getNumericValue(idx, iobs);
    }//getNumericValue

    /**
     * Retrieves all data values for an observation.
     *
     * @param iobs       - Observation number
     * @return An array of all values for this observation
     */
    public Object[]
            getRowValues(long iobs) {
        if (sourceFilter == null) {
            return null;
        }
        iobs = getRealObsIndex(iobs);

        return sourceFilter.getRowValues(iobs);
    }//getRowValues

    /**
     * Retrieves all data values for an observation.
     *
     * @param iobs       - Observation number
     * @param outValues  - Output array of data values for the
     *                   provided observation. This array must be
     *                   created to receive output data before calling
     *                   this method.
     * @return The actual number of values returned for this observation.
     */
    public int
            getRowValues(long iobs, Object[] outValues) {
        if (sourceFilter == null) {
            return 0;
        }
        iobs = getRealObsIndex(iobs);

        return sourceFilter.getRowValues(iobs, outValues);
    }//getRowValues

    /**
     * Returns the format for the specified variable
     *
     * @param variableId Index or name variable identifies
     * @param returnType The return type (e.g. String or SASFormat)
     * @return the format for the specified variable
     */
    public Object
            getFormat(Object variableId, Class returnType) {
        if (sourceFilter == null) {
            return null;
        }
        return sourceFilter.getFormat(variableId, returnType);
    }//getFormat

    /**
     * Formats the data using the given format.
     *
     * @param variableId Index or name variable identifies
     * @param value      Data value to format
     * @param format     Format to use
     * @return the formatted value
     */
    public String
            getFormattedValue(Object variableId, Object value, Object format) {
        if (sourceFilter == null) {
            return null;
        }
        return sourceFilter.getFormattedValue(variableId, value, format);
    }//getFormattedValue

    public String
            getFormattedValue(Object variableId, long iobs, Object format) {
        // iobs is a subset position. getValue does the translation, so it must not be mapped again
        // here.
        return getFormattedValue(variableId, getValue(variableId, iobs), format);
    }//getFormattedValue

    /**
     * Determines if the specified observation is selected.
     *
     * @param iobs Observation number
     * @return true if the observation is selected, false otherwise.
     */
    public boolean
            isSelected(long iobs) {
        if (sourceFilter == null) {
            return false;
        }
        iobs = getRealObsIndex(iobs);

        return sourceFilter.isSelected(iobs);
    }//isSelected

    /**
     * Selects or unselects a single observation
     *
     * @param iobs     Observation number
     * @param selected true to select the observation, false to unselect it.
     */
    public void
            setSelected(long iobs, boolean selected) {
        if (sourceFilter == null) {
            return;
        }
        iobs = getRealObsIndex(iobs);

        sourceFilter.setSelected(iobs, selected);
    }//setSelected

    public void
            setSelected(Object list, boolean selected) {
        this.setSelected(list, selected, null);
    }//setSelected

    /**
     * Selects or unselects a list of observations, given as indices
     * into this subset.
     *
     * @param list     Observation numbers
     * @param selected true to select, false to unselect
     * @param operator Operator passed on to the source
     */
    public void
            setSelected(Object list, boolean selected, IOBSInterface operator) {
        if (sourceFilter == null) {
            return;
        }
        int obsList[];
        int type;
        int n;

        // List entries are subset positions. Each is translated to its source observation, and
        // positions outside the subset become -1. For example, with subsetList {4, 9, 12}, the
        // list {0, 2, 5} becomes {4, 12, -1}.
        if (subsetted && subsetList != null) {
            type = Extract.getSourceType(list);

            if ((n = Extract.getNumberItems(list, type)) <= 0) {
                return;
            }
            if ((obsList = new int[n]) == null) {
                return;
            }

            for (int i = 0; i < n; i++) {
                int obs = Extract.getInteger(list, i, type);
                obsList[i] = (obs >= 0 && obs < subsetList.length) ? subsetList[obs] : -1;
            }

            sourceFilter.setSelected(obsList, selected, operator);

            return;
        }
        sourceFilter.setSelected(list, selected, operator);

        return;
    }//setSelected

    /**
     * Unselects all selected observations.
     */
    public void
            unselectAll() {
        if (sourceFilter == null) {
            return;
        }
        // With a subset, only the observations in it are unselected, so selections in the source
        // outside the subset remain.
        if (subsetted && subsetList != null) {
            sourceFilter.setSelected(subsetList, false);
        } else {
            sourceFilter.unselectAll();
        }
        return;
    }//unselectAll

    /**
     * Determines if the specified observation is graphed.
     *
     * @param iobs - Observation number
     */
    public boolean
            isGraphed(long iobs) {
        if (sourceFilter == null) {
            return false;
        }
        iobs = getRealObsIndex(iobs);

        return sourceFilter.isGraphed(iobs);
    }//isGraphed

    /**
     * Sets whether all observations are marked as graphed
     *
     * @param graph Whether to mark all as graphed
     */
    public void
            setAllGraphed(boolean graph) {
        if (sourceFilter == null) {
            return;
        }
        // Applies to every observation in the source, not just those in the subset.
        sourceFilter.setAllGraphed(graph);
        return;
    }//setAllGraphed

    /**
     * Marks or unmarks a single observation as graphed.
     *
     * @param iobs    - Observation number
     * @param graphed - true to mark the observation as graphed
     */
    public void
            setGraphed(long iobs, boolean graphed) {
        if (sourceFilter == null) {
            return;
        }
        iobs = getRealObsIndex(iobs);

        sourceFilter.setGraphed(iobs, graphed);
    }//setGraphed

    /**
     * Marks or unmarks a list of observations as graphed, given as
     * indices into this subset.
     *
     * @param list     - Observation numbers
     * @param graphed  - true to mark as graphed
     * @param operator - Operator passed on to the source
     */
    public void
            setGraphed(Object list, boolean graphed, IOBSInterface operator) {
        if (sourceFilter == null) {
            return;
        }
        int obsList[];
        int type;
        int n;

        // Same translation as setSelected: positions outside the subset are passed on as -1.
        if (subsetted && subsetList != null) {
            type = Extract.getSourceType(list);

            if ((n = Extract.getNumberItems(list, type)) <= 0) {
                return;
            }
            if ((obsList = new int[n]) == null) {
                return;
            }

            for (int i = 0; i < n; i++) {
                int obs = Extract.getInteger(list, i, type);
                obsList[i] = (obs >= 0 && obs < subsetList.length) ? subsetList[obs] : -1;
            }

            sourceFilter.setGraphed(obsList, graphed, operator);

            return;
        }
        sourceFilter.setGraphed(list, graphed, operator);

        return;
    }//setGraphed

    /**
     * Marks or unmarks a list of observations as graphed.
     *
     * @param list    - Observation numbers
     * @param graphed - true to mark as graphed
     */
    public void
            setGraphed(Object list, boolean graphed) {
        this.setGraphed(list, graphed, null);
    }//setGraphed

    /**
     * Retrieves the current color for the specified
     * observation.
     *
     * @param iobs - Observation number
     * @return Current color or null if <i>setObservationColor</i> has not
     * been called for this observation
     */
    public Color
            getObservationColor(long iobs) {
        if (sourceFilter == null) {
            return null;
        }
        iobs = getRealObsIndex(iobs);

        return sourceFilter.getObservationColor(iobs);
    }//getObservationColor

    public boolean
            setObservationColor(long iobs, Color c) {
        if (sourceFilter == null) {
            return false;
        }
        iobs = getRealObsIndex(iobs);

        return sourceFilter.setObservationColor(iobs, c);
    }//setObservationColor

    /**
     * Sets the color for the supplied observations.
     *
     * @param list     Observation numbers
     * @param c        Color to use
     * @param operator Operator passed on to the source
     */
    public void
            setObservationColor(Object list, Color c, IOBSInterface operator) {
        if (sourceFilter == null) {
            return;
        }
        int ilist[];

        // Positions are translated in place in the array returned by Extract.getIntegers and then
        // passed to the source.
        if ((ilist = Extract.getIntegers(list, null)) == null) {
            return;
        }

        for (int i = 0; i < ilist.length; i++) {
            ilist[i] = (int) getRealObsIndex(ilist[i]);
        }

        sourceFilter.setObservationColor(ilist, c, operator);

        return;
    }//setObservationColor

    public void
            setObservationColor(Object list, Color c) {
        this.setObservationColor(list, c, null);
    }//setObservationColor

    /**
     * Adds a listener for changes in this data.
     *
     * @param listener - Listener to add (must be a
     *                 <code>DataFilterListenerInterface</code>)
     * @return true if the listener was added, false if it was null, of the
     * wrong type or already registered.
     */
    public boolean
            addDataFilterListener(Object listener) {
        if (listeners == null || listener == null
                || !(listener instanceof DataFilterListenerInterface)) {
            return false;
        }
        // A listener is registered at most once.
        if (listeners.contains(listener)) {
            return false;
        }

        listeners.addElement(listener);

        return true;
    }//addDataFilterListener

    /**
     * Removes the specified listener from this data.
     *
     * @param listener - Listener to remove
     * @return true if the listener was removed, false if it was null or not
     * registered.
     */
    public boolean
            removeDataFilterListener(Object listener) {
        int idx = -1;

        if (listener == null || listeners == null) {
            return false;
        }

        if ((idx = listeners.indexOf(listener)) < 0) {
            return false;
        }

        listeners.removeElementAt(idx);

        return true;
    }//removeDataFilterListener

    /**
     * Sends a <code>DvrDataFilterEvent</code> object to all listeners
     * for this object.
     *
     * @param event
     */
    public void
            sendEvent(Object event) {
        if (event == null || !(event instanceof DvrDataFilterEvent)) {
            return;
        }
        throwEvent((DvrDataFilterEvent) event);

        return;
    }//sendEvent

    /**
     * Retrieves the current subsetting list (if used).
     */
    public Object
            getSubsetList() {
        return subsetList;
    }//getSubsetList

    /**
     * Sets the list of observations included in this subset, using
     * a supported list object.
     *
     * @param list         Observation numbers to keep (use <code>null</code> to
     *                     clear all current
     *                     settings)
     * @return <code>false</code> if the operation fails, <code>true</code> otherwise
     */
    public boolean
            setSubsetList(Object list) {

        int type = -1;
        int n = -1;

        // Clearing returns the filter to the full source and tells listeners that every variable
        // and observation may have changed.
        if (list == null) {
            subsetted = false;
            subsetList = null;

            throwEvent(3, 0, getNumberVariables(), 0, (getNumberObservations(-1) - 1), null, null, false);

            return true;
        }
        // An unsupported list type is refused before any state changes.
        if ((type = Extract.getSourceType(list)) <= 0) {
            return false;
        }

        // An empty list still marks the filter as subsetted, so it then shows no observations
        // rather than the whole source.
        subsetted = true;

        if ((n = Extract.getNumberItems(list, type)) <= 0) {
            subsetList = new int[0];
        } else {
            subsetList = new int[n];
        }

        for (int i = 0; i < n; i++) {
            subsetList[i] = Extract.getInteger(list, i, type);
        }

        // Sorted so that Search.binarylookup in dataFilterChanged can locate source observations
        // in the list. Subset positions follow the sorted order, not the order given, and
        // duplicates are kept.
        Sort.heapsort(subsetList, -1);

        // Fired after the new list is stored, so the range reflects the new observation count.
        throwEvent(3, 0, getNumberVariables(), 0, (getNumberObservations(-1) - 1), null, null, false);

        return true;
    }//setSubsetList

    /**
     * Returns the observation number in the source data
     * of the supplied index in this subset.
     *
     * @param index The index of the observation in this subset.
     * @return The actual observation number of the supplied index.  A value of
     * -1 signifies an error has occurred
     * either due to an undefined subset list or an invalid index.
     */
    public int
            getObservationNumber(int index) {
        // Without a subset, the index is returned as given, with no range check.
        if (!subsetted) {
            return index;
        }
        if (subsetList == null) {
            return -1;
        }

        return ((index >= 0 && index < subsetList.length) ? subsetList[index] : -1);
    }//getObservationNumber

    public boolean
            applyWhereClause(String clause, boolean clearPrevious) {
        DvrWhereFilter where = null;
        Object prevList = null;
        Object newList = null;
        Object baseList = null;

        // Captured before the subset is cleared so it can serve as the base list or be restored on
        // failure.
        prevList = subsetList;

        // A null clause clears both the subset and every stored clause.
        if (clause == null) {
            setSubsetList(null);
            whereClauses.removeAllElements();

            return true;
        }

        if ((where = new DvrWhereFilter(this)) == null) {
            return false;
        }

        // The subset is cleared before evaluation because the WHERE filter reads through this
        // object. The indices it sees must be source observations, not subset positions.
        setSubsetList(null);

        if (clearPrevious) {
            baseList = null;
        } else {
            // Using the previous list as the base makes the new clause narrow the current subset.
            baseList = prevList;
        }

        if ((newList = where.applyWhereFilter(clause, baseList)) == null) {
            // On failure the earlier subset is restored and the stored clauses are left as they
            // were. Listeners get one event for the clear and one for the restore.
            setSubsetList(prevList);
            return false;
        }

        if (clearPrevious) {
            whereClauses.removeAllElements();
        }

        // Clauses are recorded only after a successful evaluation, and getWhereClause combines
        // them.
        whereClauses.addElement(clause);

        setSubsetList(newList);

        return true;
    }//applyWhereClause

    public String
            getWhereClause() {
        // Clauses are parenthesised and joined with " & ": "a > 1" and "b < 2" give "(a > 1) & (b
        // < 2)". With no clauses the result is empty.
        String rc = "";

        for (int i = 0; i < whereClauses.size(); i++) {
            rc += "(" + whereClauses.elementAt(i).toString() + ")";
            if (i < whereClauses.size() - 1) {
                rc += " & ";
            }
        }

        return rc;
    }//getWhereClause

    /**
     * No selection iterator is provided, so callers always get null.
     */
    public SelectionIterator
            getSelections() {
        return null;
    }

    @Override
    public void
            dataFilterChanged(DvrDataFilterEvent e) {
        int matchCount = 0;
        int newCount = 0;
        int obsNum = 0;
        int fidx = -1;

        // On a subsetted filter, a data change (types 1, 3 and 5) re-applies the stored where
        // clauses to the whole source, and type 2 events are remapped. Every other event is
        // forwarded as received, with its source field still naming the original sender.
        if (subsetted && subsetList != null) {
            switch (e.type) {
                case 1:
                case 3:
                case 5:
                    if (subsetted && whereClauses != null &&
                            (matchCount = whereClauses.size()) > 0) {
                        Object[] clauses = whereClauses.toArray();
                        for (int i = 0; i < matchCount; i++) {
                            applyWhereClause(
                                    (String) clauses[i],
                                    ((i == 0) ? true : false));
                        }
                        return;
                    }
                    break;

                case 2:
                    // Events without a list or count are forwarded unchanged.
                    if (e.oldValue == null || e.newValue == null) {
                        throwEvent(e);
                        return;
                    }
                    // An event whose count is not a Number is dropped.
                    if (!(e.newValue instanceof Number)) {
                        return;
                    }
                    newCount = ((Number) e.newValue).intValue();
                    int type = Extract.getSourceType(e.oldValue);

                    if (indicies == null || indicies.length < newCount) {
                        indicies = new int[newCount];
                    }

                    // map source observation numbers to indices in this subset
                    for (int i = 0; i < newCount; i++) {
                        // Source observations not in the subset are skipped. For example, with
                        // subsetList {4, 9, 12} and an event list {9, 5, 12} with count 3,
                        // indicies starts {1, 2} and matchCount is 2.
                        if ((obsNum = Extract.getInteger(e.oldValue, i, type)) >= 0 &&
                                (fidx = Search.binarylookup(obsNum, subsetList, -1)) >= 0) {
                            indicies[matchCount] = fidx;
                            ++matchCount;
                        }
                    }

                    // No event is sent when none of the changed observations lies in the subset.
                    if (matchCount == 0) {
                        return;
                    }

                    // A copy is sent so the incoming event is not altered. Its oldValue then holds
                    // subset positions and its newValue their count.
                    evt = new DvrDataFilterEvent(e);
                    evt.oldValue = indicies;
                    evt.newValue = new Integer(matchCount);
                    throwEvent(evt);

                    return;
            }
        }
        throwEvent(e);

        return;
    }//dataFilterChanged

    @Override
    public Object
            getAdapter(Class type) {
        return null;
    }

    /**
     * Of the SortContext variants, the formatted and numeric value getters pass the observation
     * and the sort to the source. The other getters return null, 0.0 or false and the setters do
     * nothing, whatever the arguments.
     */
    @Override
    public String
            getFormattedValue(Object variableId, long iobs, SortContext sort, Object format) {
        if (sourceFilter == null) {
            return null;
        }
        return sourceFilter.getFormattedValue(variableId, getRealObsIndex(iobs), sort, format);
    }

    @Override
    public double
            getNumericValue(int idx, long iobs, SortContext sort) {
        if (sourceFilter == null) {
            return Double.NaN;
        }
        return sourceFilter.getNumericValue(idx, getRealObsIndex(iobs), sort);
    }

    @Override
    public double
            getNumericValue(Object variableId, long iobs, SortContext sort) {
        if (sourceFilter == null) {
            return Double.NaN;
        }
        return sourceFilter.getNumericValue(variableId, getRealObsIndex(iobs), sort);
    }

    @Override
    public Color
            getObservationColor(long iobs, SortContext sort) {
        return null;
    }

    @Override
    public int
            getRowValues(long iobs, Object[] outValues, SortContext sort) {
        return 0;
    }

    @Override
    public Object[]
            getRowValues(long iobs, SortContext sort) {
        return null;
    }

    @Override
    public Object
            getValue(int idx, long iobs, SortContext sort) {
        return null;
    }

    @Override
    public Object
            getValue(Object variableId, long iobs, SortContext sort) {
        return null;
    }

    @Override
    public boolean
            isGraphed(long iobs, SortContext sort) {
        return false;
    }

    /**
     * Not supported; always returns false.
     */
    @Override
    public boolean
            isIndexInCurrentSubset(int index) {
        return false;
    }//isIndexInCurrentSubset

    @Override
    public boolean
            isSelected(long iobs, SortContext sort) {
        return false;
    }

    @Override
    public void
            setGraphed(long iobs, SortContext sort, boolean graphed) {
    }

    @Override
    public void
            setGraphed(Object list, SortContext sort, boolean graphed,
                       IOBSInterface operator) {
    }

    @Override
    public void
            setGraphed(Object list, SortContext sort, boolean graphed) {
    }

    @Override
    public boolean
            setObservationColor(long iobs, SortContext sort, Color c) {
        return false;
    }

    @Override
    public void
            setObservationColor(Object list, SortContext sort, Color c,
                                IOBSInterface operator) {
    }

    @Override
    public void
            setObservationColor(Object list, SortContext sort, Color c) {
    }

    @Override
    public void
            setSelected(long iobs, SortContext sort, boolean selected) {
    }

    @Override
    public void
            setSelected(Object list, SortContext sort, boolean selected,
                        IOBSInterface operator) {

    }

    @Override
    public void
            setSelected(Object list, SortContext sort, boolean selected) {

    }

    /**
     * Bounding-box selection has no effect on this filter.
     */
    @Override
    public void
            setSelected(String[] variables, DataRange[] boundingBox,
                        boolean selected, boolean useFormat) {

    }//setSelected

    @Override
    public void
            setSelected(String[] variables, DataRange[] boundingBox,
                        boolean selected) {

    }//setSelected

    /**
     * Sets observations which are in the bounding box to the specified
     * graphed state. Not supported by this filter.
     *
     * @param variables   The variables to use in the bounding box
     * @param boundingBox The bounding box (ranges of high/low values).
     * @param graphed     The value to set
     * @param useFormat   Whether the formatted or raw data should be used
     *                    to test whether the observation is within the
     *                    bounding range.
     */
    @Override
    public void
            setGraphed(String[] variables, DataRange[] boundingBox,
                       boolean graphed, boolean useFormat) {
    }//setGraphed

    @Override
    public void
            setGraphed(String[] variables, DataRange[] ranges, boolean[] graphed,
                       boolean[] useFormat, boolean extendCurrentGraphedState, boolean setOrClearAll) {
    }

    /**
     * Determines whether or not selections are local
     */
    @Override
    public boolean
            areSelectionsLocal() {
        return false;
    }//areSelectionsLocal

    /**
     * Sets local or global selections. This method has no effect is the object
     * does not support both local and global selections.
     *
     * @param local True to use local selections, false to use global selections
     */
    @Override
    public void
            setSelectionsLocal(boolean local) {
    }//setSelectionsLocal

    /**
     * Determines whether or not graphing is local
     */
    @Override
    public boolean
            isGraphedLocal() {
        return false;
    }//isGraphedLocal

    /**
     * Sets local or global graphing. This method has no effect is the object
     * does not support both local and global graph status.
     *
     * @param local True to use local status, false to use global status
     */
    @Override
    public void
            setGraphedLocal(boolean local) {
    }//setGraphedLocal

}//FilterFilter
