package com.ralnoro.graphics.silk.data;

import com.ralnoro.graphics.data.AbstractDataFilter;
import com.ralnoro.graphics.data.CustomModelManagerInterface;
import com.ralnoro.graphics.data.IOBSInterface;
import com.ralnoro.graphics.data.UniqueValueInterface;
import com.ralnoro.graphics.silk.event.DataFilterListenerInterface;
import com.ralnoro.graphics.silk.interfaces.DataFilterInfoInterface;
import com.ralnoro.graphics.silk.interfaces.DataFilterUpdateInterface;
import com.ralnoro.graphics.silk.util.FilterFactory;
import com.ralnoro.graphics.util.Extract;
import com.ralnoro.graphics.util.RangeInfoModel;
import com.ralnoro.graphics.util.Search;
import com.ralnoro.sg.datamodel.DataModel;
import com.ralnoro.sg.datamodel.DataModelEvent;
import com.ralnoro.sg.datamodel.DataModelListener;
import com.ralnoro.sg.datamodel.DataPropertyModel;
import com.ralnoro.sg.datamodel.ObsDataEvent;
import com.ralnoro.sg.datamodel.ObsPropertyEvent;
import com.ralnoro.sg.datamodel.ObsPropertyListener;
import com.ralnoro.sg.datamodel.ObsPropertyModel;
import com.ralnoro.sg.datamodel.ValueDataEvent;
import com.ralnoro.sg.datamodel.VarDataEvent;
import com.ralnoro.sg.datamodel.impl.SgObsBooleanProp;
import com.ralnoro.sg.datamodel.impl.SgObsIntegerProp;
import com.ralnoro.text.SASFormat;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Vector;

import javax.swing.Timer;

/**
 * <p> SGDataFilter class provides data access to SG data models.</p>
 * @see DataFilterUpdateInterface
 * @see DataFilterInfoInterface
 * @see DataModelListener
 * @see CustomModelManagerInterface
 * @see UniqueValueInterface
 */
public class SGDataFilter extends AbstractDataFilter implements DataFilterUpdateInterface, DataFilterInfoInterface, DataModelListener, CustomModelManagerInterface, UniqueValueInterface {

	// hold flag to turn on and off event throwing
	protected boolean holdEvents = false;

	// flags to tell if we can use the shortcut selection methods in SgObsProp
	protected boolean shortCutSelection = false;
	protected boolean shortCutGraph = false;
	protected boolean shortCutColor = false;

	// the data model pointers
	protected DataModel model;

	// listeners for the selection, graphed and color property models
	protected SelectionListener selections;
	protected SelectionListener graphs;
	protected SelectionListener colors;

	protected ObsPropertyModel selectionModel = null;
	protected ObsPropertyModel graphedModel = null;
	protected ObsPropertyModel colorModel = null;


    /**
     * Class to receive selection PropertyModel events!
     */
    class SelectionListener implements ObsPropertyListener {

        // the types of property we are listening for.
        public static final int SELECTION = 0;
        public static final int GRAPHED = 1;
        public static final int COLOR = 2;

        // the property type we are listening for.
        protected int propType;

        /**
         * Constucts a selection listener for the given property type.
         * @param type property type to listen for
         */
        public SelectionListener(int type) {
            super();
            propType = type;
        }


        /**
           obsPropertyChanged() is invoked when observation properties
           are changed
           @param event event associated with the properties that changed
           */
        public void obsPropertyChanged(ObsPropertyEvent event) {
            int n = getNumberVariables();
            int[] obsIndicies = event.getObsIndices();

            // for change selections to report observations relative to the sub-selection list
            int[] outList = obsIndicies;

            // what event to throw
            int type = -1;
            // Each property type maps to its own filter event code: selection throws 2, graphed
            // throws 8 and color throws 9. Any other propType returns without touching the local
            // models or throwing anything.
            switch (propType) {
                case SelectionListener.SELECTION:
                    type = 2;
                    break;
                case SelectionListener.GRAPHED:
                    type = 8;
                    break;
                case SelectionListener.COLOR:
                    type = 9;
                    break;
                default:
                    return;
            }

            // check to see if the range indications need to be regenerated
            if ((type == 8)
                    && (rangeInfoModel != null)) {
                // Graphed changes alter which observations take part in the range statistics, so
                // the cached ranges are dropped before the event goes out.
                rangeInfoModel.invalidate();
            }

            // find how many elements in the associated list
            int nn = 0;
            // A null index list stands for the whole model, so the count becomes the filter's full
            // observation count instead of an array length.
            if (obsIndicies == null) {
                nn = getNumberObservations(null);
            } else {
                nn = obsIndicies.length;
            }

            //if the data set is cropped or sampled, then we need to map
            //the index to the modified data set - otherwise, pass the
            //indicies on.
            if ((obsIndicies == null) || (subsetted == false)) {
                // complete model

            } else {
                // check to see if we are cropped or sampled, ignore events
                if (subsetList == null) {
                    // A subsetted filter that has no subset list exposes zero observations (see
                    // getNumberObservations), so there is nothing to remap and the event is
                    // dropped.
                    return;
                }

                // With a crop or sample active, any property change invalidates the range cache,
                // not just graphed changes.
                if (rangeInfoModel != null) {
                    rangeInfoModel.invalidate();
                }

                // regenerate a remapped index list:
                if ((remappedObsIndicies == null) || (remappedObsIndicies.length < nn)) {
                    // The buffer only grows and is reused between events. Entries past the current
                    // count can be stale, which is why the count nn is sent along with the list.
                    remappedObsIndicies = new int[nn];
                    if (remappedObsIndicies == null) {
                        // couldn't allocate memory
                        return;
                    }
                }

                //now we need to rebuild the list relative to the subset
                int iobs = 0;
                int count = 0;

                // Model indices are turned into positions within subsetList by binary lookup,
                // which relies on subsetList being sorted ascending. Indices outside the subset
                // are dropped. Example: subsetList {2, 5, 9} and event indices {5, 6, 9} give {1,
                // 2}, with nn = 2.
                for (int i = 0; i < nn; i++) {
                    if ((iobs = Search.binarylookup(obsIndicies[i], subsetList, -1)) >= 0) {
                        // obsIndicies[i] is a member of the sampled list
                        remappedObsIndicies[count] = iobs;
                        count++;
                    }
                }

                // prepare to send it to any interested listeners
                nn = count;
                // From here on, outList and nn describe subset-relative positions rather than
                // model indices.
                outList = remappedObsIndicies;
            }

            // mirror the selections in a local boolean property model
            // for optimization purposes
            if (localSelections == false) {
                // A null list means the whole model changed. The local copy is cleared in one call
                // rather than re-read one observation at a time.
                if (outList == null) {
                    localSelectionModel.clear();
                } else {
                    for (int i = 0; i < nn; i++) {
                        // localSelectionModel is indexed by full-model observation, the same
                        // mapping setSelected uses. Subset positions are therefore mapped back
                        // through subsetList before the bit is set or cleared.
                        int obs = (subsetList == null) ? outList[i] : subsetList[outList[i]];
                        if (isSelected(outList[i])) {
                            localSelectionModel.set(obs);
                        } else {
                            localSelectionModel.clear(obs);
                        }
                    }
                }
            }

            // now give a final event to the interested listeners
            if (((type == 2) && (localSelections == true))
                    || ((type == 8) && (localGraphed == true))) {
				// do nothing - already done in setSelected / setGraphed and the local property
				// model
            } else {
                // The event covers every variable (0 to n - 1) and passes the index list with its
                // valid length. Only the first nn entries of outList are meaningful.
                throwEvent(type, 0, n - 1, -1, -1, outList, new Integer(nn), false);

            }
        }
    }


    /**
     * Mirrors the data model's selection property as a custom
     * property model.
     */
    class SILKBooleanObsPropertyModel extends SgObsBooleanProp implements ObsPropertyListener {
        private SgObsBooleanProp selectionModel = null;

        /**
         * The mirror is built from the data model's "Obs Selection" property, which must be an
         * SgObsBooleanProp or the cast fails.
         */
        public SILKBooleanObsPropertyModel(com.ralnoro.sg.datamodel.DataModel model) {
            // the bit set is accessed through getBitSet()
            super(model, false);

            selectionModel = (SgObsBooleanProp)model.getObsPropertyModel("Obs Selection");

            // The current selection is copied before the listener is added. Later changes then
            // arrive as deltas on top of a state that already matches.
            for (int i = 0; i < m_numObs; i++) {
                if (selectionModel.get(i)) {
                    this.set(i);
                }
            }

            // This listener stays registered until dispose() is called, so the source selection
            // model keeps a reference to this mirror until then.
            selectionModel.addObsPropertyListener(this);
        }

        public BitSet getBitSet() {
            return m_bits;
        }

        // mirror the selections to keep them consistant
        public void obsPropertyChanged(ObsPropertyEvent event) {
            // A whole-model event clears the mirror instead of re-reading every observation.
            if (event.getObsIndices() == null) {
                // complete model
                this.clearAll();

                return;
            }

            int[] list = event.getObsIndices();

            for (int i = 0; i < event.getNumObs(); i++) {
                if (selectionModel.get(list[i])) {
                    this.set(list[i]);
                } else {
                    this.clear(list[i]);
                }
            }
        }

        /**
         * Detaching the listener lets the source selection model stop notifying this mirror. The
         * field is nulled even if it was already null.
         */
        public void dispose() {
            if (selectionModel != null) {
                selectionModel.removeObsPropertyListener(this);
            }
            selectionModel = null;
        }
    }

