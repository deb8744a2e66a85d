/*
 * Adapts a set of OLAP table roles and a business query to the drag-and-drop data model that
 * OLAPDnDAction edits. The roles named "column" and "row" hold the current axis items, and all
 * reads, additions and removals go to them. refreshModel copies their contents back into the query
 * as its result items and, when a dataset adapter was supplied, reruns the query. Because of this,
 * OLAPDnDAction changes the role lists first and calls refreshModel last, so the query only
 * changes at that step. Item matching reuses the matchers defined in BQOLAPDnDDataModel.
 */
package com.ralnoro.servlet.tbeans.olaptableview.html.features;

import com.ralnoro.dataselectors.dataitems.OLAPTableRoles;
import com.ralnoro.iquery.metadata.InvalidIDException;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataItemReference;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.business.StructureOfDataItem;
import com.ralnoro.storage.iquery.BusinessQueryToOLAPDataSetAdapter;
import com.ralnoro.storage.olap.OLAPDataSetInterface;
import com.ralnoro.util.RoleInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * OLAPRolesDnDDataModel is a DnD data model backed by OLAP table roles
 * and a business query.
 * 
 */

public class OLAPRolesDnDDataModel extends OLAPDnDDataModel {
    /**
     * getRole looks up axes in these roles by the names "column" and "row", so both must exist, as
     * handleAction sets them up.
     */
    private OLAPTableRoles _roles;
    private BusinessModel _bmodel;
    private BusinessQuery _query;
    /**
     * Stays null when only a query is given; refreshModel then updates the query without executing
     * anything.
     */
    private BusinessQueryToOLAPDataSetAdapter _dataset;

    OLAPRolesDnDDataModel(OLAPTableRoles roles, 
            BusinessQueryToOLAPDataSetAdapter dataset) {
        this(roles, dataset.getBusinessQuery());
        _dataset = dataset;
    }
    
    OLAPRolesDnDDataModel(OLAPTableRoles roles, BusinessQuery query) {
        _roles = roles;
        _query = query;
        _bmodel = query.getBusinessModel();
    }
     
    
    
    public BusinessModel getModel() {
        return _bmodel;
    }
    
    public BusinessQuery getQuery() {
        return _query;
    }
    
    public OLAPDataSetInterface getDataSet() {
        return _dataset;
    }

    
    private List createAddItemsList(Vector itemVector, Map itemmap) {
        Collection valueSet = itemmap.values();
        ArrayList itemsList = new ArrayList();
        // Select added items from the full array
        int numItems = itemVector.size();
        for (int i = 0; i < numItems; i++) {
            String itemid = (String) itemVector.get(i);
            if (itemid.substring(0, 1).equalsIgnoreCase("_")) {
                itemid = itemid.substring(1);
            }
            Object addItem = null;
            
            // First try to find a base table item
            addItem = itemmap.get(itemid);
            
            if (addItem == null) {
                // Have yet to find item perhaps it's a canvas item and we should look for a reference item
                Iterator valueIterator = valueSet.iterator();
                while (valueIterator.hasNext()) {
                    DataItem item = (DataItem) valueIterator.next();
                    if (item instanceof DataItemReference) {
                        DataItem parentItem = ((DataItemReference) item).getBaseDataItem();
                        try {
                            if (itemid.equals(parentItem.getID()))
                                addItem = item;
                           } catch (InvalidIDException e) {
                           }
                       
                    }
                }
            }
            itemsList.add((DataItem) addItem);
           
        }
        return itemsList;
    }



    
    /* DnDDataModel implementation */

    @Override
    public void addItems(List items, Role role) throws MetadataException  {
        // getRole returns null when no role of that name exists, so the call fails in that case.
        RoleInterface axis = getRole(role);
        axis.addRoleItems(items);
    }
    
    private RoleInterface getRole(Role role) {
        // Any role other than ROW, BACKGROUND included, maps to the column role, so
        // OLAPDnDAction's backup and restore of background items reads and writes the column list.
        String roleName = "column";
        
        if (role == Role.ROW) {
            roleName = "row";
        }
        
        RoleInterface[] roles = _roles.getRoles();
        for (int i = 0; i < roles.length; i++) {
            RoleInterface candidate = roles[i];
            if (candidate.getRoleName().equals(roleName)) {
                return candidate;
            }
        }
        return null;
    }

    @Override
    public List getAvailableItems() {
        return _roles.getRoleItems();
    }

    @Override
    public List getItems(Role role) {
        // Any exception, such as a missing role, is printed and turned into a null result instead
        // of propagating to the caller.
        try {
            return getRole(role).getRoleItems();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public List getSelectedItems() {
        // Columns come before rows; OLAPDnDAction uses this order when collecting measures and
        // checks membership against this list.
        ArrayList list = new ArrayList();
        list.addAll(getItems(Role.COLUMN));
        list.addAll(getItems(Role.ROW));
        return list;
    }

    @Override
    protected boolean isMeasure(Object item) {
        // The cast means every item handed in must be a DataItem.
        return ((DataItem)item).getStructure() == StructureOfDataItem.STRUCTURE_MEASURE;
    }
    
    @Override
    public void refreshModel() throws Exception {
        // Removing every result item before re-adding makes the query mirror the roles exactly,
        // columns first and then rows, so items dropped from the roles also leave the query.
        List dataItems = _query.getResultItems();
        _query.removeResultItems(dataItems);
        _query.addResultItems(getRole(Role.COLUMN).getRoleItems(), Role.COLUMN);
        _query.addResultItems(getRole(Role.ROW).getRoleItems(), Role.ROW);
        if (_dataset != null) {
            _dataset.refreshBusinessQuery(_query);
            _dataset.executeQuery();
            // The executed adapter is replaced by a fresh one over the same query, and getDataSet
            // returns this new object afterwards.
            _dataset = new BusinessQueryToOLAPDataSetAdapter(_query);  
        }
    }

    /**
     * Removes the source item from all selected axes. This means
     * that this is move not copy.
     * @param sourceItem  The item to be removed
     * @exception MetadataException
     */
    @Override
    public void removeItem(Object sourceItem) throws MetadataException {
        RoleInterface[] roles = _roles.getRoles();
        for (int i = 0; i < roles.length; i++) {
            RoleInterface role = roles[i];
            List roleItems = role.getRoleItems();
            if (roleItems.contains(sourceItem)) {
                role.removeRoleItem(sourceItem);
                // Only the first role holding the item loses it, so an item present in both axes
                // remains in the later one.
                break;
            }
        }
        
    }

    
    @Override
    public void removeItems(List items) throws MetadataException {
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            // Items are removed one at a time through removeItem, so an item found in no role is
            // skipped without error.
            removeItem(item);
        }
    }
    


    /* Methods to create the ItemMatchers */
    @Override
    protected ItemMatcher getDefaultDimensionMatcher() {
        // The dimension matcher is given the business model; the ID and measure matchers are built
        // without arguments.
        return new BQOLAPDnDDataModel.BQDimensionMatcher(_bmodel);
    }
      
    @Override
    protected ItemMatcher getDefaultItemByIdMatcher() {
        return new BQOLAPDnDDataModel.BQItemMatcher(); 
    }
    
    @Override
    protected ItemMatcher getDefaultMeasureMatcher() {
        return new BQOLAPDnDDataModel.BQMeasureMatcher();
    }


}
