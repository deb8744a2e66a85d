package com.ralnoro.servlet.tbeans.olaptableview.html.features;

import com.ralnoro.dataselectors.dataitems.OLAPTableRoles;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.servlet.tbeans.BaseTransformation2;
import com.ralnoro.servlet.tbeans.TransformationInterface;
import com.ralnoro.servlet.tbeans.tableview.ajax.AJAXPacket;
import com.ralnoro.storage.iquery.BusinessQueryToOLAPDataSetAdapter;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.util.log.CommonLoggerInterface;
import com.ralnoro.util.log.LoggerRepository2;
import com.ralnoro.util.log.fs.ServicesLogFactory;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * OLAPDnDAction is responsible for operating actions on the OLAP Table (move, add, remove items, etc.)
 * 
 * 
 */

public class OLAPDnDAction {
    OLAPDnDDataModel _model;
    
    /* 
     * Fields for the action to be performed on the data model
     */
    private String[] _sourceItemIds;  // IDs of the source items
    private String _sourceHeader; // Name of the source item 
    private String _sourceAxis; // Axis (Row or Column) of the source item
    private String _targetHeader; // Name of the target item that defines the destination for the source item in the axis
    private String _targetAxis; // Axis to which the item will be moved
    private String _placement; // Placement of the item on the target axis with respect to the target header 
    
    /*
     * Additional fields to simplify the task
     */
    private List _allItems; // All the items in the dataset (regardless of whether they are selected or not)
    private List _selectedItems; // All the items selected in the dataset (measures and dimensions)
    private List _targetAxisItems; // Items selected or fetched for the target axis
    private Role _targetRole; // Role of the target axis
    
    /**
     * Constructs an OLAPDnDAction object.
     * @param dataset
     *            Dataset adapter wrapping the business query
     */
    public OLAPDnDAction(BusinessQueryToOLAPDataSetAdapter dataset) {
        this(new BQOLAPDnDDataModel(dataset));
    }
    
    /**
     * Constructs an OLAPDnDAction object.
     * @param model
     *            Model on which the action will be performed
     */
    public OLAPDnDAction(OLAPDnDDataModel model) {
        _model = model;
    }
    
    
    /* 
     * Public Methods 
     */
    
    /**
     * Parses the request and update the model.
     * @param request
     *            Current request parameters
     * @return The updated model
     */
    public OLAPDnDDataModel update(HttpServletRequest request) throws Exception {
        parseParameters(request);
        return update();
    }
    
    /**
     * Parses the parameters and stores the values into local fields.
     * 
     * @param request
     *            Current request parameters
     */
    private void parseParameters(HttpServletRequest request) {
        _sourceItemIds = request.getParameterValues("sourceDII");
        _sourceHeader = request.getParameter("sourceHeader");
        _sourceAxis = request.getParameter("sourceAxis");
        
        _targetHeader = request.getParameter("header");
        _targetAxis = request.getParameter("axis");
        // The "axis" parameter must be present; only "1" selects rows, and any other value selects
        // columns.
        _targetRole = (_targetAxis.equals("1")) ? Role.ROW : Role.COLUMN;
        
        // The "isBefore" parameter may also hold "CENTER"; see baseUpdate.
        _placement = request.getParameter("isBefore");
    }
    
    
    
    /**
     * Builds internal lists of the common items to the action.
     * @throws MetadataException
     */
    private void buildItemLists() throws MetadataException {
        _allItems = _model.getAvailableItems();
        _selectedItems = _model.getSelectedItems();
        _targetAxisItems = _model.getItems(_targetRole);
    }
    
    /**
     * Executes the action on the model.
     * 
     * @return The model modified according to the action
     */
    public OLAPDnDDataModel update() throws Exception {
        // Save current data in case the update fails. This way the
        // previous version can be restored
        List buCols = _model.getItems(Role.COLUMN);
        List buRows = _model.getItems(Role.ROW);
        List buBg = _model.getItems(Role.BACKGROUND);        
        boolean completed = false;
        try {
            baseUpdate();
            completed = true;
        }  finally {
            // This runs only when baseUpdate threw. The model is rebuilt from the saved column,
            // row and background lists and refreshed, and the exception still propagates.
            if (completed == false) {
                _model.removeItems(_model.getSelectedItems());
                _model.addItems(buCols, Role.COLUMN);
                _model.addItems(buRows, Role.ROW);
                _model.addItems(buBg, Role.BACKGROUND);   
                _model.refreshModel(); 
            }
        }

        return _model;
    }
    