    /**
     * unique value custom model class
     */
    class UniqueValuePropertyModel implements DataPropertyModel, com.ralnoro.sg.datamodel.DataModelListener {
        /**
         * These are per-variable caches. variables holds the raw unique-value map, or the
         * "OVERFLOW" marker when there were too many values. formattedVariableValues maps raw to
         * formatted values, and formattedNonMissingVariableValues is that map without missing
         * values. All of them are filled lazily and dropped on model events.
         */
        DataModel model = null;
        Hashtable variables = new Hashtable();
        Hashtable formattedVariableValues = new Hashtable();
        Hashtable formattedNonMissingVariableValues = new Hashtable();
        SGDataFilter dataFilter = null;
        /**
         * numToMany is the largest maxSize for which values were returned. An overflowed entry is
         * rebuilt only when a caller asks for more than this.
         */
        private int numToMany = -1;
        private int maxValues = Integer.MAX_VALUE;

        public UniqueValuePropertyModel(DataModel model) {
            this.model = model;
            model.addDataModelListener(this);
        }

        public DataModel getDataModel() {
            return this.model;
        }

        public int getNumListeners() {
            return 0;
        }

        public Object[] getUniqueValues(Object variableId) {
            return getUniqueValues(variableId, maxValues);
        }

        public LinkedHashMap getFormattedValues(Object variableId) {
            if (variableId == null) return null;

            if (!formattedVariableValues.containsKey(variableId)) {
                // The formatted map is built under the variables lock. The raw map is filled first
                // if it is absent, because the formatted list is derived from it.
                synchronized (this.variables) {
                    // did this just get filled
                    if (!(variables.get(variableId) instanceof LinkedHashMap))
                        getUniqueValues(variableId);
                    if (!(variables.get(variableId) instanceof LinkedHashMap))
                        return null;

                    LinkedHashMap fvvl = dataFilter.buildFormattedVariableValueList(variableId, (LinkedHashMap)variables.get(variableId));
                    formattedVariableValues.put(variableId, fvvl);
                    updateNonMissingValues(variableId, fvvl);
                }
            }
            return (LinkedHashMap)formattedVariableValues.get(variableId);
        }

        /**
         * Values that the filter's isMissing reports as missing for this variable are left out.
         * isMissing also treats null values and unknown variables (index -1) as missing.
         */
        private void updateNonMissingValues(Object variableId, LinkedHashMap fvvl) {
            Object[] rawValues = fvvl.keySet().toArray();
            if (rawValues != null) {
                int varIndex = dataFilter.getVariableIdIndex(variableId);
                LinkedHashMap nonMissingValues = new LinkedHashMap();
                for (int i = 0; i < rawValues.length; i ++) {
                    if (!dataFilter.isMissing(varIndex, rawValues[i])) {
                        nonMissingValues.put(rawValues[i], fvvl.get(rawValues[i]));
                    }
                }
                formattedNonMissingVariableValues.put(variableId, nonMissingValues);
            }
        }

        public Object[] getUniqueValues(Object variableId, int maxSize) {
            return getUniqueValues(variableId, maxSize, false);
        }

        public Object[] getUniqueValues(Object variableId, int maxSize, boolean includeMissing) {
            if (variableId == null) return null;

            // Values are built through the private filter set by setFilter. A null result is
            // returned as is and is not cached, so the next call tries again.
            if (!variables.containsKey(variableId)) {
                // calls buildVariableValueList and then puts the result in the variables
                // hashtable
                Object uniqueValues = dataFilter.buildVariableValueList(variableId, maxSize);
                if (uniqueValues == null) {
                    return null;
                } else {
                    variables.put(variableId, uniqueValues);
                }
            }

            Object obj = variables.get(variableId);
            if ("OVERFLOW".equals(obj)) {
                // An overflowed entry is rebuilt only for a larger maxSize than any that has
                // succeeded. numToMany only advances on calls that get past this check. For
                // example, after a successful call at 100 an entry that overflows is rebuilt for a
                // request of 500, but a request of 50 gets null straight away.
                if (numToMany < maxSize) {
                    // try to fill it again with a new maxSize
                    variables.put(variableId, dataFilter.buildVariableValueList(variableId, maxSize));
                    obj = variables.get(variableId);
                }

                if ("OVERFLOW".equals(obj)) {
                    return null;
                }
            }

            // remember the largest max size tried so far
            numToMany = Math.max(numToMany, maxSize);

            LinkedHashMap values = (LinkedHashMap)obj;
            // By default missing values are excluded. Formatted values are returned, de-duplicated
            // in first-seen order, keeping only those that are keys of the raw map.
            if (!includeMissing) {
                if (!formattedNonMissingVariableValues.contains(variableId) && !formattedVariableValues.contains(variableId)) {
                    // at this point, we have verified that values has been populated in the variables hashtable
                    // so calling getFormattedValues will for certain update the formatted variables, and therefore
                    //  formattedNonMissingVariableValues.
                    //
                    getFormattedValues(variableId);
                }

                if (formattedNonMissingVariableValues.containsKey(variableId)) {
                    LinkedHashMap lhm = (LinkedHashMap)formattedNonMissingVariableValues.get(variableId);
                    Object[] fv = lhm.values().toArray();
                    if ((fv != null) && (fv.length > 0)) {
                        LinkedHashMap uv = new LinkedHashMap();
                        // Several raw values can share one formatted text, so uv keeps only the
                        // first occurrence of each.
                        for (int i = 0; i < fv.length; i ++) {
                            if (!uv.containsKey(fv[i]) && (values.containsKey(fv[i]))) {
                                uv.put(fv[i], fv[i]);
                            }
                        }
                        return uv.values().toArray();
                    } else {
                        return fv;
                    }
                }
            } else {
                // With includeMissing set, the raw values are returned in insertion order without
                // formatting.
                return values.values().toArray();
            }
            return values.values().toArray();
        }

        public void obsChanged(DataModelEvent event) {
            if (event instanceof ObsDataEvent) {
                ObsDataEvent oe = (ObsDataEvent)event;
                // Type 1 observation events keep the cache. The values that follow for that
                // observation arrive through valueChanged and are merged in as deltas.
                if (oe.getType() == 1) {
                    return;
                }
            }
            clearCachedInformation();
        }

        /**
         * clears all cached variable and variable formatting information
         */
        public void clearCachedInformation() {
            formattedVariableValues.clear();
            variables.clear();
        }

        public void varChanged(DataModelEvent event) {
            clearCachedInformation();
        }

        public void valueChanged(DataModelEvent event) {
            if (!(event instanceof ValueDataEvent)) {
                clearCachedInformation();
            } else {

                ValueDataEvent vde = (ValueDataEvent)event;
                // A change to an existing observation drops only that variable's cached lists.
                // They are rebuilt on the next request rather than patched.
                if (!dataFilter.isAddedObsEvent(vde.getObsIndex())) {
                    // a value changed update the unique value and formatted values containers
                    Object variable = dataFilter.getVariableId(vde.getVarIndex());
                    // its expensive to regenerate the whole list - so we are just going to drop this
                    // variable value list and reproduce it as needed.
                    if (variables.containsKey(variable)) {
                        variables.remove(variable);
                    }
                    if (formattedVariableValues.containsKey(variable)) {
                        formattedVariableValues.remove(variable);
                    }
                }
                else
                {
                    // this is the harder case because we have to figure out the deltas and
                    // apply them to the cached values
                    Object variable = dataFilter.getVariableId(vde.getVarIndex());
                    LinkedHashMap items = (LinkedHashMap)variables.get(variable);
                    LinkedHashMap fvvl = (LinkedHashMap)formattedVariableValues.get(variable);
                    if (items != null) {
                        // New observations are merged into the cached map in place. If the merge
                        // fails or overflows, the raw entry is removed so it is rebuilt on demand.
                        // Otherwise the non-missing map is refreshed from the updated formatted
                        // map.
                        Object obj = dataFilter.updateVariableValueList(variable, maxValues, items, vde.getObsIndex(), fvvl);
                        if ((obj == null) || "OVERFLOW".equals(obj)) {
                            variables.remove(variable);
                        } else {
                            updateNonMissingValues(variable, fvvl);

                        }
                    }
                }
            }
        }

        /**
         * The private filter created in SGDataFilter.setSource is detached from the model here,
         * along with this model's own data-model listener.
         */
        public void dispose() {
            if (dataFilter != null) {
                dataFilter.removeSource();
            }
            dataFilter = null;

            if (model != null) {
                model.removeDataModelListener(this);
            }
            model = null;

            if (variables != null) {
                variables.clear();
            }
            variables = null;


            if (formattedVariableValues != null) {
                formattedVariableValues.clear();
            }
            formattedVariableValues = null;
        }

        void setFilter(SGDataFilter df) {
			// not using maxValues
            this.dataFilter = df;
        }
    }

    // the local selection and graphed lists currently managed by the parent
	// object these should only contain observations in the current cropped
	// or sampled set - the variable selectionModel is the list with all observations -
    // even the those that should not be present do the to cropping or sampling.
    protected SILKBooleanObsPropertyModel mirrorSelectionModel = null;
    protected UniqueValuePropertyModel uniqueValueModel = null;

    // when the shortcut model is used, the select and deselect methods must
    // apply to the selectionModel only for those item that exist in the
    // cropped or sampled dataset, thus the list must be mapped to not include
    // these items
    protected int[] remappedObsIndicies;

