package com.ralnoro.graphics.data;

import com.ralnoro.graphics.silk.data.SelectionIterator;
import com.ralnoro.graphics.silk.event.DataFilterListenerInterface;
import com.ralnoro.graphics.silk.event.DvrDataFilterEvent;
import com.ralnoro.graphics.silk.interfaces.DataFilterReadInterface;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** Class that provides two-way communication between a list selection and
 *  a data filter selection.
 */
public class SelectionModelAdapter implements DataFilterListenerInterface,
        ListSelectionListener
{
    /** DataFilterReadInterface that this adapter is attached to.
     */
    protected DataFilterReadInterface filter;

    /** javax.swing.ListSelectionModel that this adapter is serving.
     */
    protected ListSelectionModel model;

    /** Iterator over the data filter's selections.
     */
    protected SelectionIterator filterSelections;

    /** Flag indicating whether we should ignore selections that come up
     *  from the model/filter.
     */
    protected boolean ignoreSelections;

    /** Default constructor */
    public SelectionModelAdapter() {
        this(null, null);
    }

    /** Standard constructor */
    public SelectionModelAdapter( DataFilterReadInterface filterIn, ListSelectionModel modelIn ) {
        // Fields are cleared first, so setFilter and setModel find no prior filter or model to
        // detach from.
        filter = null;
        model = null;
        filterSelections = null;
        ignoreSelections = false;
        setFilter( filterIn );
        setModel( modelIn );
    }

    /** Sets the <code>DataFilterReadInterface</code> that this model adapter is attached to.
     */
    public void setFilter( DataFilterReadInterface filterIn ) {
        // First, check for pointer equality
        if (filterIn == filter) {
            // Setting the same filter again, including null over null, returns without resyncing
            // the model.
            return;
        }
        // If we had a previous filter, remove any listeners
        if (filter != null) {
            filter.removeDataFilterListener(this);
        }
        // Remember new filter
        filter = filterIn;
        if (filter != null) {
            filter.addDataFilterListener(this);    // attach a listener
        }
        // Fix iterator
        if ( filter == null ) {
            filterSelections = null;
        }
        else {
            // The iterator is taken once here and rewound on each resync rather than fetched
            // again.
            filterSelections = filter.getSelections();    // grab current selections
        }
        // force model to be synchronized with current filter settings
        setInitialSelections();
    }

    /** Gets the <code>DataFilterReadInterface</code> that this model adapter is attached to.
     */
    public DataFilterReadInterface getFilter() {
        return filter;
    }

    /** Sets the <code>javax.swing.ListSelectionModel</code> that this adapter is working on.
     */
    public void setModel( ListSelectionModel modelIn ) {
        // Check for pointer equality
        if (modelIn == model) {
            return;
        }
        if (model != null) {
            model.removeListSelectionListener(this);
        }
        model = modelIn;
        if (model != null) {
            model.addListSelectionListener(this);
        }
        // synchronize the model with the filter
        setInitialSelections();
    }

    /** Gets the <code>javax.swing.ListSelectionModel</code> that this adapter is working on.
     */
    public ListSelectionModel getModel() {
        return model;
    }

    /** Clears listeners off of the filter and model.
     */
    public void removeListeners() {
        if (filter != null) {
            filter.removeDataFilterListener(this);
            filter = null;
        }
        if (model != null) {
            model.removeListSelectionListener(this);
            model = null;
        }
    }

    /** Converts from filter observation indices to model indices.
     *  <p>
     *  In derived classes that deal with e.g. sorted data,
     *  you may want to override getModelSelectionIndex() and getFilterSelectionIndex().
     */
    protected int getModelSelectionIndex( int filterIndex ) {
        return filterIndex;
    }

    /** Converts from model indices to filter observation indices.
     *  <p>
     *  In derived classes that deal with e.g. sorted data,
     *  you may want to override getModelSelectionIndex() and getFilterSelectionIndex().
     */
    protected int getFilterSelectionIndex( int modelIndex ) {
        return modelIndex;
    }

    /** Force the model data to be synchronized with the filter data.
     */
    protected void setInitialSelections() {
        // Nothing happens until both ends are set, so the sync runs in whichever of setFilter or
        // setModel completes the pair.
        if ( filter != null && model != null ) {
            doModelSelection( null );    // update all selections
        }
    }

    /** Respond to a data filter change event by updating our list model.
     */
    protected void doModelSelection( DvrDataFilterEvent evt ) {
        // test whether this is a substream event (e.g. dragging)
        if ( evt != null && evt.isAdjusting ) {
            // Intermediate events during a drag are skipped; the model syncs on the final one.
            return;
        }
        // Ignore any list selections that occur now...
        ignoreSelections = true;
        // Rewind the iterator over current filter selections
        if ( filterSelections != null ) {
            // ignoreSelections is already set, so the model changes below do not echo back to the
            // filter through valueChanged.
            filterSelections.reset();
        }
        // Multiple-interval mode is forced so that non-contiguous filter selections can all be
        // shown.
        model.setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );
        // Adjusting mode batches the clear and all additions. Listeners see one final change after
        // setValueIsAdjusting(false).
        model.setValueIsAdjusting( true );
        model.clearSelection();
        int currentSelection;
        while ( filterSelections != null && filterSelections.hasMoreSelections() ) {
            // Filter indices are converted through getModelSelectionIndex, which subclasses
            // override for sorted models.
            currentSelection = getModelSelectionIndex(filterSelections.nextSelectedIndex());
            model.addSelectionInterval(currentSelection, currentSelection);
        }
        // officially finish the selection batch
        model.setValueIsAdjusting( false );
        // Stop ignoring list selections
        ignoreSelections = false;
    }

    /** Respond to a selection change by updating the data filter.
     */
    protected void doFilterSelection( ListSelectionEvent evt ) {
        // If value is "adjusting", then the user is in the middle of making a selection
        if ( evt != null && evt.getValueIsAdjusting() ) {
            return;
        }
        // Set before unselectAll, so the filter's own selection events do not rebuild the model
        // while it is being read.
        ignoreSelections = true;
        // Clear current selections from filter
        filter.unselectAll();
        // An empty selection leaves the filter with nothing selected. The flag is reset before
        // returning.
        if ( model.isSelectionEmpty() ) {
            // nothing to do
            ignoreSelections = false;
            return;
        }
        int minIndex = model.getMinSelectionIndex();
        int maxIndex = model.getMaxSelectionIndex();
        // A single index uses the scalar setSelected. Otherwise every index from min to max is
        // tested and the selected ones are sent as a Vector of Integers. For example, a model
        // selection of {2, 5} scans 2 to 5 and sends [2, 5] after mapping.
        if ( minIndex == maxIndex ) {
            filter.setSelected( getFilterSelectionIndex(minIndex), true );
        }
        else {
            Vector selectList = new Vector();
            for (int i=minIndex; i<=maxIndex; i++) {
                if ( model.isSelectedIndex(i) )
                    selectList.add(new Integer(getFilterSelectionIndex(i)));
            }
            filter.setSelected( selectList, true );
        }
        ignoreSelections = false;
    }

    /*----  Implementing the DataFilterListener interface  ----*/

    public void dataFilterChanged( DvrDataFilterEvent evt ) {
        // Only events from the attached filter are handled, and none while this adapter is itself
        // changing selections.
        if ( !ignoreSelections && model != null && filter != null && evt.source == filter ) {
            switch (evt.type) {
            // Type 2 is treated as a filter selection change.
            case 2:
                // The filter selection has changed, so update the model
                doModelSelection(evt);
                // Fired with null old and new values, so PropertyChangeSupport always delivers it.
                propertyListeners.firePropertyChange( DATA_MODEL_SELECTION, null, null );
                break;
            }
        }
    }

    /*----  Implementing the ListSelectionListener interface  ----*/

    /** Respond to list selections by updating the filter.
     */
    public void valueChanged( ListSelectionEvent evt ) {
        // Only events from the attached model are passed on.
        if ( !ignoreSelections && filter != null &&
                model != null && evt.getSource() == model ) {
            doFilterSelection(evt);
        }
    }

    /*----  Add property change listener support  ----*/

    private PropertyChangeSupport propertyListeners = new PropertyChangeSupport(this);

    public void addPropertyChangeListener(PropertyChangeListener l) {
        propertyListeners.addPropertyChangeListener(l);
    }
    public void removePropertyChangeListener(PropertyChangeListener l) {
        propertyListeners.removePropertyChangeListener(l);
    }

    // Property event-change strings
    static public final String DATA_MODEL_SELECTION = "DATA_MODEL_SELECTION";

    /*----  End property change listener support  ----*/

    /** Detaches this adapter from its model and filter.
     */
    public void dispose() {
        if (model != null) {
            model.removeListSelectionListener(this);
        }
        model = null;
        if (filter != null) {
            filter.removeDataFilterListener(this);
        }
        filter = null;
    }
}