    /**
     * Executes the action on the model.
     * 
     * @return The model modified according to the action
     */
    public OLAPDnDDataModel baseUpdate() throws Exception {
        // Only the literal "false" places after the target; null, "CENTER" and every other value
        // count as before.
        boolean isBefore = !"false".equals(_placement);
        
        // This must run before findTargetIndex, which searches _targetAxisItems and may switch it
        // and _targetRole to the other axis.
        buildItemLists();
        
        int targetIndex = findTargetIndex(isBefore);
        
        // The whole target axis is cleared in the model and rebuilt from the local list at the
        // end, so positions only need to be right in _targetAxisItems.
        _model.removeItems(_targetAxisItems);
        
        // "CENTER" counts as a before-placement, so targetIndex points at the target item itself.
        // Dropping that item leaves the index where the source items go, and the replaced item is
        // not added back to the model.
        if ("CENTER".equals(_placement) && targetIndex >= 0) { // We want to replace the target item
            _targetAxisItems.remove(targetIndex);
        }
        
        List sourceItems = new ArrayList();
        
        // removing the source items adjusts targetIndex accordingly
        targetIndex = removeAllSourceItems(sourceItems, targetIndex); 
        
        // A negative index means either a removal or a target found on neither axis. Only a
        // removal leaves the source items out; otherwise they are appended.
        if (targetIndex >= 0) {
            _targetAxisItems.addAll(targetIndex, sourceItems);
        }
        else {
            if (!"REMOVE".equals(_targetHeader)) {
                _targetAxisItems.addAll(sourceItems);
            }
        }
                 
        // This is the only step that writes the new order back to the model.
        _model.addItems(_targetAxisItems, _targetRole);
        _model.refreshModel();
        
        return (_model);

    }

    /**
     * Finds the range of the first contiguous block of measures in the list.
     * @return start index and end index (exclusive) of the block, or null if there are no measures
     */
    private int[] findMeasures(List sourceItems) {
        // For [D, M, M, D, M] the result is {1, 3}; the later M is ignored.
        int[] loc = new int[2];
        boolean foundFirst = false;
        for (int i = 0; i < sourceItems.size(); i++) {
            Object dataItem= sourceItems.get(i);
            if (_model.isMeasure(dataItem)) {
                if (!foundFirst) {
                    foundFirst = true;
                    loc[0] = i;
                }
                loc[1] = i+1;
            }
            else {
                if (foundFirst) { // we were in the measures and now I have a dimension
                    break; // not contiguous so done
                }
            }
        }
        if (!foundFirst) {
            return null;
        }
        return loc;
    }

    private int removeAllSourceItems(List sourceItems, int targetIndex) throws MetadataException {
        
        // Items found by id come before the item found by header. Each source item is then taken
        // off its current axis and the insertion index is adjusted.
        findSourceItemsById(sourceItems, targetIndex);
            
        findSourceItemsByHeader(sourceItems);
        
        // remove the source items from their current positions
        for (int i = 0; i < sourceItems.size(); i++) {
            Object item = sourceItems.get(i);
                
            //Remove from all source axis
            targetIndex = removeSourceItem(item, targetIndex); 
        }
    
        return targetIndex;
    }