	// property strings
    protected static final String obsSelectName = "Obs Selection";
    protected static final String obsGraphName = "Obs Graphed";
    protected static final String obsColorName = "Obs Color";
    protected static final String mirrorSelectName = "SILK Obs Selection";
    protected static final String uniqueValueModelName = "SILK Unique Value Model";

    // hashtable to map variables names to variable indicies
    protected Hashtable variableIndices = new Hashtable();

    // event batching modes
    public static final int BATCH_EVENTS_NONE = 0;
    public static final int BATCH_EVENTS_TIME_INTERVAL_AND_OBSERVATION_BOUNDARY = 2;

    /**
     * Variable lookup ignores case and uses a name-to-index table filled on first use after each
     * source change. If two names differ only in case, the later index wins.
     */
    protected int getVariableIdIndex(Object id) {
        if ((model == null) || (id == null)) {
            return -1;
        }


        // An empty table means it has not been built for the current model yet. A model with no
        // variables simply rebuilds an empty table on every call.
        if (variableIndices.size() == 0) {
            for (int i = 0; i < getNumberVariables(); i++) {
                variableIndices.put(getVariableId(i).toString().toUpperCase(), i);
            }
        }

        // Non-string ids are matched through toString(), so any object whose text equals a
        // variable name (ignoring case) resolves to that variable.
        String varId = id.toString().toUpperCase();
        if (!variableIndices.containsKey(varId)) {
            return -1;
		}

        return ((Number)variableIndices.get(varId)).intValue();
    }

    protected String getFormattedValueByIndex(int idx, Object value, Object format) {
        // check for nulls
        if (value == null) {
			return null;
		}
        // With no explicit format, the formatted text already cached by the shared unique value
        // model is used when it has one. Otherwise formatting falls through to the base
        // computation.
        if (format == null) {
            // try to see if we can find the format in the unique value cache
            if (uniqueValueModel == null) return null;
            LinkedHashMap fvvl = uniqueValueModel.getFormattedValues(this.getVariableId(idx));
            if (fvvl != null) {
                Object fv = fvvl.get(value);
                if (fv != null) {
                    return fv.toString();
                }
            }
        }

        return super.computeFormattedValueByIndex(idx, value, format);
    }

	// methods from datafilterupdateinterface
    /**
     * Returns the source of this data filter.  Can be midified
     * through the setSource methods.
     * @return An object representing the source of the data filter.
     * The value can be null.
     * @see #setSource(Object)
     */
    public Object getSource() {
        return model;
    }

    /**
     * Sets a new source model for this data filter.  If the source
     * is valid for the dataFilter (based off of type), then true
     * will be returned, else false.
     * @return A boolean indicating whether the new source was accepted.
     * @see #getSource()
     */
    public boolean setSource(Object source) {
        // The old models are captured before the fields are overwritten, so listeners can be moved
        // from them to the new ones further down.
        DataModel oldModel = model;
        ObsPropertyModel oldSelectionModel = selectionModel;
        ObsPropertyModel oldGraphedModel = graphedModel;
        ObsPropertyModel oldColorModel = colorModel;

        if ((source == null) ||
            !(source instanceof DataModel)) {
            return false;
        }

        model = (DataModel)source;
        // The shortcut flags let later calls use the typed SgObsBooleanProp / SgObsIntegerProp
        // methods instead of boxed getValue/setValue. A flag keeps its previous value when the new
        // model lacks that property.
        if ((selectionModel = model.getObsPropertyModel(obsSelectName)) != null) {
            if (selectionModel instanceof SgObsBooleanProp) {
                shortCutSelection = true;
            } else {
                shortCutSelection = false;
            }
        }

        // One unique value model is shared by every filter on the same data model through the
        // custom property registry. Only the first filter creates it.
        if (model.isCustomPropertyModelExist(uniqueValueModelName) == false) {
            uniqueValueModel = new UniqueValuePropertyModel(model);
            model.addCustomPropertyModel(uniqueValueModelName, uniqueValueModel);

            // the unique value model works through its own filter on the same source
            SGDataFilter uvmFilter = new SGDataFilter();
            // The model is registered before this nested filter is created. Its own setSource then
            // finds the existing entry and takes the else branch. In the other order it would
            // create another model and filter, recursively.
            uvmFilter.setSource(getSource());

            uniqueValueModel.setFilter(uvmFilter);
        } else {
            uniqueValueModel = (UniqueValuePropertyModel)model.getCustomPropertyModel(uniqueValueModelName);
        }

        // set up the range info model because we now have a data model
        if (rangeInfoModel != null) {
            rangeInfoModel.invalidate();
        }

        // The selection mirror is shared through the custom property registry in the same way, and
        // is created only if absent.
        if ((mirrorSelectionModel = (SILKBooleanObsPropertyModel)model.getCustomPropertyModel(mirrorSelectName)) == null) {
            // mirror the selections in a custom property model
            mirrorSelectionModel = new SILKBooleanObsPropertyModel(model);
            model.addCustomPropertyModel(mirrorSelectName, mirrorSelectionModel);
        }

        if ((graphedModel = model.getObsPropertyModel(obsGraphName)) != null) {
            if (graphedModel instanceof SgObsBooleanProp) {
                shortCutGraph = true;
            } else {
                shortCutGraph = false;
            }
        }

        // The name-to-index table belongs to the previous model, so it is emptied here and rebuilt
        // on first lookup.
        if (variableIndices != null) {
            variableIndices.clear();
        }

        // sync the local selection and graphed models
        for (int i = 0; i < getNumberObservations(-1); i++) {
            // The local selection and graphed copies are seeded from the new model so that local
            // modes start consistent with it.
            if (isSelected(i))
                localSelectionModel.set(i);
            else
                localSelectionModel.clear(i);

            if (isGraphed(i))
                localGraphedModel.set(i);
            else
                localGraphedModel.clear(i);
        }

        if ((colorModel = model.getObsPropertyModel(obsColorName)) != null) {
            if (colorModel instanceof SgObsIntegerProp) {
                shortCutColor = true;
            } else {
                shortCutColor = false;
            }
        }

        // if we are listening to this obsPropertyModel be sure to stop
        if (listeners.getListenerCount(DataFilterListenerInterface.class) > 0) {
            // Listeners are moved to the new models only when this filter has listeners. With
            // none, addDataFilterListener registers them later, when the first one arrives.
            if (oldModel != null) {
                oldModel.removeDataModelListener(this);
            }

            if (oldSelectionModel != null) {
                oldSelectionModel.removeObsPropertyListener(selections);
            }

            if (oldGraphedModel != null) {
                oldGraphedModel.removeObsPropertyListener(graphs);
            }

            if (oldColorModel != null) {
                oldColorModel.removeObsPropertyListener(colors);
            }

            // now add the listeners to the new models
            model.addDataModelListener(this);

            if (selectionModel != null) {
                selectionModel.addObsPropertyListener(selections);
            }

            if (graphedModel != null) {
                graphedModel.addObsPropertyListener(graphs);
            }

            if (colorModel != null) {
                colorModel.addObsPropertyListener(colors);
            }
        }

        // Any crop or sample from the previous source is discarded for the new model.
        setSubsetList(null);

        // Event type 1 carries the old and the new model so listeners can rebind.
        throwEvent(1, -1, -1, -1, -1, oldModel, model, false);

        return true;
    }

    /**
     * Removes the current data source from this data filter.  Other
     * fields and property values should remain either as they were
     * or be restored from the last valid data source.  This method
     * might be called before the setSource method is called with
     * a valid or null value.
     * @return A boolean indicating whether the remove action
     * was valid.
     * @see #setSource(Object)
     */
    public boolean removeSource() {
        DataModel oldModel = model;

        if (model == null) {
            return false;
        }

        if (listeners.getListenerCount(DataFilterListenerInterface.class) > 0) {
            model.removeDataModelListener(this);

            if (selectionModel != null) {
                selectionModel.removeObsPropertyListener(selections);
            }

            if (graphedModel != null) {
                graphedModel.removeObsPropertyListener(graphs);
            }

            if (colorModel != null) {
                colorModel.removeObsPropertyListener(colors);
            }
        }

        setSubsetList(null);

        selections = null;
        graphs = null;
        colors = null;
        model = null;
        selectionModel = null;
        mirrorSelectionModel = null;
        uniqueValueModel = null;
        remappedObsIndicies = null;
        dataModelEventTimer.stop();
        graphedModel = null;
        colorModel = null;

        if (variableIndices != null) {
            variableIndices.clear();
        }

        variableIndices = null;

        // Listeners get the source-change event with a null new model before the base class clears
        // its own state.
        throwEvent(1, -1, -1, -1, -1, oldModel, null, false);

        super.removeSource();
        return true;
    }

    // DataFilterInfoInterface methods


    /**
     * Returns the number of columns (variables) in this data filter.
     * @return The number of variables in this data filter.
     */
    public int getNumberVariables() {
        if (model == null)
            return 0;

        return model.getNumVars();
    }

    /**
     * Verifies that the variable value exists in the filter and
     * can be used to identify one of the variables in the filter.
     * @return A boolean indicating whether the value exists.
     * @see #getVariableIndex(Object)
     * @see #getVariableId(int)
     */
    public boolean verifyVariable(Object id) {
        if (model == null)
            return false;

        return getVariableIdIndex(id) >= 0;
    }

    /**
     * Returns the native variable identifier value for a given variable index.
     * @return  id The identification value for the variable.
     * @see #getVariableIndex(Object)
     */
    public Object getVariableId(int idx) {
        int n = getNumberVariables();

        if ((model == null) || (idx < 0) || (idx >= n)) {
            return null;
		}

        return model.getVarName(idx);
    }

