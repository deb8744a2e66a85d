package com.ralnoro.graphics.silk.data;

import com.ralnoro.MissingValues;
import com.ralnoro.graphics.data.AbstractDataFilter;
import com.ralnoro.graphics.data.IOBSInterface;
import com.ralnoro.graphics.silk.event.DataFilterListenerInterface;
import com.ralnoro.graphics.silk.event.DvrDataFilterEvent;
import com.ralnoro.graphics.silk.interfaces.DataFilterInfoInterface;
import com.ralnoro.graphics.silk.interfaces.DataFilterUpdateInterface;
import com.ralnoro.graphics.util.Extract;
import com.ralnoro.graphics.util.RangeInfoModel;
import com.ralnoro.graphics.util.StringCompare;
import com.ralnoro.text.SASFormat;

import java.awt.Color;
import java.util.BitSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * This is the primary interface between the user's data and the SG engine.  Instantiating
 * this class with a data source identifier such as a JTable or TableModel creates a 
 * mechanism which identifies the variables and their formats.  The Data Filter
 * also keeps track of all Selections, Colors, and hidden/shown statuses including associated
 * Where Clauses against the data identified by the identifier.
 *  
 */
public class JTableDataFilter extends AbstractDataFilter
                        implements DataFilterUpdateInterface, 
                        ListSelectionListener, 
                        TableModelListener,
                        DataFilterInfoInterface {
    
    /**  the table which is the mechanism for accessing the data and variable information */
    protected Object table;
    
    /**
     * Per-variable cache of the distinct values and, for numeric columns, the minimum and maximum.
     * getVariableInfo creates and fills it on demand, and tableChanged discards it when its column
     * changes.
     */
    class VarInfo {

        LinkedHashMap uniqueValues = null;
        Number minValue = null;
        Number maxValue = null;
        
        /**
         * 
         * This method will return the unique values for the variable of this info.
         *
         * @param max int the number of unique values wanted
         * @return Object[] list of unique values
         */
        public Object[] getUniqueValues(int max) {
            // This uses the variable kept by the last build. If none was built, var is null,
            // verifyVariable fails and null is returned.
            return getUniqueValues(var, max);  
        }

        
        public Object[] getUniqueValues(Object var, int max) {
            // A rebuild happens whenever the cache holds fewer than max entries. build always
            // collects every distinct value, so the returned array is not cut to max. A column
            // with fewer than max distinct values is rebuilt on each call.
            if (uniqueValues == null || uniqueValues.size() < max)
                build(var, max);
            
             if (uniqueValues != null) {
                 return uniqueValues.values().toArray();
             }
             
             return null;
        }
        
        public static final int maxUnique = Integer.MAX_VALUE;

        public void build(Object var) {
            build(var, Integer.MAX_VALUE);
        }
        
        private void build(Object var, int max) {
            
            // Only String ids that match a column name pass. Otherwise the previous contents stay
            // as they are.
            if (!verifyVariable(var))
                return;
            
            this.var = var;
            int index = getVariableIndex( var );
            boolean isNumeric = isNumericVariable(index);
            
            // first we get unique values ..
            Object o = buildVariableValueList( var, Integer.MAX_VALUE );
        
            // Anything other than a LinkedHashMap counts as no unique values. A LinkedHashMap
            // keeps insertion order, so the array returned later follows the order in which values
            // were added.
            if (o instanceof LinkedHashMap)
                uniqueValues = (LinkedHashMap)o;
            else 
                uniqueValues = null;
        
            // now we run over the numeric values and calculate the numeric values if its a numeric variable
            // if the variable is indeed numeric
            if (isNumeric) {  
                // These start values are replaced by any real value. If a numeric column has no
                // non-null values, min stays Double.MAX_VALUE and max stays -Double.MAX_VALUE, so
                // min exceeds max. For non-numeric columns both stay null.
                minValue = new Double (Double.MAX_VALUE); 
                maxValue = new Double (-Double.MAX_VALUE); 
            }
            // The loop uses the subset-aware observation count and getValue, so with an active
            // subset only subset rows count. For values 3, null, 7 and -2 the result is min -2 and
            // max 7. The stored objects are the Number instances read from the model.
            for (int i = 0 ; i < getNumberObservations(index); i++) {
                Object value = getValue( index, i );
                if (value instanceof Number && isNumeric) { 
                    // A NaN never wins a comparison, so NaN values never become the minimum or
                    // maximum.
                    if ( minValue.doubleValue() > ((Number)value).doubleValue() ) minValue = (Number)value;
                    if ( maxValue.doubleValue() < ((Number)value).doubleValue() ) maxValue = (Number)value;
                }
            }
        
        }

        private Object var = null;

    }
    
    /**  the JTable Selection model which identifies selections in the Summary graph */
    protected ListSelectionModel listSelectionModel = null;

    /** the additional table model passed to addDataFilterListener, if any */
    private TableModel extraTableModel = null;

    /**
     * All instances share this cache, so filters bound to the same TableModel share one selection
     * model and see each other's selections. This class only adds entries and never removes them.
     */
    protected static Hashtable listSelectionModelCache = null;
    
    /**  the selection BitSet identifies the current selection state */
    protected BitSet selections = null;        
    
    /** 
     * Constructor with a specific table 
     * @param tableIn [JTable] The table which identifies 
     *     information about the data to use.
     */
    public JTableDataFilter (Object tableIn, Locale localeIn) {
        // These fields are set before setSource so that binding finds them ready. The one-argument
        // setSource reads both selections and rangeInfoModel.
        super();
        subsetted = false;
        table = null;
        whereClauses = new Vector();
        subsetList = null;
        selections = new BitSet();
        evt = new DvrDataFilterEvent();
        rangeInfoModel = new RangeInfoModel ((DataFilterInfoInterface) this);
        setSource (tableIn, localeIn);
    }

    /** 
     * Default Constructor 
     * 
     */
    public JTableDataFilter () {
       this (null, null);
    }     

    protected TableModel getTableModel (Object src) {
    	
        if (src == null)
            return null;
        
        if (src instanceof TableModel)
            return ((TableModel) src);

        // instance of JTable?
        if (src instanceof JTable)
            return ((JTable ) src).getModel();

        // else drop through 
        return null;
    }

    public ListSelectionModel getListSelectionModel () {
        return getListSelectionModel (table);
    }

    /**
     * This is refused while bound to a JTable, whose own selection model is always used. The
     * filter is added as a listener of the new model, and its registration on the old model is
     * removed.
     */
    public boolean setListSelectionModel (ListSelectionModel model) {
    	if (table instanceof JTable) return false;
    	if (listSelectionModel != null) listSelectionModel.removeListSelectionListener (this);
    	listSelectionModel = model;
    	// For a selection model, addUsAsListener registers only the selection listener, because
    	// getTableModel returns null unless the object is also a TableModel.
    	addUsAsListener (listSelectionModel);
    	return true;
    }

    /**
     * For a null source, or a TableModel that is not also a selection model, the filter's own
     * listSelectionModel field is returned.
     */
    protected ListSelectionModel getListSelectionModel (Object src) {
        if (src == null)
            return listSelectionModel;
        
        // instance of JTable?
        if (src instanceof JTable)
            return ((JTable ) src).getSelectionModel();

        if (src instanceof ListSelectionModel)
            return ((ListSelectionModel) src);        

        // Otherwise, as a fail safe, just return what we have.
        return listSelectionModel;
    }
    
    protected boolean isValidSource (Object newSrc) {
        if (newSrc == null) return false;
        if (newSrc instanceof JTable) return true;
        if (newSrc instanceof TableModel) return true;
        return false;
    }

    /**
     * Locate the column of the specified variable identifier.
     *
     * @param id [Object]
     * @return int column number.  -1 indicates that the variable was not found.
     */
    protected int getColumn (Object id) {
        
        int n = getNumberVariables ();
        TableModel tableModel = getTableModel (table);
        
        // Only String ids are matched. The first column whose name matches wins, so duplicate
        // names resolve to the lowest index.
        if (tableModel == null || id == null || !(id instanceof String) || (n <= 0))
            return -1;
        
        for (int i = 0; i < n; i++)
            if (StringCompare.equals ((String) id, tableModel.getColumnName (i)))
                return i;
        
        return -1;
    }

    protected void addUsAsListener(Object src) {
        TableModel tm = getTableModel (src);
        ListSelectionModel lsm = getListSelectionModel (src);
        if (tm != null)
            tm.addTableModelListener (this);
        if (lsm != null)
            lsm.addListSelectionListener (this);
    }
    

    protected void removeUsAsListener (Object src) {
        TableModel tm = getTableModel (src);
        ListSelectionModel lsm = getListSelectionModel (src);
        if (tm != null)
            tm.removeTableModelListener (this);
        if (lsm != null)
            lsm.removeListSelectionListener (this);
    }
    
    /**
     * Add a listener for any data changes in the table model... back
     * to DVR.
     * 
     * @param  tm     JTable or TableModel
     * @param  listener the listener implementing the DataFilterListenerInterface
     * @return boolean True if the listener was added successfully
     */
    public boolean addDataFilterListener (TableModel tm, Object listener) {
        // The one-argument overload already registers on the bound source when this is the first
        // listener. tm is registered in addition to that.
        if (!(addDataFilterListener  (listener))) return false;
        if ((tm != null) && (listeners.getListenerCount(DataFilterListenerInterface.class) == 1)) {
            tm.addTableModelListener  (this);
            extraTableModel = tm;
        }
        return true;
    }    

    /**
     * Returns the source which is being watched 
     * @return Object Representing the type of data identifier.  
     *     e.g. JTable, TableModel
     */
    public Object getSource  () {
        return table;
    }
    
    /**
     * Bind the data filter to a new source identifier such as a JTable or TableModel.
     * 
     * @param  source  Object newSrc (e.g. JTable, TableModel)
     * @return boolean True if the source was successfully set.
     */
    public boolean setSource (Object source) {
        Object oldTable = table;
        
        // An invalid source leaves the binding and all state untouched and returns false.
        if (isValidSource ( source )) {

            table = source;

            // Table and selection listeners are held only while at least one data filter listener
            // is registered. They are moved from the old source to the new one only in that case.
            if (listeners.getListenerCount(DataFilterListenerInterface.class) > 0) {
                removeUsAsListener (oldTable);
                addUsAsListener (table);
            }
    
            // reset subsetted status ...
            subsetted = false;
            
            subsetList = null;
    
            // Cached ranges belong to the old source, so they are invalidated.
            if (rangeInfoModel != null) 
                rangeInfoModel.invalidate();
    
            // Only a TableModel source with no selection model yet takes one from the cache. If
            // the filter already holds a selection model, it keeps it for the new source.
            if (source instanceof TableModel && listSelectionModel == null) {
                // check to see if we already created a list selection model
                // for the table model..
                if (listSelectionModelCache == null)
                    listSelectionModelCache = new Hashtable();

                // The key is the model's hash code, not the model itself. Every TableModel source
                // with an equal hash code maps to the same cached selection model.
                Integer hash = new Integer (source.hashCode());
                if (listSelectionModelCache.containsKey (hash)) { 
                    // The cached model may already carry selections made through another filter,
                    // so they are copied into the selections bit set. subsetted and subsetList
                    // were reset just above, so the copy runs over every model row.
                    listSelectionModel = (ListSelectionModel) listSelectionModelCache.get (hash);
                            
                    // copy the selection model to our selection model
                    for (int i = 0; i < getNumberObservations(-1); i++)
                        if (listSelectionModel.isSelectedIndex (i))
                            selections.set (i);
                        else
                            selections.clear (i);
                } else { 
                    // The first filter bound to this model creates the selection model. Later
                    // filters bound to the same model reuse it.
                    listSelectionModel = new DefaultListSelectionModel();
                    listSelectionModelCache.put (hash, listSelectionModel);
                }
            } else if (source instanceof JTable) {
                // For a JTable source, the JTable's own selection model replaces any previous one.
                listSelectionModel = ((JTable) source).getSelectionModel();
            }

            // source changed
            throwEvent (1, -1, -1, -1, -1, oldTable, table, false);
            return true;
        }
        return false;
    }
    
    /**
     * Unbinds the data filter from all data sources.
     * 
     * @return boolean True if the method successfully removed the source
     */
    public boolean removeSource () {
        Object oldTable = table;
        TableModel tm = getTableModel(table);
        // An unbound filter returns false without firing an event.
        if (table == null)   return false;
        // With a TableModel argument, removeUsAsListener takes the selection model from the
        // listSelectionModel field. This call must therefore run before that field is cleared
        // below.
        if (tm != null) removeUsAsListener(tm);
        if (extraTableModel != null) extraTableModel.removeTableModelListener (this);
        extraTableModel = null;

        subsetted = false;
        listSelectionModel = null;
        selections = null;
        if (variableInfo != null)
            variableInfo.clear();
        variableInfo = null;
        
        subsetList = null;
        
        table = null;
        // source changed
        throwEvent (1, -1, -1, -1, -1, oldTable, null, false);
        super.removeSource();
        return true;
    }

    /**
     * Returns the number of variables (columns) in the JTable of this 
     * data filter.
     * 
     * @return int java int of the number of columns in the JTable
     */
    public int getNumberVariables () {
        TableModel tableModel = getTableModel (table);
        if (tableModel == null)  return 0;
        return tableModel.getColumnCount ();
    }

    /**
     * Verifies the existence of a variable of an identifier in the JTable 
     * or data source.
     * 
     * @param id Object id of the desired variable (e.g. "name")
     * @return   boolean True if the variable identifier exists in the data source
     */
    public boolean verifyVariable (Object id) {
        return (getColumn (id) >= 0);
    }

    /**
     * Returns the identifier (name) of the variable by the position of it in the
     * source.
     * 
     * @param idx int index into the variables
     * @return Object  the identifier used for this variable in the table model 
     *     (e.g. String, long or other value object)
     */
    public Object getVariableId (int idx) {
        int n = getNumberVariables();
        TableModel tableModel = getTableModel (table);
        if ((idx < 0) || (idx >= n)) return null;
        return tableModel.getColumnName (idx);
    }

    /**
     * Returns a description of the variable identifier by its index.
     * 
     * @param idx int representing the index of the variable in the table model.
     * @return Object descriptive name of the variable
     */
    public Object getVariableDescription (int idx) {
        TableModel tModel = getTableModel (table);
        if ((tModel == null) || (idx < 0)) 
            return null;
        return (tModel.getColumnName(idx));
    }

    /**
     * Returns an index of a specific variable identifier.
     * 
     * @param  id Object identifying the variable
     * @return int index of the variable.  -1 is returned if the identifier
     *     does not exist.
     */
    public int getVariableIndex (Object id) {
        return (getColumn (id));
    }

    /** 
     * Returns the number of observations or rows in the data.  This 
     * number excludes observations that have been subsetted with whereClauses.
     * 
     * @return int java Integer indicating the number of observation.  
     */
    public int getNumberObservations (int idx) {
        
        TableModel tableModel = getTableModel (table);
        
        if (tableModel == null) 
            return 0;
        
        // While subsetted, only rows in subsetList count, and a subsetted filter with no list
        // reports 0. The idx argument is not used.
        if (subsetted) {
            if (subsetList == null ) 
                return 0;
            else 
                return subsetList.length;
        }
        
        return tableModel.getRowCount ();
        
    }

    /** 
     * Returns the value of an observation for a given variable index.
     * 
     * @param idx int the index representing the variable in the table model
     * @param iobs  long representing the row of the table model
     * @return Object the value of the column and row in the data source
     */
    public Object getValue (int idx, long iobs) {
    	
        // Bounds are checked against the subset-aware observation count, and then iobs is mapped
        // through subsetList to a model row. For example, with subsetList {4, 9}, iobs 1 reads
        // model row 9 and iobs 2 returns null.
        int nrows = getNumberObservations (null);
        int nvars = getNumberVariables();
        
        if (nrows == 0 || nvars == 0) return null;
        
        TableModel tableModel = getTableModel (table);
        
        if ((tableModel == null) || (idx < 0) || (iobs < 0) || 
            (idx >= nvars) || (iobs >= nrows)) {
            return null;
        }
        
        if (subsetList != null) {
            iobs = subsetList [(int) iobs];
        }
        
        return  tableModel.getValueAt ((int) iobs, idx);
            
    }

    /**
     * This reads the model directly by model row and ignores any subset.
     */
    protected Object getModelValue (int idx, long iobs) {
        TableModel tableModel = getTableModel (table);
        if (tableModel == null) return null;

        int nrows = tableModel.getRowCount ();
        int nvars = tableModel.getColumnCount ();
        
        if (nrows == 0 || nvars == 0 || 
            (idx < 0) || (iobs < 0) || 
            (idx >= nvars) || (iobs >= nrows)) {
            return null;
        }
        
        return  tableModel.getValueAt ((int) iobs, idx);
    }
    
    protected int getNumberOfObservationsOnModel () {
        TableModel tableModel = getTableModel (table);
        if (tableModel == null)  return 0;
        return tableModel.getRowCount ();    	
    }
    
    /**
     * Returns a boolean indicating the identified variable value is numeric. 
     * 
     * @param  idx Integer identifying the variable
     * @return boolean True if value is Java Number, else False.
     */
    public boolean isNumericVariable (int idx) {
        TableModel tm = getTableModel (table);
        Class cls = null;
        Class superCls = null;
        
        if (tm == null)  
            return false;
        
        if ((idx < 0) || (idx >= tm.getColumnCount ())) 
            return false;
        
        if (!(tm.getColumnCount() > 0)) 
            return false;
        
        // A column class of Number or a direct subclass such as Integer or Double counts as
        // numeric, and String never does. Any other class, such as Object, is decided by the value
        // in row 0. An empty model or a null in row 0 gives false.
        if ((cls = tm.getColumnClass(idx)) != null)
            superCls = cls.getSuperclass();
        
        if (cls == Number.class) 
            return true;
        
        if (superCls != null && (superCls == Number.class))
            return true;
            
        if (cls == String.class)
            return false;

        Object o;
        if (tm.getRowCount() > 0 && ((o = tm.getValueAt (0, idx)) != null))
            return ((o instanceof Number));
        
        return false;
    }

    /**
     * Returns the value of an observation for a given variable index.
     * 
     * @param idx Integer used by JTable to identify the column being queried 
     *     for value.
     * @param iobs long observation number for calculating numeric value
     * @return double numeric value.  If missing value or value is not double, then Double.NaN is return.
     */
    public double getNumericValue (int idx, long iobs) {
        Object v = null;
        v = getValue (idx, iobs);
        if (v == null || !(v instanceof java.lang.Number)) 
            return Double.NaN;
    
        return ((Number) v).doubleValue();
    }

    /**
     * Returns a boolean indicating whether or not the given value is missing.
     * 
     * @param idx int the column number used to identify the variable column.
     * @param value Object value of the cell 
     * @return boolean True if value is null, a MissingValues or a NaN Double, else False.
     */
    public boolean isMissing (int idx, Object value) {
        // idx is not used. null, MissingValues and a Double NaN count as missing, but a Float NaN
        // does not.
        return (value == null || value instanceof MissingValues
                                || (value instanceof Double
                                && ((Double) value).isNaN()));
    }

    /** 
     * Returns the class of the variable with the given index.
     *  
     * @param idx int index into the table or data source.
     * @return Class java class type representing the variable with the identified 
     *     index. 
     *     @See TableModel.getColumnClass()
     */
    public Class getVariableClass (int idx) {
        TableModel tableModel = getTableModel (table);
        if (tableModel == null) return null;
        return tableModel.getColumnClass(idx);
    }

    public Object getFormat (Object variableId, Class returnType) {
    	return null;
    }
    
    /**
     * Returns a String formatted value corresponding to the specified variable
     * and observation.  This method gives you the formatted string.
     * 
     * @param  variableId Object identifier of the variable 
     * @param  value Object value to be formatted
     * @param  format Object identifier of the SAS format
     * @return String representation of the value specified by the IOBS and variableId.
     */
    public String getFormattedValue (Object variableId, Object value, Object format) {
        // fmt starts null, so variableId and format are not consulted. A Number uses defFmt when
        // one is set, and everything else uses toString.
        SASFormat fmt = null;
        if (value == null) return null;
        if (fmt == null && value instanceof Number && defFmt != null)
            fmt = defFmt;
        if (fmt == null)
            return value.toString();
        else 
            return fmt.format (value);
    }

    /**
     * Register an DataFilterListener that will be notified of all variable and/or 
     * observation changes to the source.
     * 
     * @see DataFilterListenerInterface for list of events.
     * @param listener Object implementing the DataFilterListenerInterface.
     * @return boolean True of the listener was added to the list
     */    
    public boolean addDataFilterListener (Object listener) {
        if (!(super.addDataFilterListener (listener))) return false;
        // Table and selection listeners are added to the source only when the first data filter
        // listener arrives. removeDataFilterListener removes them when the last one leaves.
        if (listeners.getListenerCount(DataFilterListenerInterface.class) == 1) 
            addUsAsListener (table);
        return true;
    }    



    /** 
     * Remove a DataFilterListener that will be notified of all variable an/or
     * observation changes to the source.
     * 
     * @param listener Object which is a reference to an implementation of the DataFilterListenerInterface
     * @return boolean True of the listener was removed from the list
     */    
    public boolean removeDataFilterListener (Object listener) {
        // Without a source, false is returned before the superclass is asked, so the listener
        // stays registered.
        if (table == null || !(super.removeDataFilterListener (listener))) return false; 
        if (listeners.getListenerCount(DataFilterListenerInterface.class) <= 0) {
            removeUsAsListener (table);
            if (extraTableModel != null) extraTableModel.removeTableModelListener (this);
            extraTableModel = null;
        }
        return true;
    }

    /***********************************************************    
     ***********************************************************    
     * The following methods are the methods from the DataFilterInterface which are
     *   required for any implementations of a Data Filter / Controller
     ***********************************************************    
     ***********************************************************    
     */
    
    /** Defining variables is not supported; always returns false. */
    public boolean defineVariable (Object id, Object descIn, Object data) { return false; }

    /** Removing variables is not supported; always returns false. */
    public boolean removeVariable (Object id) { return false; }

    /** Removing variables is not supported; always returns false. */
    public boolean removeVariable (int idx) { return false; }

    /**
     * Sets the value of an observation for the identified variable.
     * 
     * @param variableId Object identifying the variable
     * @param iobs long observation number
     * @param value Object the new value
     * @return boolean True if the value was set
     */
    public boolean setValue (Object variableId, long iobs, Object value) {
        // An unknown or non-String id gives column -1, so the call returns false.
        return setValue (getColumn (variableId), iobs, value);
    }

    /**
     * Sets the value of an observation for the variable with the given index.
     * 
     * @param idx int index of the variable
     * @param iobs long observation number, mapped through the subset list if any
     * @param value Object the new value
     * @return boolean True if the value was set
     */
    public boolean setValue (int idx, long iobs, Object value) {
        // Bounds and subset mapping follow getValue, so iobs is an observation number, not a model
        // row.
        int nrows = getNumberObservations (null);
        int nvars = getNumberVariables();
        TableModel tableModel = getTableModel (table);
        
        if ((tableModel == null) || (idx < 0) || (iobs < 0) || 
            (idx >= nvars) || (iobs >= nrows)) {
            return false;
        }
        
        if (subsetList != null) {
            iobs = subsetList [(int) iobs];
        }
        
        tableModel.setValueAt (value, (int) iobs, idx);
        return true;
    }

    public boolean setValue (Object variableId, long iobs, double value) {
        return setValue (variableId, iobs, new Double (value));
    }

    public boolean setValue (int idx, long iobs, double value) {
        return setValue (idx, iobs, new Double (value));
    }

    /*******
     *  Formatting interfaces 
     ******/

    /**
     * Associating a SASFormat with a variable is not supported.
     *  
     * @param variableId Object identifying the variable for which to set the format
     * @param fmtId Object which is the fully qualified SAS format (e.g. BEST8.)
     * @return boolean always False.
     */
    public boolean  setFormat (Object variableId, Object fmtId) { return false; }
    
    /**
     * Returns whether the cell of the table model is editable.
     * 
     * @param varIdx int column of the variable
     * @param iobs long row number in the model
     * @return boolean True if the cell is editable
     */
    public boolean isModelUpdatable (int varIdx, long iobs) {
        // iobs is passed as a model row with no subset mapping. isCellEditable takes the row
        // first, then the column.
        TableModel tableModel = getTableModel (table);
        if (tableModel == null) return false;
        return tableModel.isCellEditable ((int) iobs, varIdx);
    }

    /*******
     *  Observation Color interfaces
     ******/

    /**
     * Observation colors are not supported; always returns null.
     * 
     * @param iobs long representing the observation number
     * @return Color always null
     */
    public Color getObservationColor (long iobs) {return null; }

    /** 
     * Observation colors are not supported; always returns false.
     *  
     * @param  iobs long observation number.  
     * @param  c Color of the desired observation
     * @return boolean always False.
     */
    public boolean setObservationColor (long iobs, Color c) { return false; }

    /**
     * Observation colors are not supported; does nothing.
     * 
     * @param list Object representing a list of observations.
     * @param  c Color desired color
     * @param operator IOBSInterface which 
     *                handles how the observation id matches the row.
     */
    public void setObservationColor (Object list, Color c, IOBSInterface operator) {};
    
    /*******
     *  Graphed interfaces  
     ******/

    /**
     * Returns the Graphed status for the specified observation (IOBS).
     * All observations are always graphed.
     * 
     * @param iobs long representing the observation & row number
     * @return boolean always True
     */
    public boolean isGraphed (long iobs) {return true; }

    /**
     * Not supported; does nothing.
     *
     * @param graph boolean ignored
     */
    public void setAllGraphed (boolean graph) {}    

    /**
     * Not supported; does nothing.
     * 
     * @param iobs long identifying the observation number.
     * @param graphed (Yes/No) boolean indicating whether or not an observation
     *     is graphed.
     */
    public void setGraphed (long iobs, boolean graphed) {}    

    /**
     * Set observations in list as graphed or no graphed.
     * 
     * @param list Object representing a list of observations. The type of 
     *     list may be String[], int[], long[], BitSet, float[],
     *     double[], or Vector.  The list may also be a range List of type String
     *     which specifies a range of observations to select. For example, 
     *     the String "1-5,10" specifies that the first through 5th observations and
     *     the tenth observation are to be selected.  IOBS start at 1.  Note that index 1 and
     *     beyond must be specified for any list of intehers.  Floats are cast to 
     *     int for arrays of float.  Non-range Lists of type String (such as String[])
     *     will attempt to select the observations with an exact String match on the
     *     first variable in the data source.     
     * @param  graphed boolean: graphed (Yes/No) boolean indicating whether or not an observation
     *                 is graphed.
     * @param operator [IOBSInterface] 
     */
    public void setGraphed (Object list, boolean graphed, IOBSInterface operator) {
        // 1 = selected, 2 = unselected
        setGraphed (list, (graphed == true) ? 1 : 2, operator);
    }

    /**
     * Not supported; does nothing.
     * 
     * @param list Object representing a list of observations.
     * @param state int indicating a observation selection change. 
     * @param operator [IOBSInterface] 
     */
    public void setGraphed (Object list, int state, IOBSInterface operator) {}
   
    /*******
     * Selections interfaces
     ******/

    /**
     * Returns the Selection status of the specified observation (IOBS).
     * 
     * @param iobs long representing the observation & row number
     * @return boolean True if selected, False otherwise
     */
    public boolean isSelected (long iobs) {
    	
        // iobs is used directly as a selection model index, with no subset mapping.
        ListSelectionModel lsm = getListSelectionModel (table);
        
        if (lsm != null)
            return lsm.isSelectedIndex( (int) iobs );
        
        // in an un-rendered state we haven't stored selection state ...
        // just return false.
        return false;
    }

    /**
     * 
     * This method will set the selected status of an individual row.
     * It is in support of where we don't have a table to set the selection properly.
     *
     * @param iobs long row number to set the state on
     * @param selected boolean true/false
     */
    public void setSelected (long iobs, boolean selected) {
        
        // The same index rule applies, and without a selection model the call does nothing. The
        // selections bit set follows only through valueChanged, while this filter listens to the
        // model.
        ListSelectionModel lsm = getListSelectionModel (table);
        
        if (lsm != null) {
            if (selected) 
                lsm.addSelectionInterval ((int)iobs, (int)iobs);
            else
                lsm.removeSelectionInterval ((int) iobs, (int) iobs);
        }  
    
    }     

    /**
     * Sets the Selection status for the specified observations.
     * 
     * @param list Object representing a list of observations. The type of 
     *     list may be String[], int[], long[], BitSet, float[],
     *     double[], or Vector.  The list may also be a range List of type String
     *     which specifies a range of observations to select. For example, 
     *     the String "1-5,10" specifies that the first through 5th observations and
     *     the tenth observation are to be selected.  IOBS start at 1.  Note that index 1 and
     *     beyond must be specified for any list of intehers.  Floats are cast to 
     *     int for arrays of float.  Non-range Lists of type String (such as String[])
     *     will attempt to select the observations with an exact String match on the
     *     first variable in the data source.     
     * @param  selected boolean indicating whether or not they are to be selected.
     * @param operator IOBSInterface which 
     *                handles how the observation id matches the row.
     */
    public void setSelected (Object list, boolean selected, IOBSInterface operator) {
        // 1 = selected, 2 = unselected
        setSelected  (list, 
                        (selected == true) ? 1 : 2,  
                        operator);    
    }
    
    /**
     * Set observations in list as selected or unselected.
     * 
     * @param list Object representing a list of observations. The type of 
     *     list may be String[], int[], long[], BitSet, float[],
     *     double[], or Vector.  The list may also be a range List of type String
     *     which specifies a range of observations to select. For example, 
     *     the String "1-5,10" specifies that the first through 5th observations and
     *     the tenth observation are to be selected.  IOBS start at 1.  Note that index 1 and
     *     beyond must be specified for any list of intehers.  Floats are cast to 
     *     int for arrays of float.  Non-range Lists of type String (such as String[])
     *     will attempt to select the observations with an exact String match on the
     *     first variable in the data source.     
     * @param state int indicating a observation state change: 
     *     1 selects, 2 unselects, 3 toggles.
     * @param operator IOBSInterface which handles how the observation id 
     *                 matches the row.
     */
    public void setSelected (Object list, int state, IOBSInterface operator) {
        
        int i, n, type;
        Object[] arr;
        ListSelectionModel lsm = getListSelectionModel (table);
        // Without a selection model there is nowhere to record a selection, so the call does
        // nothing.
        if (lsm == null) return;
        
        type = Extract.getSourceType (list);
        
        if ((n = Extract.getNumberItems (list, type)) <= 0)
            return;
           
        // will be nicer to make calls into operator only once.
        arr = new Object[n];

        // collect the list items
        for (i = 0; i < n; i++) {
           // Items are extracted once up front. The loop below only maps them to indices and
           // applies them.
           arr[i] = Extract.getObject (list, i, type);
        }
             
        // The model is marked as adjusting so listeners can treat the whole list as one batch. The
        // flag is cleared just before the last item is applied, so the final change arrives with
        // adjusting false. With a single item it is cleared at once.
        lsm.setValueIsAdjusting (true);
        
        // put through JTable's list selection model.
        for (i = 0; i < n; i++) {
            boolean selected = false;
            if (i == (n - 1))  lsm.setValueIsAdjusting (false);
            
            // With an operator, the operator maps the item to a row index. Without one, the item
            // itself is read as an integer index into the selection model.
            int obsIndex = -1;
            if (operator != null)
                obsIndex = (int) operator.getObservationIndex (arr[i]);
            else
                obsIndex = Extract.getInteger (list, i, type);
            
            // Any state other than 1, 2 or 3 leaves selected false, so the row is unselected.
            // Toggle reads the current state through isSelected, which uses the same index as
            // setSelected.
            switch (state)  {
            case 1: // selected
                selected = true;
                break;
                    
            case 2: // unselected
                selected = false;
                break;
                    
            case 3: // toggle
                selected = !isSelected (obsIndex);
                break;
            }
            
            setSelected (obsIndex, selected);
        
        }
    }    

    /** 
     * Unselects all observations 
     * 
     * @return void
     */
    public void unselectAll () {
        ListSelectionModel lsm = getListSelectionModel (table);
        
        // When this filter listens to lsm, clearSelection already triggers valueChanged, which
        // reports the changed rows. The event below follows without a row list.
        if (lsm != null) 
            lsm.clearSelection();
        
        // The bit set is cleared directly as well, so it is empty even when this filter is not
        // listening to the model.
        selections.clear();    
        
        // selection changed
        throwEvent (2, 0, getNumberVariables(), -1, -1, null, null, false);
        
    }    

    /**
     * Returns an iterator over the current selections in the table.
     * 
     * @return SelectionIterator over the selected observations
     */
    public SelectionIterator getSelections () {
        // The iterator runs over the selections bit set, which follows the selection model only
        // while this filter listens to it.
        return new SelectionIterator (selections, this);
    }
    
    /**
     * 
     * We have added a listener as to be informed of changes in the table.
     *
     * @param e
     */
    public void tableChanged(TableModelEvent e) {
        if (e == null) return;

        // Cached VarInfo entries for the affected columns are dropped before the header-row check.
        // Even a header change therefore discards them, and the next statistics call rebuilds
        // them.
        int type = e.getType();
        int column = e.getColumn();
        int lastCol = column;
        int firstCol = column;
        
        // if the column is -1 this means that this event pertains to all columns.
        if (column == TableModelEvent.ALL_COLUMNS) {
            firstCol = 0;
            lastCol = getNumberVariables() - 1;
            // clear em all 
            variableInfo.clear();
        } else {
            for (int i = firstCol; i <= lastCol; i++) {
                // Entries are keyed by column name, as returned by getVariableId. Entries for ids
                // that match no column are removed only by an all-columns change.
                variableInfo.remove (getVariableId (i));
            }
        }
        
        // now before we do anything else, determine if the row is valid.
        int firstRow;
        // Header changes return here, after the cache was cleared but before the range model is
        // invalidated.
        if ((firstRow = e.getFirstRow ()) == TableModelEvent.HEADER_ROW)
            return;
        
        int lastRow = e.getLastRow ();
        // we need to have one of these in play for any changes to
        // the model ...
        if (rangeInfoModel != null) 
            rangeInfoModel.invalidate();
        
        // Only UPDATE events are forwarded as observation changes (type 3). Inserts and deletes
        // only invalidate the range model above.
        switch (type) {
        case TableModelEvent.UPDATE:
            // observation changed
            throwEvent (3, firstCol, lastCol, firstRow, lastRow, null, null, false);
            break;
        }
        
    }


    
    /**
     * Mirrors the list selection model into the selections bit set and forwards only rows whose
     * state really changed. The adjusting flag of the Swing event is passed on, so receivers can
     * tell an interim change within a batch from the final one.
     */
    public void valueChanged(ListSelectionEvent e) {
        
        Integer length = new Integer (e.getLastIndex() - e.getFirstIndex() + 1);
        
        int [] indexList = new int [length.intValue()];
        
        Vector changes = new Vector ();
        
        // The event range may include rows whose state is unchanged, so each row is first compared
        // with the bit set. For example, a range of 2 to 5 in which only rows 3 and 4 became
        // selected yields the list {3, 4} and a count of 2.
        for (int i = e.getFirstIndex(), j = 0; i <= e.getLastIndex(); i++, j++) {
            
            indexList [j] = i;
                        
            // This reads the listSelectionModel field rather than the event source, so the field
            // must refer to the model that fires these events.
            if (listSelectionModel.isSelectedIndex (i)) {
              if (!selections.get (i)) changes.add( new Integer(i) );                
              selections.set (i);
            } else {
              if (selections.get (i)) changes.add( new Integer(i) );                
              selections.clear (i); 
            }  
        }

        int[] idxList = null;
        
        // No event is thrown when the range held no real change.
        if (changes.size() > 0) {

          idxList = new int [changes.size()]; 

          for (int i = 0; i < changes.size(); i++) {
              idxList[i] = ((Integer) changes.elementAt (i)).intValue(); 
          }
            
          // selection changed
          throwEvent (2, 0, getNumberVariables(), -1, -1, idxList, new Integer(idxList.length), e.getValueIsAdjusting());
        }
       
    }
    
    /***********************************************************
     ***********************************************************
     * Statistics & Whereclause implementations .. these force 
     * a calculation from the actual data.
     ***********************************************************
     ***********************************************************
     */

    /** 
     * Returns the Maximum value for the specified variable.
     *  
     * @param  variableId Object identifying the variable in the data set
     * @return Object representing the value of the variable.
     */
    public Object getMaximumValue (Object variableId) {
        return getMaximumValue (variableId, true);
    }

    /** 
     * Returns the Maximum value for the specified variable, indicating whether
     * or not the GM should return the calculated value a subset of all observations.
     *  
     * @param  variableId Object identifying the variable in the data set
     * @param  useSubset boolean indicating whether or not to use the subset
     * @return Object representing the value of the variable.
     */
    public Object getMaximumValue (Object variableId, boolean useSubset) {
        // The VarInfo is built, scanning the column, before the branch, even when the range model
        // answers. With useSubset and a range model present, the range model's maximum is returned
        // as a Double. Otherwise the cached maxValue is returned: null for non-numeric columns,
        // and -Double.MAX_VALUE when a numeric column has no values.
        VarInfo info = getVariableInfo( variableId );
        if (rangeInfoModel != null && useSubset)
        	return new Double (rangeInfoModel.getMaximum (variableId));
        else 
        	if (info != null && info.maxValue != null)
        		return info.maxValue;
        	
        return null;
    }

    /** 
     * Returns the minimum value of the data.
     *  
     * @param  variableId Object identifying the variable in the data set
     * @return Object representing the Minimum value of the Variable.
     */
    public Object getMinimumValue (Object variableId) {
        return getMinimumValue (variableId, true);
    }

    /** 
     * Returns the Minimum value for the specified variable, indicating whether
     * or not the GM should return the calculated value a subset of all observations.
     *  
     * @param  variableId Object identifying the variable in the data set
     * @param  useSubset boolean indicating whether or not to use the subset
     * @return Object representing the value of the variable.
     */
    public Object getMinimumValue (Object variableId, boolean useSubset) {
        // The same rules as getMaximumValue apply, with Double.MAX_VALUE as the result for a
        // numeric column with no values.
        VarInfo info = getVariableInfo( variableId );
        if (rangeInfoModel != null && useSubset)
        	return new Double (rangeInfoModel.getMinimum (variableId));
        else 
        	if (info != null && info.minValue != null)
        		return info.minValue;
        	
        return null;
    }
    
    /**
     * Returns a boolean indicating whether or not the Maximum Value is a valid 
     * calculation or just the current value which may be out of date.
     * 
     * @param variableId Object identifying the Driver Variable
     * @return boolean always True.
     */
    public boolean isMaximumValueValid (Object variableId) { return true; }

    /**
     * Returns a boolean indicating whether or not the Minimum Value is a valid calculation or just the current 
     * value which may be out of date.
     * 
     * @param variableId Object identifying the Driver Variable
     * @return boolean always True.
     */
    public boolean isMinimumValueValid (Object variableId) {return true;}

    /**
     * Rerunning the statistics is not supported.
     *
     * @return boolean always False.
     */
    public boolean rerunStatistics () {return false;}

    /**
     * Returns a List of the Unique Values used for the subsetting template.
     * 
     * @param variableId Object identifying the Driver Variable, should 
     *    be the Member Variable if a member variable is specified.
     * @param useSubset boolean indicating if the list should represent the entire
     *     population, or just the subset of observations.
     * @param max int number of unique values wanted
     * @return Object[] Objects representing the Unique values of the Driver.
     */
    public Object[] getUniqueValues (Object variableId, boolean useSubset, int max) {
    	// useSubset is not consulted here. The result is null when no distinct values were built,
    	// for example for an unknown id.
    	VarInfo info = getVariableInfo(variableId);
    	if (info != null && info.uniqueValues != null)
    		return info.getUniqueValues(max);
   		        
        return null;
    }

    /**
     * Returns a List of the Unique Values used for the subsetting template.
     * 
     * @param variableId Object identifying the Driver Variable, should 
     *    be the Member Variable if a member variable is specified.
     * @param useSubset boolean indicating if the list should represent the entire
     *     population, or just the subset of observations.
     * @return Object[] Objects representing the Unique values of the Driver.
     */
    public Object[] getUniqueValues (Object variableId, boolean useSubset) {
        // At most 100 values are requested by default. See VarInfo.getUniqueValues for how max is
        // applied.
        return getUniqueValues (variableId, useSubset,100);
    }

    /** cached VarInfo per variable identifier */
    protected Hashtable variableInfo = new Hashtable ();
 
    /**
     * A VarInfo is built on the first request for an id and cached, even when the id matches no
     * column. Such an entry holds only nulls until an all-columns change clears the cache. The
     * null check is needed because Hashtable rejects null keys.
     */
    protected VarInfo getVariableInfo( Object var ) {
    	if (var == null ) return null;
    	if (!variableInfo.containsKey(var)) {
    		VarInfo info = new VarInfo();
    		info.build( var );
    		variableInfo.put( var, info );
    	}
    	return (VarInfo)variableInfo.get( var );
    }
    
    public int getRowValues(long iobs, Object[] outValues) {
        // Method not implemented yet.
        return 0;
    }


}