    private void findSourceItemsById(List sourceItems, int targetIndex) {
        if (_sourceItemIds == null) {
            return;
        }
            
        List measures = new ArrayList();
        int measuresPos = -1;
        for (int i = 0; i < _sourceItemIds.length; i++) {
            String sourceItemId = _sourceItemIds[i];
            Object sourceItem = _model.findItemById(sourceItemId, _allItems);
            if (_model.isMeasure(sourceItem) ) {
                measures.add(sourceItem);
                measuresPos = sourceItems.size();
            }
            else {
                sourceItems.add(sourceItem);
            }
        }
        
        // For a removal the position does not matter, so measures simply go first.
        if ("REMOVE".equals(_targetHeader)) { // Not clear where to put it.
            sourceItems.addAll(0, measures);
            return;
        }
            
        /*
         *  If there are measures, they will be added to all
         *  the measures. If they are added at the front, the
         *  new set of measures will be in front. If they are
         *  at the end, the measures will go to the end.
         *  If there are no measures,  they should go next to the last measures
         */

        int addMeasuresAt = calculateMeasureAdjacency(targetIndex);
            
        // Where the dragged measures sit among the dragged dimensions depends on the target's
        // place next to the existing measures, so that after insertion they touch them. For the
        // target axis [D0, M1, M2, D3], index 3 (just behind the measures) puts them first, and
        // index 1 (just in front) puts them last.
        if (addMeasuresAt == 1) {
            sourceItems.addAll(0, measures);
        }
        else if (addMeasuresAt == -1) {
            sourceItems.addAll(measures);
        }
        else if (addMeasuresAt == 2 && sourceItems.size() == 0) {  // target is in the measures
            sourceItems.addAll(measures); //go to the end       
        }
        else if (measuresPos >= 0) {
            insertWithAllMeasures(measures, sourceItems, measuresPos);
        }
    }
        
   

    private int calculateMeasureAdjacency(int targetIndex) {
        int[] targetMeasuresLoc=  findMeasures(_targetAxisItems);
        // For [D0, M1, M2, D3], index 1 gives -1, index 3 gives 1, index 2 gives 2, and indexes 0
        // or -1 give 0. With no measures on the axis the result is always 0.
        int addMeasuresAt = 0;
        if (targetMeasuresLoc != null) { // may not be any measures
            if (targetIndex == targetMeasuresLoc[0]) { // in front of the measures
                addMeasuresAt = -1;                    
            }
            else if (targetIndex == targetMeasuresLoc[1]) { // behind the measures
                addMeasuresAt = 1;      
            }
            else if (targetIndex > targetMeasuresLoc[0] && targetIndex < targetMeasuresLoc[1]) { // in the middle of the measures
                addMeasuresAt = 2;  
            }
        }
        return addMeasuresAt;
    }

    /**
     * At pos this places the dragged measures that are not already selected, followed by all
     * selected measures. Dragged [Mx, My] with selected measures [My, Mz] at pos 1 of [D1, D2]
     * gives [D1, Mx, My, Mz, D2].
     */
    private void insertWithAllMeasures(List measures, List sourceItems, int pos) {
        List allMeasures = findAllMeasures(); // might skip measures                
        for (int i = 0; i < allMeasures.size(); i++) {
            Object item = allMeasures.get(i);
            measures.remove(item);
        }
        sourceItems.addAll(pos, allMeasures);
        // This is inserted second at the same index, so these measures end up ahead of the
        // selected ones.
        sourceItems.addAll(pos, measures);
    }
    
    private void findSourceItemsByHeader(List sourceItems) {
        if (_sourceHeader != null) {
            // The header is looked up among selected items first, then among all items; the result
            // is null when neither list holds it.
            Object sourceItem = findItemByDimension(_sourceHeader, _selectedItems);
            if (sourceItem == null) {
                sourceItem = findItemByDimension(_sourceHeader, _allItems);
            }
            
            //if measure and remove -> add to all (noop)
            //if measure and not remove -> add to all;
            //if dimension and remove -> add (noop)
            //if dimension and not remove -> add
            if ("REMOVE".equals(_targetHeader) || 
                    isMeasureItem(_targetHeader) || 
                    _model.isMeasure(sourceItem) == false) {
                sourceItems.add(sourceItem);
            } 
            else {
                // Dragging a measure header onto a non-measure target moves every selected
                // measure, not only the one under the header.
                sourceItems.addAll(findAllMeasures());
            }
            
        }    
        
    }
    