    /**
     * Returns the index of the variable identifier.
     * @param id The identifier value.
     * @return The zero offset index of the variable.  -1 is
     * returned if the identifier does not relate to one of
     * the variables in the filter.
     * @see #getVariableId(int)
     */
    public int getVariableIndex(Object id) {
        return getVariableIdIndex(id);
    }

    /**
     * Returns the description of the variable or the variable name if no
     * description is defined.
     * @param idx The variable index.
     * @return The description or name.  If the data source is
     * invalid or the index is out of range, a null value is
     * returned.
     * @see #getFormat(Object, Class)
     */
    public Object getVariableDescription(int idx) {
        // attempt to get the description
        String s = null;
        if ((model == null) || (idx < 0)) {
            return null;
		}

        s = model.getVarLabel(idx);

        if ((s == null) || s.length() <= 0) {
            // return the variable name
            s = model.getVarName(idx);
        }

        String s2 = s.trim();
        if ((s2 != null) && s2.length() <= 0) {
            // return the variable name
            s2 = model.getVarName(idx);
            return s2;
        }

        return s;
    }

    /**
     * Returns the class type of a variable's value.
     * @param idx The variable's column index.
     * @return The Class that the variable is associated with.
     * A value of Object.class indicates that we don't know
     * the set element type.
     */
    public Class getVariableClass(int idx) {
        if (model == null) {
			return Object.class;
		}
        if ((idx >= 0) && (idx < getNumberVariables())) {
            if (model.isVarNumeric(idx)) {
                return Double.class;
            }
            if (model.isVarCharacter(idx)) {
                return String.class;
            }
        }

        return Object.class;
    }

    /**
     * Returns the number of observations for a given variable.
     * @param idx The variable's column index.  If the index is
     * less than 0 (meaning all data elements), the method shall
     * return the minimum of the number of observations in all
     * of the columns of the data source.
     * @return The number of observations (rows).  Returns zero
     * if data is not defined for this column (variable).
     */
    public int getNumberObservations(int idx) {
        // check for a model
        if (model == null) {
			return 0;
		}

        // A subsetted filter reports only the subset size, and zero when there is no subset list.
        // The index argument is not used.
        if (subsetted) {
            if (subsetList == null) {
                return 0;
            } else {
                return subsetList.length;
            }
        }


        return model.getNumObs();
    }

    /**
     * Returns a boolean indicating if the given value for a variable
     * is a missing value.
     * @param idx The variable column index.
     * @param value Value to compare to the missing value for the
     * given variable.
     * @return Boolean indicating whether the value is missing.
     */
    public boolean isMissing(int idx, Object value) {
        if ((model == null) || (value == null) || (idx < 0))
            return true;

        return value.equals(model.getVarMissingValue(idx));
    }

    /**
     *  Returns the value of the specified variable in the specified
     *  observation.
     * @param idx            The variable column index.
     * @param iobs           The observation index.
     * @return Object A reference to a object associated with the
     * variable and observation given. Returns null if the requested
     * index is out of range.
     */
    public Object getValue(int idx, long iobs) {
        int nobs = this.getNumberObservations(null);
        int nvars = this.getNumberVariables();

        // Bounds are checked against the subset size before mapping, so iobs is a subset position
        // when a subset is present.
        if ((idx < 0) || (idx >= nvars) || (iobs < 0) || (iobs >= nobs)) {
            return null;
        }


        //if the data set is cropped or sampled, then we need to map
        //the index to the modified data set - otherwise, pass the
        //indicies on.
        if (subsetList == null)	{
            // complete model
            return model.getValue(idx, (int)iobs);
        }
        else {
            return model.getValue(idx, subsetList[(int)iobs]);
        }
    }

    /**
     * This method returns if the variable is numeric or not
     * numeric.
     * @param idx Variable index.
     * @return boolean indicating whether the variable is numeric.
     */
    public boolean isNumericVariable(int idx) {
        if ((model == null) || (idx < 0))
            return false;

        return model.isVarNumeric(idx);
    }

    /**
     * This method returns the numeric value for a variable
     * and given observation.
     * @param idx Variable index.
     * @param iobs Observation index.
     * @return double value of the variable and observation given.
     * If the index is invalid then nan value is returned.
     */
    public double getNumericValue(int idx, long iobs) {

        if ((idx < 0) || (iobs < 0)) {
            return Double.NaN;
        }

        //if the data set is cropped or sampled, then we need to map
        //the index to the modified data set - otherwise, pass the
        //indicies on.
        if (subsetted == false) {
            // complete model
        } else {
            if (subsetList == null) {
                return Double.NaN;
            }

            iobs = subsetList[(int)iobs];
        }
        return model.getDoubleValue(idx, (int)iobs);
    }

    /**
     * Row retrieval is not supported by this filter.
     * @param iobs Observation index.
     * @param outValues Object array to store the retrieved row values.
     * @return Always -1.
     */
    public int getRowValues(long iobs, Object[] outValues)  {
        return -1;
    }

    /**
     * Gets the format of a variable.
     * @param variableId Variable identifier value.
     * @param returnType Optional parameter indicating the format
     * type to return.  If null, then the return type of the format is not
     * specified and will be dependent upon the format type that exists.
     * @return A variable identifier defined Object that represents the
     * format to be returned.  The type of the object (which could be
     * SASFormat or String) is dependent upon the values of the
     * parameter and variable.  If there is an error a null will be returned.
     * Also, if there is no format defined for the variable a null will be
     * returned.
     */
    public Object getFormat(Object variableId, Class returnType) {
        int idx = getVariableIdIndex(variableId);

        if ((model == null) || (idx < 0)
            || (idx >= model.getNumVars()))  {
            return null;
		}

        Object fmt = model.getVarFormat(idx);
        if (fmt == null) {
            return null;
		}

        if ((fmt instanceof String) && (((String)fmt).length() <= 0)) {
            return null;
		}

        if (returnType == null) {
            return fmt;
		}

        if (fmt instanceof String) {
            if (returnType == String.class) {
                return fmt;
            }
            if (returnType == SASFormat.class) {
                return SASFormat.getInstance((String)fmt);
            }
        }
        else if (fmt instanceof SASFormat) {
            if (returnType == String.class) {
                return ((SASFormat)fmt).getName();
            }
            if (returnType == SASFormat.class) {
                return fmt;
            }
        }

        return null;
    }

    /**
     * Gets the formatted value of the given value for a variable.
     * @see #getFormat(Object, Class)
     */
    public String getFormattedValue(Object variableId, Object value, Object format) {
        return this.getFormattedValueByIndex(getVariableIdIndex(variableId), value, format);
    }


    /**
     * This methods returns a boolean indicating if the observation
     * is selected.
     * @param iobs Observation index.
     * @return boolean indicating if the observation selected.
     */
    public boolean isSelected(long iobs) {
		// An observation counts as selected only if it is graphed, or if cropped observations are
		// globally selectable. Otherwise the stored state is ignored and false is returned.
		if (isGraphed(iobs) || FilterFactory.areCroppedObservationsSelectable()) {
            if (localSelections) {
                if ((subsetList != null) && (subsetList.length > 0)) {
				iobs = subsetList[(int)iobs];
			}

                return localSelectionModel.get((int)iobs);
            }

            if (selectionModel == null) {
                return false;
            }


            // An empty subset array is treated the same as no subset, so the index is used
            // unmapped.
            if ((subsetList != null) && (subsetList.length > 0)) {
                iobs = subsetList[(int)iobs];
            }

            if (shortCutSelection) {
                return ((SgObsBooleanProp)selectionModel).get((int)iobs);
            } else {
                Object o = selectionModel.getValue((int)iobs);
                if (o == null) {
				return false;
			}

                if (!(o instanceof Boolean)) {
				return false;
			}

                return ((Boolean)o).booleanValue();
            }
        }

        return false;
    }

    /**
     * This methods sets whether an observation is selected.
     * @param iobs The iobs parameter represents the observation
     * id.
     * @param selected Flag indicating the state of the new selection.
     */
    public void setSelected(long iobs, boolean selected) {

        // Selection writes to observations that are neither graphed nor globally selectable are
        // ignored.
        if (isGraphed(iobs) || FilterFactory.areCroppedObservationsSelectable()) {
            int obs = subsetList==null ? (int)iobs : subsetList[(int)iobs];
            if (selected) {
                localSelectionModel.set(obs);
            } else {
                localSelectionModel.clear(obs);
            }

            // In local mode this filter announces the change itself, sending every currently
            // selected index, because the data model is never written.
            if (localSelections) {
                SelectionIterator si = new SelectionIterator(localSelectionModel, this);
                int[] outList = new int[si.cardinality()];

                for (int i = 0; i < outList.length; i++) {
                    outList[i] = si.nextSelectedIndex();
                }

                this.throwEvent(2, 0, getNumberVariables() - 1, -1, -1, outList, new Integer(outList.length), false);
            }

            // Outside local mode the shared model is written. Its SelectionListener callback then
            // updates the local copy and throws the event.
            if ((selectionModel != null) && localSelections == false) {
                if (shortCutSelection) {
                    if (selected) {
				        ((SgObsBooleanProp)selectionModel).set(obs);
                    } else {
                        ((SgObsBooleanProp)selectionModel).clear(obs);
                    }
                }
                else {
                    selectionModel.setValue(obs, new Boolean(selected));
                }
            }
        }
        return;
    }

    /**
     * This method sets the selection state for a given set nominated
     * observations.
     * @param list Nominated observations.
     * @param selected Flag indicating the state of the new selection.
     */
    public void setSelected(Object list, boolean selected, IOBSInterface operator) {
        this.setSelected(list, selected ? 1 : 2, operator);
    }

    /**
     * This method sets the selection state for a given set nominated
     * observations.
     * @param list Nominated observations.
     * @param state The value of the selection state for all observations.
     * 1 - means all values are  set to true.
     * 2 - means all values are  set to false.
     * 3 - means all values are to be toggled.
     */
    public void setSelected(Object list, int state, IOBSInterface operator) {
        int n = 0;
        int type = 0;
        ArrayList values = null;

        type = Extract.getSourceType(list);
        if ((n = Extract.getNumberItems(list, type)) <= 0) {
            return;
		}

        int[] obsList = null;
        if ((obsList = new int[n]) == null) {
            return;
		}

        if (shortCutSelection == false) {
            if ((values = new ArrayList()) == null) {
                return;
            }

        }

        int i = 0;
        // Toggle targets are computed here, before the local model is flipped below. In local mode
        // isSelected reads the local model, so reading it after the flip would invert the result.
        for (i = 0; i < n; i++) {
            if (operator != null) {
                obsList[i] = (int)operator.getObservationIndex(Extract.getObject(list, i, type));
            } else {
                obsList[i] = Extract.getInteger(list, i, type);
            }

            boolean s = false;
            // state 1 selects, 2 deselects and 3 toggles. Any other value leaves s false but
            // changes nothing in the local model below.
            switch (state) {
                case 1:
                    s = true;
                    break;
                case 2:
                    s = false;
                    break;
                case 3:
                    s = !(isSelected(obsList[i]));
                    break;
            }

			if ((shortCutSelection == false) && (isGraphed(obsList[i]) || FilterFactory.areCroppedObservationsSelectable())) {
                values.add(new Boolean(s));
            }

		}

        // The local model is indexed by full-model observation, so subset positions are mapped
        // through subsetList first.
        for (i = 0; i < n; i++) {
            if (isGraphed(obsList[i]) || FilterFactory.areCroppedObservationsSelectable()) {
				int obs = subsetList==null ? obsList[i] : subsetList[obsList[i]];

                switch (state) {
                    case 1:
                        localSelectionModel.set(obs);
                        break;
                    case 2:
                        localSelectionModel.clear(obs);
                        break;
                    case 3:
                        localSelectionModel.flip(obs);
                        break;
                }
            }
        }

        if (localSelections) {
            SelectionIterator si = new SelectionIterator(localSelectionModel, this);
            int[] outList = new int[si.cardinality()];

            for (i = 0; i < outList.length; i++) {
                outList[i] = si.nextSelectedIndex();
            }

            this.throwEvent(2, 0, getNumberVariables() - 1, -1, -1, outList, new Integer(outList.length), false);
        }

        if ((selectionModel != null) && (localSelections == false)) {
            if (shortCutSelection == true) {
                // When cropped observations are selectable, every listed observation is forwarded
                // after mapping to model indices.
                if (FilterFactory.areCroppedObservationsSelectable()) {
                    if (subsetList != null) {
                        // convert the list to be relative to the entire sampled dataset
                        for (i = 0; i < n; i++) {
                            obsList[i] = subsetList[obsList[i]];
                        }
                    }

                    switch (state) {
                        case 1:
                            ((SgObsBooleanProp)selectionModel).set(obsList);
                            break;
                        case 2:
                            ((SgObsBooleanProp)selectionModel).clear(obsList);
                            break;
                        case 3:
                            ((SgObsBooleanProp)selectionModel).toggle(obsList);
                            break;
                    }
                } else {
                    // Otherwise only graphed observations are forwarded, already mapped to model
                    // indices. An empty result skips the model call entirely.
                    Vector graphedObs = new Vector();
                    for (i = 0; i < n; i ++) {
                        if (isGraphed(obsList[i])) {
                            if (subsetList != null)
                                graphedObs.add(subsetList[obsList[i]]);
                            else
                                graphedObs.add(obsList[i]);
                        }
                    }

                    if (graphedObs.size() > 0)
                    {
                        int graphedObsList[] = new int[graphedObs.size()];
                        for (i = 0; i < graphedObs.size(); i++)
                            graphedObsList[i] = ((Number) graphedObs.elementAt(i)).intValue();  // could set the value directly here

                        switch (state) {
                            case 1:
                                ((SgObsBooleanProp) selectionModel).set(graphedObsList);
                                break;
                            case 2:
                                ((SgObsBooleanProp) selectionModel).clear(graphedObsList);
                                break;
                            case 3:
                                ((SgObsBooleanProp) selectionModel).toggle(graphedObsList);
                                break;
                        }
                    }
                }
            } else {
                selectionModel.setValues(obsList, values);
            }
        }
    }

    /**
     * Unselects all selected observation indicies.
     */
    public void unselectAll() {
        if (localSelectionModel != null) {
            localSelectionModel.clear();
        }

        if ((selectionModel != null) && (localSelections == false)) {
            if (shortCutSelection == true) {
                ((SgObsBooleanProp)selectionModel).clearAll();
            } else {
                selectionModel.setAllValues(new Boolean(false));
            }
        }
    }

    /**
     * Sets the graph state for all observations.
     * @see #setGraphed(long, boolean)
     * @param graph flag to indicate if all observations should be graphed or not.
     */
    public void setAllGraphed(boolean graph) {
        // The local copy is updated first so that local mode and the model path both see the new
        // state.
        if (graph == false) {
            localGraphedModel.clear();
        } else {
            localGraphedModel.set(0, getNumberObservations(-1), true);
        }

        if (localGraphed)	{
            fireGraphedEvent();
        }

        if ((graphedModel != null) && (localGraphed == false))	{
            graphedModel.setAllValues(new Boolean(graph));
        }
    }

    /**
     * Returns whether the observation should be graphed.
     * @param iobs Observation index.
     * @return boolean indicating if the observation is graphed.
     */
    public boolean isGraphed(long iobs) {
        // In local mode the local copy, indexed by model observation, is the only source of truth.
        if (localGraphed) {
			if (subsetList != null) {
				iobs = subsetList[(int)iobs];
			}
            return	localGraphedModel.get((int)iobs);
        }
        if ((graphedModel == null) || (iobs < 0L)) {
            return false;
        }

        if (subsetList != null) {
            iobs = subsetList[(int)iobs];
        }

        if (shortCutGraph) {
            return ((SgObsBooleanProp)graphedModel).get((int)iobs);
        } else {
            Object o = graphedModel.getValue((int)iobs);
            if (o == null) {
                return false;
            } else if (!(o instanceof Boolean)) {
                return false;
            } else {
                return ((Boolean)o).booleanValue();
            }
        }
    }

    /**
     * This method sets whether the observation is to be graphed.
     * @see #setAllGraphed(boolean)
     * @param iobs The observation index.
     * @param graphed Flag indicating if the observation is to be graphed
     * or not.
     */
    public void setGraphed(long iobs, boolean graphed) {
        // The local copy is always updated with the model-relative index, even when the shared
        // model is not written.
        int obs = subsetList==null ? (int)iobs : subsetList[(int)iobs];
        if (graphed) {
            localGraphedModel.set(obs);
        } else {
            localGraphedModel.clear(obs);
        }

        if (localGraphed) {
            fireGraphedEvent();
            return;
        }

        if ((graphedModel == null) || (iobs < 0L)) {
            return;
        }

        // The shared model is written at the model-relative index, as isGraphed reads it.
        if (shortCutGraph) {
            if (graphed) {
                ((SgObsBooleanProp)graphedModel).set(obs);
            } else {
                ((SgObsBooleanProp)graphedModel).clear(obs);
            }
        } else {
            graphedModel.setValue(obs, new Boolean(graphed));
        }
    }

    /**
     * This method sets whether a set of nominated observations
     * is to be graphed.
     * @param list Nominated observations.
     * @param graphed Flag indicating if the observations are to be graphed
     * or not.
     */
    public void setGraphed(Object list, boolean graphed, IOBSInterface operator) {
        this.setGraphed(list, graphed ? 1 : 2, operator);
    }