    private List findAllMeasures() {
        //if measure add all the measures
        ArrayList list = new ArrayList();
        for (int i = 0; i < _selectedItems.size(); i++) {
            Object item = _selectedItems.get(i);
            if (_model.isMeasure(item)) {
                list.add(item);
            }
         } 
        return list;
    }
    
    /**
     * Removes the source item from all selected axes. This means
     * that this is move not copy.
     * @param sourceItem  The item to be removed
     * @param targetIndex Target Position in the target axis as an index
     * @exception MetadataException
     * @return New target Position after removing the source items
     */
    private int removeSourceItem(Object sourceItem, int targetIndex) throws MetadataException {
        int oldIndex = _targetAxisItems.indexOf(sourceItem);
        
        // Removing an item that sits before the insertion point shifts that point left by one. For
        // [A, B, C, D] with index 3 (before D), moving A leaves [B, C, D] with index 2, still
        // before D.
        if (oldIndex >= 0 && targetIndex >= 0 && oldIndex < targetIndex) {
            targetIndex--;
        }
        
        // Target axis items were already taken out of the model in baseUpdate, so only the local
        // list changes here. Items on another axis are removed from the model directly, and
        // unselected items need no removal.
        if (oldIndex != -1) { // Found on target axis
            _targetAxisItems.remove(oldIndex); // Remove from target axis
        } 
        else {
            if (_selectedItems.contains(sourceItem)) { // Searches on all axes
                _model.removeItem(sourceItem);
            }
        }
        
        return targetIndex;
    }

    /**
     * Searches the target header on the affected axis and returns its index
     * @exception MetadataException
     * @param isBefore  True if the item is to be moved in front of the target item
     * @return index of the target header
     */
    private int findTargetIndex(boolean isBefore) throws MetadataException {
        int targetIndex = -1;
        
        if ("REMOVE".equals(_targetHeader)) { // All source items are removed
            return -1;
        }
        
        targetIndex = findItemIndex(_targetHeader, _targetAxisItems);
        
        // A header missing from the target axis is searched on the other axis; a hit there
        // switches the action to that axis.
        if (targetIndex < 0) { // Not found in the same axis, search the other axis
            targetIndex = findTargetOtherAxis();
        }
            
        if (targetIndex >= 0) {
            targetIndex = skipMeasures(isBefore, targetIndex);
        }
        
        return (targetIndex);    
    }

    private int skipMeasures(boolean isBefore, int targetIndex) {
        List items = _targetAxisItems;
        // When placing after the target, the "Measures" header skips the whole following run of
        // measures, and any other header moves one slot further. The result may equal the list
        // size, which addAll treats as appending.
        if (isBefore == false) { // it is not inserting the item before the target item
            if (isMeasureDimension(_targetHeader)) {
                targetIndex = skipMeasures(targetIndex, items);     
            }
            else {
                targetIndex++;
            }
        }
        return targetIndex;
    }

    protected boolean isMeasureDimension(String header) {
        return "Measures".equals(header);
    }
    
    protected boolean isMeasureItem(String header) {
        // A leading "$" marks a measure header; the header must not be null.
        return header.startsWith("$");
    }

    protected String convertMeasureItem(String header) {
        return header.substring(1);
    }
    

    /**
     * Checking starts at i + 1 and stops at the first non-measure or at the list end. For [D, M,
     * M, D], starting from 1 or from 2 both return 3.
     */
    private int skipMeasures(int i, List items) {
        // advance past the following measures
        while (true) {
            i++;
            if (i >= items.size()) {
                break;
            }
            Object item = items.get(i);

            if (_model.isMeasure(item) == false) {
                break;
            }
        }
        return i;
    }

    /**
     * Searches the target header on the opposite axis to the source axis (row in this case) and
     * returns its index. If found, the target axis changes to the other axis.
     * @exception MetadataException
     * @return index of the target header
     */
    private int findTargetOtherAxis() throws MetadataException {
        Role crossRole = ((_targetRole == Role.COLUMN) ? Role.ROW : Role.COLUMN);
        List crossItems = _model.getItems(crossRole);
        int targetIndex = findItemIndex(_targetHeader, crossItems);
        if (targetIndex >= 0) {
            _targetRole = crossRole;
            _targetAxisItems = crossItems;
        }
        return targetIndex;
    }

    /**
     * Finds the source header dataitem from the list of all items.
     * 
     * @param sourceHeader
     *            Name of the header
     * @param allItems
     *            List of items to search
     * @return A dataItem for the source header, or null if not found
     */
    private Object findItemByDimension(String sourceHeader, List allItems) {
        int index = findItemIndex(sourceHeader, allItems);
        if (index < 0) {
            return null;
        }
        return allItems.get(index);
    }

    private int findItemIndex(String header, List items) {
        boolean isMeasure = isMeasureItem(header);
        // A "$" header is matched as a measure with the prefix removed; any other header is
        // matched as a dimension.
        return (isMeasure == true) ? _model.findMeasureIndex(convertMeasureItem(header),items) : 
            _model.findDimensionIndex(header, items);
    }

    
    
    /* 
     * ItemMatchers 
     */
    public ItemMatcher getDimensionMatcher() {
        return _model.getDimensionMatcher();
    }

    public void setDimensionMatcher(ItemMatcher dimensionMatcher) {
        _model.setDimensionMatcher(dimensionMatcher);
    }
    
    public ItemMatcher getMeasureMatcher() {
        return _model.getMeasureMatcher();
    }
    

    public void setMeasureMatcher(ItemMatcher measureMatcher) {
        _model.setMeasureMatcher(measureMatcher);
    }


    public ItemMatcher getItemByIdMatcher() {
        return _model.getItemByIdMatcher();
    }


    public void setItemByIdMatcher(ItemMatcher itemByIdMatcher) {
        _model.setItemByIdMatcher(itemByIdMatcher);
    }
    
  /* Getter and Setter */
    @Override
    public String toString() {
        StringBuffer builder = new StringBuffer();
        builder.append("OLAPDnDAction").append(_sourceHeader).append("/").append(_sourceAxis);
        builder.append(", [");
        if (_sourceItemIds != null) {
            for (int i = 0; i < _sourceItemIds.length; i++) {
                if (i != 0) {
                    builder.append(",");
                }
                builder.append(_sourceItemIds[i]);
            }
        }
        builder.append("] to ").append(_placement).append(" target: ").append(_targetHeader).append("/").append(_targetAxis);
        return builder.toString();
    }
    
    
    public String[] getSourceItemId() {
        return _sourceItemIds;
    }


    public void setSourceItemId(String[] sourceItemIds) {
        this._sourceItemIds = sourceItemIds;
    }


    public String getSourceHeader() {
        return _sourceHeader;
    }


    public void setSourceHeader(String sourceHeader) {
        this._sourceHeader = sourceHeader;
    }


    public String getSourceAxis() {
        return _sourceAxis;
    }


    public void setSourceAxis(String sourceAxis) {
        this._sourceAxis = sourceAxis;
    }


    public String getTargetHeader() {
        return _targetHeader;
    }


    public void setTargetHeader(String targetHeader) {
        this._targetHeader = targetHeader;
    }


    public String getTargetAxis() {
        return _targetAxis;
    }


    public void setTargetAxis(String targetAxis) {
        this._targetAxis = targetAxis;
    }


    public String getPlacement() {
        return _placement;
    }


    public void setPlacement(String placement) {
        this._placement = placement;
    }

    /**
     * @return The dataset of the underlying model, or null if there is none
     */
    public OLAPDataSetInterface getDataSet() {
        // If the roles model's business model is itself a dataset, that is returned. Otherwise its
        // adapter is returned, which refreshModel replaces on each run, or null when the model was
        // built without one.
        if (_model instanceof BQOLAPDnDDataModel) {
            return ((BQOLAPDnDDataModel)_model).getDataSet();
        }
        if (_model instanceof OLAPRolesDnDDataModel) {
            OLAPRolesDnDDataModel model = (OLAPRolesDnDDataModel) _model;
            if (model.getModel() instanceof OLAPDataSetInterface) {
                return (OLAPDataSetInterface)model.getModel();
            }
            return model.getDataSet();
        }
        return null;
    }

    
    