    /**
     * This method sets the graph state for a given set nominated
     * observations.
     * @param list Nominated observations.
     * @param state Value of the graph state for all observations.
     * 1 - means all values are  set to true.
     * 2 - means all values are  set to false.
     * 3 - means all values are to be toggled.
     */
    public void setGraphed(Object list, int state, IOBSInterface operator) {
        int n = 0;
        int type = 0;
        ArrayList values = null;

        if (graphedModel == null) {
            return;
		}

        type = Extract.getSourceType(list);
        if ((n = Extract.getNumberItems(list, type)) <= 0) {
            return;
		}

        int[] obsList = null;
        if ((obsList = new int[n]) == null) {
            return;
		}

        if (shortCutGraph == false) {
            if ((values = new ArrayList()) == null) {
                return;
            }
        }

        int i = 0;
        // Toggle values are read before the local flip below, for the same reason as in
        // setSelected.
        for (i = 0; i < n; i++) {
            if (operator != null) {
                obsList[i] = (int)operator.getObservationIndex(Extract.getObject(list, i, type));
            } else {
                obsList[i] = Extract.getInteger(list, i, type);
            }

            boolean s = false;
            switch (state) {
                case 1:
                    s = true;
                    break;
                case 2:
                    s = false;
                    break;
                case 3:
                    s = !(isGraphed(obsList[i]));
                    break;
            }

            if (shortCutGraph == false) {
                values.add(new Boolean(s));
            }
        }

        // Unlike selection, every listed observation is applied here. The graphed state does not
        // depend on selectability.
        for (i = 0; i < n; i++) {
            int obs=subsetList==null? obsList[i] : subsetList[obsList[i]];

            switch (state) {
                case 1:
                    localGraphedModel.set(obs);
                    break;
                case 2:
                    localGraphedModel.clear(obs);
                    break;
                case 3:
                    localGraphedModel.flip(obs);
                    break;
            }
        }

        if (localGraphed) {
            fireGraphedEvent();
            return;
        }

        // The shortcut path takes model indices, so subset positions are remapped in place.
        // obsList is not used after this.
        if (shortCutGraph == true) {
            if (subsetList != null) {
                // convert the list to be relative to the entire sampled dataset
                for (i = 0; i < n; i++) {
                    obsList[i] = subsetList[obsList[i]];
                }
            }

            switch (state) {
                case 1:
                    ((SgObsBooleanProp)graphedModel).set(obsList);
                    break;
                case 2:
                    ((SgObsBooleanProp)graphedModel).clear(obsList);
                    break;
                case 3:
                    ((SgObsBooleanProp)graphedModel).toggle(obsList);
                    break;
            }
        }
        else {
            graphedModel.setValues(obsList, values);
        }
    }

    private void fireGraphedEvent() {
        SelectionIterator si = new SelectionIterator(this.localGraphedModel, this);
        int[] outList = new int[si.cardinality()];
        for (int i = 0; i < outList.length; i++)
            outList[i] = si.nextSelectedIndex();

        // Graphed changes invalidate the range cache, just as SelectionListener does for event
        // type 8.
        this.rangeInfoModel.invalidate();
        this.throwEvent(8, 0, getNumberVariables() - 1, -1, -1, outList, new Integer(outList.length), false);
    }

    /**
     * Returns the color for the given observation index.
     * If the observation color has not been set, a null value is
     * returned.
     * @param iobs An observation index.
     * @return Observation color.
     */
    public Color getObservationColor(long iobs) {
        if (colorModel == null) {
            return null;
        }

        if (subsetList != null) {
            iobs = subsetList[(int)iobs];
        }

        int ic = 0;
        if (shortCutColor) {
            ic = ((SgObsIntegerProp)colorModel).getIntegerValue((int)iobs);
        } else {
            Object o = colorModel.getValue((int)iobs);
            if (o == null) {
                return null;
            }
            else if (!(o instanceof Number)) {
                return null;
            }
            else {
                ic = ((Number)o).intValue();
            }
        }

        // A packed value of 0 means no color. Colors set through this class always carry alpha
        // 255, so even black (0xFF000000) never packs to 0.
        if (ic == 0) {
            return null;
        }

        // The int is unpacked as ARGB. For example, 0xFFFF8000 (-32768 as an int) gives r = 255, g
        // = 128, b = 0, a = 255. The arithmetic shift is harmless because of the 0xff masks.
        int r = (0xff & (ic >> 16));
        int g = (0xff & (ic >> 8));
        int b = (0xff & ic);
        int a = (0xff & (ic >> 24));

        return new Color(r, g, b, a);
    }

    /**
     * This method sets an observation's color.
     * @param iobs An observation index.
     * @param c Color to be associated with the observation.  If
     * the color is null, then the underlying observation color
     * will be removed.
     * @return A boolean indicating if the color was set.
     */
    public boolean setObservationColor(long iobs, Color c) {
        if (colorModel == null) {
            return false;
        }

        int ic = 0;
        if (c == null) {
            ic = 0;
        } else {
            int a = 255;
            int r = c.getRed();
            int g = c.getGreen();
            int b = c.getBlue();
            // Alpha is forced to 255 and the input color's own alpha is dropped. For example,
            // (255, 128, 0) packs to 0xFFFF8000. Each component is 0 to 255, so adding the shifted
            // parts cannot carry into the next byte.
            ic = (((a << 24) + (r << 16) + (g << 8) + b));
        }

        // Written at the model-relative index, as getObservationColor reads it.
        int obs = subsetList == null ? (int)iobs : subsetList[(int)iobs];
        if (shortCutColor) {
            ((SgObsIntegerProp)colorModel).setValue(obs, ic);
        } else {
            colorModel.setValue(obs, new Integer(ic));
        }

        return true;
    }

    /**
     * This method sets an observation's color.
     * @param list Nominated observations.
     * @param c Color to be associated with the observation.  If
     * the color is null, then the underlying observation color
     * will be removed.
     */
    public void setObservationColor(Object list, Color c, IOBSInterface operator) {
        int n = 0;
        int type = 0;
        ArrayList values = null;

        if (colorModel == null) {
            return;
		}

        type = Extract.getSourceType(list);
        if ((n = Extract.getNumberItems(list, type)) <= 0) {
            return;
		}

        int[] obsList = null;
        if ((obsList = new int[n]) == null) {
            return;
		}

        int[] icl = null;
        if ((icl = new int[n]) == null) {
            return;
		}

        int ic = 0;
        if (c == null) {
            ic = 0;
        } else {
            int a = 255;
            int r = c.getRed();
            int g = c.getGreen();
            int b = c.getBlue();
            ic = (((a << 24) + (r << 16) + (g << 8) + b));
        }

        if (shortCutColor == false) {
            if ((values = new ArrayList()) == null) {
                return;
            }
        }

        int i = 0;
        for (i = 0; i < n; i++) {
            icl[i] = ic;

            if (operator != null) {
                obsList[i] = (int)operator.getObservationIndex(Extract.getObject(list, i, type));
            } else {
                obsList[i] = Extract.getInteger(list, i, type);
            }

            if (shortCutColor == false) {
                values.add(new Integer(ic));
            }
        }

        if (shortCutColor == true) {
            if (subsetList != null) {
                // we must map into the filter's relative space
                for (i = 0; i < n; i++) {
                    obsList[i] = subsetList[obsList[i]];
                }
            }

            ((SgObsIntegerProp)colorModel).setValues(obsList, icl);
        }
        else {
            colorModel.setValues(obsList, values);
        }
    }

    /**
    * Returns an iterator over the selected observation indices.
    * @return iterator of selected indices.
    */
    public SelectionIterator getSelections() {
        return new SelectionIterator(localSelectionModel, this);
    }

    /**
     * This method is used to get the valid status for a minimum variable
     * value.
     * @param variableId Variable identifier.
     * @return boolean with true if the minimum value is valid.
     */
    public boolean isMinimumValueValid(Object variableId) {
		int varIdx = getVariableIdIndex(variableId);
        if ((varIdx >= 0) && model.isVarNumeric(varIdx)) {
            return true;
		}

        return false;
    }

    /**
     * This method is used to retrieve the maximum value of a variable.
     * by default we will only return values that are part of the current data set
     * @param variableId Variable identifier.
     * @return maximum value for a given variable - null if the variable is
     * not numeric.
     */
    public Object getMaximumValue(Object variableId) {
        return getMaximumValue(variableId, true);
    }

    public Object getMaximumValue(Object variableId, boolean useSubset) {
        // Without a subset list, the model-wide maximum is used whatever the caller asked for.
        if (subsetList == null) useSubset = false;


        int varIdx = getVariableIdIndex(variableId);
        if (varIdx < 0)	{
            return null;
        }

        if (this.model.isVarNumeric(varIdx)) {
			// if we have a subsetList that means we have cropping or sampling
            // on - so use the range info model
            if (rangeInfoModel != null && useSubset) {
                return new Double(rangeInfoModel.getMaximum(variableId));
            } else {
                return new Double(model.getMaxValue(varIdx));
            }
        } else {
            return null;
        }
    }

    /**
     * This method is used to test the validity of the maximum
     * value for a given variable.
     * @param variableId Variable identifier.
     * @return boolean indication if the maximum value is valid.
     */
    public boolean isMaximumValueValid(Object variableId) {
        int varIdx = getVariableIdIndex(variableId);
        if ((varIdx >= 0) && this.model.isVarNumeric(varIdx)) {
            return true;
        }

        return false;
    }

    /**
     * This method is used to retrieve the minimum value of a variable.
     * by default we will only return values that are part of the current data set
     * @param variableId Variable identifier.
     * @return minimum value for a given variable or null for catergorical variables.
     */
    public Object getMinimumValue(Object variableId) {
        return getMinimumValue(variableId, true);
    }

    public Object getMinimumValue(Object variableId, boolean useSubset) {
        if (subsetList == null) useSubset = false;

        int varIdx = getVariableIdIndex(variableId);
        if (varIdx < 0) {
            return null;
		}

        if (this.model.isVarNumeric(varIdx)) {

        // if we have a subsetList that means we have cropping or sampling
        // on - so use the range info model
            if (rangeInfoModel != null && useSubset) {
                return new Double(rangeInfoModel.getMinimum(variableId));
            } else {
                return new Double(model.getMinValue(varIdx));
            }
        } else {
            return null;
      }
    }

    // end DataFilterInfoInterface methods


    // begin - DataFilterUpdateInterface


    public boolean rerunStatistics() {
        // does nothing with sg models
        return true;
    }


    public Object[] getUniqueValues(Object variableId, boolean useSubset) {
        if (uniqueValueModel == null) {
            return null;
        }

        return getUniqueValues(variableId, useSubset, uniqueValueModel.maxValues);
    }