    /*
     * These logger methods are intended solely for internal use.
     */

    private static CommonLoggerInterface getLogger() {
        return getLogger(OLAPDnDAction.class);
    }

    private static CommonLoggerInterface getLogger(Class clazz) {
        CommonLoggerInterface log = LoggerRepository2.getLogger(clazz.getPackage().getName(), new ServicesLogFactory());
        return log;
    }
    
    public static void servletInvocationMethod(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String id = request.getParameter("id");
        // The four-character "_otv" suffix is dropped to get the session attribute name of the
        // table bean.
        if (id.endsWith("_otv")) {
            id = id.substring(0, id.length() - 4);
        }
        HttpSession session = request.getSession();
        Object tbeanObj = session.getAttribute(id);  
        // A missing bean is logged and ends the request with a NullPointerException, so no packet
        // is sent.
        if (tbeanObj == null) {
            String message = "Component with id " + id + " not found on the session";
            getLogger().warn(message);
            throw new NullPointerException();
        }
        handleAction(request, response, tbeanObj);
    }
    
    public static void handleAction(HttpServletRequest request, HttpServletResponse response, Object tbeanObj)
    throws Exception, java.io.IOException {
     // get the bean wrapper object – works for tbeans
     OLAPBeanWrapper wrapper = (OLAPBeanWrapper) BeanWrapper.create(tbeanObj);;
     
     BusinessQueryToOLAPDataSetAdapter model = (BusinessQueryToOLAPDataSetAdapter) wrapper.getModel();
     
     // A roles model stored in the session under "dndmodel" is reused. Otherwise one is built from
     // the current query, column role first and row role second, matching the indexes 0 and 1 used
     // below.
     OLAPRolesDnDDataModel dndModel = (OLAPRolesDnDDataModel) request.getSession().getAttribute("dndmodel");
     
     if (dndModel == null) {
         OLAPTableRoles roles = new OLAPTableRoles(model.getBusinessQuery());
         roles.addRole("column", "Columns", "Columns", 1, 0);
         roles.addRole("row", "Rows", "Rows", 1, 0);
         // populate roles from the current query axes
         BusinessQuery bq = model.getBusinessQuery();
         List items = bq.getResultItems(Role.COLUMN);
         roles.getRoles()[0].addRoleItems(items);
         items = bq.getResultItems(Role.ROW);
         roles.getRoles()[1].addRoleItems(items);
         dndModel = new OLAPRolesDnDDataModel(roles, model);
     }
      
     final OLAPDnDAction action = new OLAPDnDAction(dndModel);
     
     action.update(request);

     // update the bean model with the action generated dataset
     if (action.getDataSet() != null) {
         // After refreshModel the roles model holds a new adapter, so the bean is switched to it.
         wrapper.setModel(action.getDataSet());
     }
     
     // set the request in the bean object wrapper, so the updated document
     // used to regenerate the table, will reflect the request parameters
     wrapper.setRequest(request);

     // create packet from bean wrapper document
     AJAXPacket packet = new AJAXPacket();
     // create entire table

     String html = generateEntireTable(wrapper.getBean());

     // pass the regenerated html back to the client
     packet.add(html, "type", "table");
     // get the outer tag div containerId from the bean wrapper
     String otvid = wrapper.getContainerId();
     
     packet.set("containerId", otvid);
     packet.send(response);
    }
    
    private static String generateEntireTable(TransformationInterface _table) throws IOException {
        StringWriter strOut = new StringWriter();
        PrintWriter strPrintWriter = new PrintWriter(strOut);
        // BaseTransformation2 renders a partial refresh with its own getRequest and getResponse;
        // any other transformation writes in full.
        if (_table instanceof BaseTransformation2) {
            BaseTransformation2 table2 = (BaseTransformation2) _table;
            table2.writePartialRefresh(table2.getRequest(), table2.getResponse(), strPrintWriter);  
        }
        else {
            _table.write(strPrintWriter);
        }
        String html = strOut.toString();
        return html;
    }
   
}