    public Object[] getUniqueValues(Object variableId, boolean useSubset, int maxSize) {
        return getUniqueValues(variableId, useSubset, maxSize, true);
    }

    public Object[] getUniqueValues(Object variableId, boolean useSubset, int maxSize, boolean includeMissing) {
        if (uniqueValueModel == null) return null;

        // The subset path builds a fresh list on every call and does not touch the shared cache.
        if (useSubset && (subsetList != null)) {
            // get unique list of values for the subset observations
            Object o = this.buildVariableValueList(variableId, subsetList, maxSize, includeMissing);

            // Overflow yields null. Any other non-map result falls through to the cached values
            // for all observations.
            if ("OVERFLOW".equals(o)) {
                return null;
            } else if (o instanceof LinkedHashMap) {
                return ((LinkedHashMap)o).values().toArray();
            }
        }

        // Note that the three-argument form passes includeMissing = true, while the cache's own
        // shorter forms default to false.
        return uniqueValueModel.getUniqueValues(variableId, maxSize, includeMissing);
    }


    /**
     * Helper class to handle the stacking of rapid events - because many
     * type of event might be stacked - this class will handle the accumulation
     * of event data about var and observation ranges.
     */
    private class DataModelEventAccumulator implements ActionListener {
        private int firstVarIdx = 0;
        private int lastVarIdx = 0;
        private int firstObs = 0;
        private int lastObs = 0;
        boolean validValues = false;
        private int minEventTimeInterval = 0;
        private long lastEventTime = 0;

        /**
         * Construct the accumulator for a minimum event time interval
         * @param minEI minimum time between events in mSeconds (according to system clock)
         */
        DataModelEventAccumulator(int minEI) {
            minEventTimeInterval = minEI;
        }

        /**
         * Add event accumulation.
         * @param addedObsEvent if the value events is adding new observations or not (either single or batch)
         * @param vde event to accumulate
         */
        public void updateMetaData(ValueDataEvent vde, boolean addedObsEvent) {
            // Events that add observations widen one accumulated range. For example, obs 10 with
            // count 3 and then obs 8 with count 1 give firstObs 8 and lastObs 12.
            if (addedObsEvent) {
                if (this.validValues == true) {
                    firstObs = Math.min(firstObs, vde.getObsIndex());
                    lastObs = Math.max(lastObs, vde.getObsIndex() + vde.getCount() - 1);
                    firstVarIdx = Math.min(firstVarIdx, vde.getVarIndex());
                    lastVarIdx = Math.max(lastVarIdx, vde.getVarIndex());
                } else {
                    firstObs = vde.getObsIndex();
                    lastObs = vde.getObsIndex() + vde.getCount() - 1;
                    firstVarIdx = lastVarIdx = vde.getVarIndex();
                    validValues = true;
                }
            } else {
                long time = System.currentTimeMillis();
                // if there are a lot of events that come in a very short time period, then we should
                // only fire the oldest
                validValues = true;
                firstObs = vde.getObsIndex();
                lastObs = vde.getObsIndex() + vde.getCount() - 1;
                firstVarIdx = lastVarIdx = vde.getVarIndex();

                // Other value events fire at most once per minEventTime_forAnyObsUpdate (1000 ms,
                // shared by all instances). Changes in between are left for the timer to flush.
                if ((time - lastEventTime) >= minEventTime_forAnyObsUpdate)	{
                    lastEventTime = time;
                    fireEvent();
                }
            }
        }

        /**
         * Add event for observations, firing at most once per
         * minimum event time interval.
         * @param ode event to accumulate
         */
        public void updateMetaData(ObsDataEvent ode) {
            if (ode == null) {
                return;
            }

            // Observation events only trigger a fire for type 1, and only in interval batching
            // mode, at most once per minEventTimeInterval.
            if (eventBatching == BATCH_EVENTS_TIME_INTERVAL_AND_OBSERVATION_BOUNDARY) {
                if (ode.getType() == 1) {
                    long time = System.currentTimeMillis();
                    if ((time - lastEventTime) >= minEventTimeInterval) {
                        lastEventTime = time;
                        fireEvent();
                    }
                }
            }
        }

        /**
         * Handle the minimum inter event timer expiration.
         * @param e timer event
         */
        public void actionPerformed(java.awt.event.ActionEvent e) {
            lastEventTime = System.currentTimeMillis();
            fireEvent();
        }

        /**
         * Fire the event based off the stacked events.
         */
        private void fireEvent() {
            // Both flags must be set, and both are cleared together. A timer tick after a flush
            // therefore throws nothing until new events arrive.
            if ((validValues == true) && (pendingEvents == true)) {
                pendingEvents = false;
                validValues = false;
                long time = System.currentTimeMillis();
                throwEvent(3, firstVarIdx, lastVarIdx, firstObs, lastObs, null, null, false);
                time = System.currentTimeMillis();
            }
        }
    }

    /**
     * Static variables to handle event batching - the default has no
     * event batching behavior.
     * batching definitions 0 = no batching
     *             2 = time interval and observation boundary batching
     */
    private static int eventBatching = BATCH_EVENTS_NONE;
    private static String EVENT_BATCH_TIME_INTERVAL = "EVENT_BATCH_TIME_INTERVAL";
    private static int minEventTime_forLastObsUpdate = 250;
    /**
     * The interval is copied into the accumulator when the filter is created.
     * setEventBatchingProperty affects only filters created after the call.
     */
    private DataModelEventAccumulator dmea = new DataModelEventAccumulator(minEventTime_forLastObsUpdate);
    /**
     * The Swing timer fires once after 100 ms and is restarted on each batched value event, so a burst
     * is flushed about 100 ms after its last event. It runs on the event dispatch thread.
     */
    private Timer dataModelEventTimer = new Timer(100, dmea);
    private int obsInsertedIndex = -1;
    private boolean pendingEvents = false;
    private static int minEventTime_forAnyObsUpdate = 1000;

    /**
     * Value events whose observation index equals the last type 1 observation event's to-index are
     * treated as filling the added observation.
     */
    private boolean isAddedObsEvent(int obs)
    {
        return obsInsertedIndex == obs;
    }


    /**
     * dataModelListener for event variable change
     */
    public void varChanged(DataModelEvent e) {
        if (e instanceof VarDataEvent) {
            VarDataEvent vde = (VarDataEvent)e;
            // Only type 2 variable events are forwarded, as a type 3 event covering all variables
            // and the event's index range.
            if (2 == vde.getType()) {

                if (model != null) {
                    this.throwEvent(3, 0, model.getNumVars() - 1, vde.getFromIndex(), vde.getToIndex(), null, null, false);
                }
            }
        }
    }

    public void valueChanged(DataModelEvent e) {
        int idx = 0;
        int count = 0;
        Object oldValues = null;
        if ( (e != null)  && ( (Object) e instanceof ValueDataEvent))  {

            ValueDataEvent vde = (ValueDataEvent) (Object) e;

            count = vde.getCount();
            oldValues = vde.getValues();
            int start = vde.getObsIndex();
            idx = vde.getVarIndex();

            // Observations whose values change are marked graphed in the local copy, and the range
            // cache is dropped.
            localGraphedModel.set(start, start + count, true);
            rangeInfoModel.invalidate();
            // Batching is a static setting, so it applies to every SGDataFilter at once. Without
            // batching each value event is rethrown immediately with its old values.
            switch (eventBatching) {
                default:
                    throwEvent(3, idx, idx, start, start + count - 1, oldValues, null, false);
                    break;

                case BATCH_EVENTS_TIME_INTERVAL_AND_OBSERVATION_BOUNDARY:
                    pendingEvents = true;

                    // accumulate the event and pick a time to fire it
                    dmea.updateMetaData(vde, this.isAddedObsEvent(start));

                    if (dataModelEventTimer.isRunning()) {
                        dataModelEventTimer.restart();
                    } else {
                        dataModelEventTimer.start();
                    }
                    break;
            }
        }
    }

    public void obsChanged(DataModelEvent e) {
        if ((e instanceof ObsDataEvent)) {
            ObsDataEvent ode = (ObsDataEvent)(Object)e;
            // Types 2 and 5 reset both local copies, since their indices no longer line up with
            // the model. The event then returns early only when a model is present.
            if ((e.getType() == 2) ||
                (e.getType() == 5))	{
                // observations were removed or invalidated
                // so reset the local models

                if (localSelectionModel != null) {
                    localSelectionModel.clear();
                }

                if (localGraphedModel != null) {
                    localGraphedModel.clear();
                }

                if (model != null) {
                    this.throwEvent(3, 0, model.getNumVars() - 1, ode.getFromIndex(), ode.getToIndex(), null, null, false);
                    return;
                }
            }
        }

        // track inserted observations for batched events
        switch (eventBatching) {
            case BATCH_EVENTS_NONE:
                break;
            case BATCH_EVENTS_TIME_INTERVAL_AND_OBSERVATION_BOUNDARY:
                // The inserted index is reset on every batched observation event, so it only
                // matches the value events that directly follow a type 1 event.
                obsInsertedIndex = -1;
                if ((Object)e instanceof ObsDataEvent) {
                    ObsDataEvent oe = (ObsDataEvent)(Object)e;

                    if (e.getType() == 1) {
                        obsInsertedIndex = oe.getToIndex();
                    }

                    pendingEvents = true;
                    dmea.updateMetaData(oe);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets the format for the variable defined by the variable identifier.
     * @param variableId Variable identifier.
     * @param fmtId A reference to an object represents a format.
     * @return A boolean indicating if the set is valid.
     */
    public boolean setFormat(Object variableId, Object fmtId)  {

        int index = this.getVariableIdIndex(variableId);
        if (index < 0) {
			return false;
		}
        model.setVarFormat(index, fmtId);
        this.throwEvent(6, index, index, -1, -1, null, fmtId, false);
        return true;
    }

    /**
     * This method sets the given observation for a variable to the
     * given double value.
     * @param idx Variable index.
     * @param iobs Observation index.
     * @param value Value to be set for the variable and observation
     * @return A boolean indicating if the set is valid.
     */
    public boolean setValue(int idx, long iobs, double value) {
        return this.setValue(idx, iobs, new Double(value));
    }

    /**
     * This method sets the given observation for a variable to the
     * given object value.
     * @param idx Variable index.
     * @param iobs Observation index.
     * @param value Value to be set for the variable and observation
     * @return A boolean indicating if the set is valid.
     */
    public boolean setValue(int idx, long iobs, Object value) {

        if ((idx < 0) || (idx >= getNumberVariables()) || (iobs < 0)
            || (iobs >= getNumberObservations(-1))) {
            return false;
        }

        int type = Extract.getSourceType(value);
        int num = Extract.getNumberItems(value, type);
        // A single value writes one cell. An array or list writes consecutive observations. For
        // example, iobs 5 with 3 items writes observations 5 to 7.
        if (num == 1) {
            model.setValue(idx, (int) iobs, Extract.getObject(value, 0, type));
            this.throwEvent(3, idx, idx, (int) iobs, (int) iobs, null, Extract.getObject(value, 0, type), false);
        } else {
            Object arr[] = new Object[num];
            for (int i = 0; i < arr.length; i++) {
                arr[i] = Extract.getObject(value, i, type);
            }
            model.setValue(idx, (int)iobs, ((int)iobs + num) - 1, arr);
            this.throwEvent(3, idx, idx, (int)iobs, (int)iobs + num - 1, null, arr, false);
        }
        return true;
    }

    /**
     * This method sets the value for variable(s) and observation(s).
     * @param variableId Variable to be set.
     * @param iobs Observation index.
     * @param value Value to be set.
     * @return A boolean indicating if the set is valid.
     */
    public boolean setValue(Object variableId, long iobs, double value) {
        return this.setValue(getVariableIdIndex(variableId), iobs, new Double(value));
    }

    public boolean setValue(Object variableId, long iobs, Object value) {

        int type = Extract.getSourceType(variableId);
        int n = Extract.getNumberItems(variableId, type);
        if (n == 1)	{
            return this.setValue(getVariableIdIndex(variableId), iobs, value);
        }
        else {
            boolean rc = true;

            // this method is overloaded to allow setting the contents of a data set in the model
            int type2 = Extract.getSourceType(value);
            int n2 = Extract.getNumberItems(value, type2);
            // With several ids, value must hold one column per id, and every column must have the
            // same number of rows.
            if (n2 != n) {
                // number of columns does not match the input parameters
                return false;
            }

            // make sure that all columns have the same number of rows
            int nobs = -1;
            for (int i = 0; i < n2; i++) {
                Object column = Extract.getObject(value, i, type2);
                int n3 = Extract.getNumberItems(column, Extract.getSourceType(column));
                if (nobs < 0) {
                    nobs = n3;
                } else if (nobs != n3) {
                    return false;
                }
            }

            // reject sets beyond the end of the data set
            if (getNumberObservations(-1) <= (iobs + nobs - 1)) {
                return false;
            }

            // so now we are all ready to set the values assuming the id's are all valid.
            for (int i = 0; i < n2; i++) {
                rc &= this.setValue(getVariableIdIndex(Extract.getObject(variableId, i, type)), iobs, Extract.getObject(value, i, type2));
            }
            return rc;
        }
    }

    /**
     * This method check to see if the model can be updated (edited)
     * @param varIdx Variable index.
     * @param iobs observation index.
     * @return A boolean indicating if the model can be updated.
     */
    public boolean isModelUpdatable(int varIdx, long iobs)  {
        return true;
    }

    /**
     * Adds a listener to the list of objects that get notified when
     * a DataFilterEvent occurs.
     * @param listener The listener object.
     * @return A boolean indicating if the listener was added.
     */
    public boolean addDataFilterListener(Object listener) {

        if ((model == null) || (listener == null) || !super.addDataFilterListener(listener)) {
            return false;
        }

        // The filter hooks into the model only when its first listener arrives, and unhooks in
        // removeDataFilterListener when the last one leaves. No model keeps notifying a filter
        // with no listeners.
        if (listeners.getListenerCount(DataFilterListenerInterface.class) == 1) {
            model.addDataModelListener(this);
            if (selectionModel != null) {
                selectionModel.addObsPropertyListener(selections);
            }

            if (graphedModel != null) {
                graphedModel.addObsPropertyListener(graphs);
            }

            if (colorModel != null) {
                colorModel.addObsPropertyListener(colors);
            }
        }

        return true;
    }

    /**
     * Removes a listener from the list of objects that get notified
     * when a DataFilterEvent occurs.
     * @param listener The listener object.
     * @return A boolean indicating if the listener was removed.
     */
    public boolean removeDataFilterListener(Object listener) {

        if ((model == null) || (listener == null) || !super.removeDataFilterListener(listener)) {
            return false;
        }

        // This mirrors the registration in addDataFilterListener. Once the count drops to zero,
        // every model hook added there is removed.
        if (listeners.getListenerCount(DataFilterListenerInterface.class) <= 0) {
            model.removeDataModelListener(this);

            if (selectionModel != null) {
                selectionModel.removeObsPropertyListener(selections);
            }

            if (graphedModel != null) {
                graphedModel.removeObsPropertyListener(graphs);
            }

            if (colorModel != null) {
                colorModel.removeObsPropertyListener(colors);
            }
        }

        return true;
    }

    /**
     * Returns the number of observations in the underlying model.
     * @return Number of observations in the model.
     */
    protected int getNumberOfObservationsOnModel()
    {
        return model.getNumObs();
    }

    /**
     * Returns the model value for the given variable and observation index.
     * @return Object value for the given index.
     */
    protected Object getModelValue(int idx, long iobs)
    {
        int nobs = model.getNumObs();
        int nvars = model.getNumVars();

        if ((nobs == 0) || (nvars == 0) || (idx < 0) || (idx > nvars) || (iobs < 0) || (iobs > nobs)) {
            return null;
        }

        return model.getValue(idx, (int)iobs);
    }

    public Object getAdapter(Class type) {
        if (type == CustomModelManagerInterface.class) {
            return this;
        } else if (type == UniqueValueInterface.class) {
            return this;
        } else {
            return super.getAdapter(type);
        }
    }

    /**
     * removes or detaches all custom models from the data model.
     */
    public void detachCustomModels() {
        // unique value model
        UniqueValuePropertyModel uvm = (UniqueValuePropertyModel)model.getCustomPropertyModel(uniqueValueModelName);
        // Each shared model is unregistered before it is disposed. Since these are shared through
        // the data model, this detaches them for every filter on that model.
        if (uvm != null) {
            model.removeCustomPropertyModel(uniqueValueModelName);
            uvm.dispose();
        }

        // mirror selection models
        SILKBooleanObsPropertyModel obj = (SILKBooleanObsPropertyModel)model.getCustomPropertyModel(mirrorSelectName);
        if (obj != null) {
            model.removeCustomPropertyModel(mirrorSelectName);
            obj.dispose();
        }
    }

    /**
     * Creates a SGDataFilter object for the given data model and locale.
     * @param modelIn A DataModel object.
     * @param localeIn Locale.
     */
    public SGDataFilter(Object modelIn, Locale localeIn) {
        super();

        // the data model pointers
        selectionModel = null;
        graphedModel = null;
        colorModel = null;

        subsetted = false;
        subsetList = null;
        // The range model and the three listeners are created before setSource, which invalidates
        // the range model and may register these listeners on the new property models.
        rangeInfoModel = new RangeInfoModel(this);
        dataModelEventTimer.setRepeats(false);


        // when the shortcut model is used, the select and deselect methods must
        // apply to the selectionModel only for those item that exist in the
        // cropped or sampled dataset, thus the list must be mapped to not include
        // these items
        remappedObsIndicies = null;

        selections = new SelectionListener(SelectionListener.SELECTION);
        graphs = new SelectionListener(SelectionListener.GRAPHED);
        colors = new SelectionListener(SelectionListener.COLOR);

        setSource(modelIn, localeIn);

    }

    /**
     * Creates a SGDataFilter object without a data model.
     */
    public SGDataFilter () {
        // just invoke the base constructor with a null data object
        this(null, null);
    }

    /**
    * Sets the event batching behavior for this class.
    * @param type one of the BATCH_EVENTS_* values
    */
    public static void setEventBatching(int type) {
        SGDataFilter.eventBatching = type;
    }

    public static int getEventBatching()
    {
        return SGDataFilter.eventBatching;
    }

    /**
    * Sets a property affecting the event batching behavior of the SGDataFilter.
    * @param property property name
    * @param value property value
    */
    public static void setEventBatchingProperty(String property, Object value) {
        // The property name is matched ignoring case. Values that are not Numbers are ignored, and
        // the new interval is shared by all later filters.
        if (EVENT_BATCH_TIME_INTERVAL.equalsIgnoreCase(property) && value instanceof Number) {
            SGDataFilter.minEventTime_forLastObsUpdate = ((Number)value).intValue();
        }
    }
}
