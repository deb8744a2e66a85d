/*
 * Builds and configures HttpAction instances for graph areas: ascending and descending sort
 * actions under the categorization and analysis label actions, plus resize and zoom actions for
 * the data value area. newActionInstance instantiates the action class by reflection, attaches a
 * command and display values for the action type, then calls defineActionAttributes to show, hide
 * or retype attribute descriptors. createDefaultActions registers these actions per area, along
 * with order lists that place the two sort types under each label action. At request time,
 * getAreaScopeAttributeMap copies the area's attributes from the filter, and
 * getCustomAttributeValue resolves a value through the two resolvers.
 */
package com.ralnoro.actionprovider.support.graphics;

import com.ralnoro.actionprovider.ActionAttributeDescriptor;
import com.ralnoro.actionprovider.ActionOrderList;
import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.Area;
import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.actionprovider.HttpAction;
import com.ralnoro.commands.relational.SortCommand;
import com.ralnoro.entities.AttributeDescriptorInterface;
import com.ralnoro.swing.visuals.util.Util;

import java.util.HashMap;
import java.util.Map;

import javax.swing.table.TableModel;

/**
 * Action support for HTTP graphs: label sorting, resizing and zooming.
 */
public class HttpGraphSupport extends BaseGraphSupport 
{
    /** Label for the CATEGORIZATION_LABEL_ACTION */
    public static final String CATEGORIZATION_LABEL_ACTION = "CATEGORIZATION_LABEL_ACTION";
    /** Label for the ANALYSIS_LABEL_ACTION */
    public static final String ANALYSIS_LABEL_ACTION = "ANALYSIS_LABEL_ACTION";

    /** Label for the RESIZE_GRAPH_ACTION */
    public static final String RESIZE_GRAPH_ACTION = "RESIZE_GRAPH_ACTION";

    /** Label for the ZOOM_IN_GRAPH_ACTION */
    public static final String ZOOM_IN_GRAPH_ACTION = "ZOOM_IN_GRAPH_ACTION";

    /** Label for the ZOOM_OUT_GRAPH_ACTION */
    public static final String ZOOM_OUT_GRAPH_ACTION = "ZOOM_OUT_GRAPH_ACTION";

    /**
     * Passed as the prefix argument to RB.getStringResource, together with keys such as
     * zoomInTo.txt and sortAscendingBy.txt.
     */
    public static final String RB_KEY = "HttpGraphSupport.";

    /**
     * Maps an attribute name to a column name of the filter's TableModel; used only in
     * getCustomAttributeValue.
     */
    private ColumnNameResolver _columnNameResolver = new DefaultColumnNameResolver();

    /**
     * Looks up the graph value for the image map info, row and resolved column name; used only in
     * getCustomAttributeValue.
     */
    private GraphValueResolver _graphValueResolver = new DefaultGraphValueResolver();

    /**
     * Creates a HttpGraphSupport for the actionClass and registers the data value area.
     */
    public HttpGraphSupport(Class actionClass)
    {
        super(actionClass);
        // Only DATA_VALUE_AREA is added here; it is the area that receives the resize and zoom
        // defaults in createDefaultActions.
        addAreaType("DATA_VALUE_AREA");
    }

   /**
    * Define attributes specific to the action type.
    *
    * @param action
    * @param actionType
    * @return the given action.
    */
    protected BaseAction defineActionAttributes(BaseAction action, String actionType)
    {
        // A null action is returned unchanged. Label and resize types only get their type set,
        // because only sort and zoom types match a branch below.
        if (action != null)
        {
           action.setActionType(actionType);
           if (actionType.equals("ASCENDING_SORT_ACTION") || actionType.equals("DESCENDING_SORT_ACTION"))
           {
               try
               {
                  // model is set to null first, and its descriptor is then retyped as
                  // javax.swing.table.TableModel and hidden. The column descriptor is only hidden.
                  action.setAttribute("model", null);
                  AttributeDescriptorInterface descriptor = action.getAttributeDescriptor("model");
                  // Any exception in this block is caught and ignored, so the descriptors set
                  // before the failure keep their changes and the action is still returned.
                  descriptor.setType(BaseAction.getAttributeTypeFactory().
                    createAttributeType(null, 2000,
                         "javax.swing.table.TableModel"));
                  descriptor.setVisible(false);
                  descriptor = action.getAttributeDescriptor("column");
                  descriptor.setVisible(false);
               }
               catch (Exception e)
               {
               }
           }
           else if (actionType.equals(ZOOM_IN_GRAPH_ACTION) || actionType.equals(ZOOM_OUT_GRAPH_ACTION))
           {
               try
               {
                  // The row descriptor is shown. The same holds for zoomInPath and zoomOutPath,
                  // whose values are also marked not to be encoded.
                  action.setAttribute("row", null);
                  AttributeDescriptorInterface descriptor = action.getAttributeDescriptor("row");
                  descriptor.setVisible(true);
                  
                  // zoom paths are passed through without encoding
                  action.setAttribute("zoomInPath", null);
                  descriptor = action.getAttributeDescriptor("zoomInPath");
                  descriptor.setVisible(true);
                  // Only ActionAttributeDescriptor exposes setEncode; any other descriptor keeps
                  // its default encoding.
                  if (descriptor instanceof ActionAttributeDescriptor)
                  {
                     ((ActionAttributeDescriptor)descriptor).setEncode(false);
                  }
                  action.setAttribute("zoomOutPath", null);
                  descriptor = action.getAttributeDescriptor("zoomOutPath");
                  descriptor.setVisible(true);
                  if (descriptor instanceof ActionAttributeDescriptor)
                  {
                     ((ActionAttributeDescriptor)descriptor).setEncode(false);
                  }
               }
               catch (Exception e)
               {
               }
           }
        }
        // The same instance that was passed in is returned, so callers can chain this after
        // newActionInstance.
        return action;
    }

    /**
     * Creates a new instance of the action associated with the
     * actionType string. This action is intended to be saved in the
     * defaultActionMap. If you want to add a new action to a area default
     * map then define a filter and call getAction.
     *
     * @param actionType the type of action to instantiate.
     * @return action of the correct type, or null if there isn't one.
     */
    public BaseAction newActionInstance(String actionType)
    {
        // Delegates with a null area type, so a sort action built this way takes the short
        // description from the sort command label and not the analysis label text.
        return newActionInstance(null, actionType);
    }

    /**
     * Creates a new instance of the action associated with the
     * actionType string. This action is intended to be saved in the
     * defaultActionMap. If you want to add a new action to a area default
     * map then define a filter and call getAction.
     *
     * @param areaType the area the action is created for.
     * @param actionType the type of action to instantiate.
     * @return action of the correct type, or null if there isn't one.
     */
    public BaseAction newActionInstance(String areaType, String actionType)
    {
        HttpAction action = null;
        // If there is no action class, nothing is instantiated and null is returned.
        Class _actionClass = this.getActionClass();
        if (debug && _actionClass != null)
        {
              System.out.println("Class for " + actionType + " is " 
                    + _actionClass.getName());
        }
        if (_actionClass != null)
        {
            try
            {
                // The class needs an accessible no-argument constructor. Instantiation and access
                // failures return null; the cast to HttpAction is not caught, so a class of
                // another type throws.
                action = (HttpAction)_actionClass.newInstance();
            }
            catch (java.lang.InstantiationException ie)
            {
                return null;
            }
            catch (IllegalAccessException ie)
            {
                return null;
            }
            // actionType is compared by reference, so it must be the same String instance as the
            // constant or the interned literal. An equal string built at runtime falls through to
            // the final else and yields null.
            if (actionType == CATEGORIZATION_LABEL_ACTION)
            {
                 // %areaValue is the name given to both label actions, and both get the same
                 // clickForOptions.txt tooltip from the table view resources.
                 action.putValue("Name", "%areaValue");
                 action.putValue("ShortDescription",
                       com.ralnoro.actionprovider.support.tableview.RB.getStringResource("BaseTableViewSupport.",
                             "clickForOptions.txt", getLocale()));
                 action.setLink(false);
            }
            else if (actionType == ANALYSIS_LABEL_ACTION)
            {
                 action.putValue("Name", "%areaValue");
                 action.putValue("ShortDescription",
                       com.ralnoro.actionprovider.support.tableview.RB.getStringResource("BaseTableViewSupport.",
                             "clickForOptions.txt", getLocale()));
                 action.setLink(false);
            }
            else if (actionType == "ASCENDING_SORT_ACTION")
            {
               // The localized sort label serves as both the command name and the action Name; the
               // descending branch does the same with sortDescending.txt.
               String commandName = com.ralnoro.commands.relational.RB.getStringResource("SortCommand.",
                 "sortAscending.txt", getLocale());
               action.setCommand(new SortCommand(commandName, 0));
               action.putValue("Name", commandName);
               action.putValue("model", null);
               action.putValue("column", null);
               // Ascending and descending sort actions share this return status.
               action.setReturnStatus(24);
               // Compared by reference. createDefaultActions passes the literal, so the analysis
               // label area gets sortAscendingBy.txt; every other area, null included, gets the
               // sort label with its mnemonic removed.
               if (areaType == "ANALYSIS_LABEL_AREA")
                     action.putValue("ShortDescription",
                           RB.getStringResource(RB_KEY,"sortAscendingBy.txt", getLocale()));                     
               else
                     action.putValue("ShortDescription",
                             Util.getLabelWithoutMnemonic(
                   com.ralnoro.commands.relational.RB.getStringResource("SortCommand.",
                   "sortAscending.txt", getLocale())));
            }
            else if (actionType == "DESCENDING_SORT_ACTION")
            {
               String commandName = com.ralnoro.commands.relational.RB.getStringResource("SortCommand.",
                 "sortDescending.txt", getLocale());
               action.setCommand(new SortCommand(commandName, 1));
               action.putValue("Name", commandName);
               action.putValue("model", null);
               action.putValue("column", null);
               action.setReturnStatus(24);
               if (areaType == "ANALYSIS_LABEL_AREA")
                  action.putValue("ShortDescription",
                        RB.getStringResource(RB_KEY,"sortDescendingBy.txt", getLocale()));
               else
                  action.putValue("ShortDescription",
                        Util.getLabelWithoutMnemonic(
                com.ralnoro.commands.relational.RB.getStringResource("SortCommand.", 
                "sortDescending.txt", getLocale())));
            }
            else if (actionType == RESIZE_GRAPH_ACTION)
            {
               // resizedColumns is hidden here and not in defineActionAttributes;
               // ResizeCommand.getCommandStatus reads this attribute from the filter.
               ResizeCommand resizeCommand = new ResizeCommand();
               action.setCommand(resizeCommand);
               action.putValue("resizedColumns", null);
               action.getAttributeDescriptor("resizedColumns").setVisible(false);
            }
            else if (actionType == ZOOM_IN_GRAPH_ACTION)
            {
               // The zoom in and zoom out branches differ only in their command and the
               // zoomInTo.txt or zoomOutTo.txt tooltip. tilechart is hidden, and row and the zoom
               // paths are handled in defineActionAttributes.
               action.setCommand(new ZoomInCommand());

               action.putValue("tilechart", null);
               action.getAttributeDescriptor("tilechart").setVisible(false);
               action.putValue("ShortDescription", RB.getStringResource(RB_KEY,"zoomInTo.txt", getLocale()));
            }
            else if (actionType == ZOOM_OUT_GRAPH_ACTION)
            {
               action.setCommand(new ZoomOutCommand());

               action.putValue("tilechart", null);
               action.getAttributeDescriptor("tilechart").setVisible(false);
               action.putValue("ShortDescription", RB.getStringResource(RB_KEY,"zoomOutTo.txt", getLocale()));
            }
            else
            {
               // An unknown type discards the new instance and returns null.
               return null;
            }
            // Runs only after a branch has configured the action, so defineActionAttributes works
            // on an action that already has its command and values.
            action.setActionType(actionType);
            defineActionAttributes(action, actionType);
        }
        return action;
    }

   /**
    * Creates the default actions and action order lists for the label and data value areas.
    */
   protected void createDefaultActions()
   {
        // The base defaults are created first; this method then adds entries for the two label
        // areas and the data value area.
        super.createDefaultActions();

        //////////////////////////////////////////////////////////////////////
        // CATEGORIZATION_LABEL_ACTION
        //////////////////////////////////////////////////////////////////////
        HttpAction categorizationLabelAction =
              (HttpAction)newActionInstance("CATEGORIZATION_LABEL_AREA", CATEGORIZATION_LABEL_ACTION);
        // The analysis label action is created here, but it is registered only after the analysis
        // order list is set further down.
        HttpAction analysisLabelAction =
               (HttpAction)newActionInstance("ANALYSIS_LABEL_AREA", ANALYSIS_LABEL_ACTION);

        // The order list ties the label action type to the two sort types, ascending before
        // descending.
        ActionOrderList categorizationLabelOrderList = new ActionOrderList("ROOT_NAME", 2);
        categorizationLabelOrderList.setActionType(CATEGORIZATION_LABEL_ACTION);
        categorizationLabelOrderList.add("ASCENDING_SORT_ACTION");
        categorizationLabelOrderList.add("DESCENDING_SORT_ACTION");
        setActionOrderList(categorizationLabelOrderList, null, "CATEGORIZATION_LABEL_AREA");

        // These are the actions for the sort action in the label
        HttpAction labelSortDescendingAction =
              (HttpAction)newActionInstance("CATEGORIZATION_LABEL_AREA", "ASCENDING_SORT_ACTION");
        // Despite their names, labelSortDescendingAction holds the ASCENDING_SORT_ACTION instance
        // and labelSortAscendingAction the DESCENDING_SORT_ACTION one. Registration below adds the
        // descending-type instance first.
        HttpAction labelSortAscendingAction =
              (HttpAction)newActionInstance("CATEGORIZATION_LABEL_AREA", "DESCENDING_SORT_ACTION");
        // The sort actions are built with the categorization area type, so their tooltips come
        // from the sort command label.
        addDefaultAction(categorizationLabelAction, "CATEGORIZATION_LABEL_AREA");

        addDefaultAction(labelSortAscendingAction, "CATEGORIZATION_LABEL_AREA");
        addDefaultAction(labelSortDescendingAction, "CATEGORIZATION_LABEL_AREA");
        
        //////////////////////////////////////////////////////////////////////
        // ANALYSIS_LABEL_ACTION
        //////////////////////////////////////////////////////////////////////

        ActionOrderList analysisLabelOrderList = new ActionOrderList("ROOT_NAME", 2);
        analysisLabelOrderList.setActionType(ANALYSIS_LABEL_ACTION);
        analysisLabelOrderList.add("ASCENDING_SORT_ACTION");
        analysisLabelOrderList.add("DESCENDING_SORT_ACTION");
        // The analysis label area repeats the categorization setup. Because its sort actions are
        // built with ANALYSIS_LABEL_AREA, their tooltips use the sortAscendingBy.txt and
        // sortDescendingBy.txt texts.
        setActionOrderList(analysisLabelOrderList, null, "ANALYSIS_LABEL_AREA");
        // These are the actions for the sort action in the label
        HttpAction analysisLabelSortDescendingAction =
              (HttpAction)newActionInstance("ANALYSIS_LABEL_AREA", "ASCENDING_SORT_ACTION");
        HttpAction analysisLabelSortAscendingAction =
              (HttpAction)newActionInstance("ANALYSIS_LABEL_AREA", "DESCENDING_SORT_ACTION");
        addDefaultAction(analysisLabelAction, "ANALYSIS_LABEL_AREA");
        addDefaultAction(analysisLabelSortAscendingAction, "ANALYSIS_LABEL_AREA");
        addDefaultAction(analysisLabelSortDescendingAction, "ANALYSIS_LABEL_AREA");


        //////////////////////////////////////////////////////////////////////
        // RESIZE_GRAPH_ACTION
        //////////////////////////////////////////////////////////////////////
        HttpAction resizeAction =
            (HttpAction)newActionInstance("DATA_VALUE_AREA", RESIZE_GRAPH_ACTION);
        // The resize, zoom in and zoom out actions all share DATA_VALUE_AREA, the area registered
        // in the constructor.
        addDefaultAction(resizeAction, "DATA_VALUE_AREA");

        HttpAction zoomInAction =
              (HttpAction)newActionInstance("DATA_VALUE_AREA", ZOOM_IN_GRAPH_ACTION);
        addDefaultAction(zoomInAction, "DATA_VALUE_AREA");
        
        HttpAction zoomOutAction =
              (HttpAction)newActionInstance("DATA_VALUE_AREA", ZOOM_OUT_GRAPH_ACTION);
        addDefaultAction(zoomOutAction, "DATA_VALUE_AREA");

   }
   
   /**
    * Builds a new map for each call, holding the attributes the actions of the filter's area read.
    * The area type must not be null, or the first equals call throws.
    */
   protected Map getAreaScopeAttributeMap(ActionSupportFilter filter)
   {
       HashMap areaScopeAttributeMap = new HashMap();
       String areaType = filter.getAreaType();

       // Label and categorization value areas share model, column and areaValue. If one of these
       // lookups throws, the exception is ignored and the map keeps the entries added before it.
       if (areaType.equals("CATEGORIZATION_VALUE_AREA") ||
             areaType.equals("CATEGORIZATION_LABEL_AREA") ||
             areaType.equals("ANALYSIS_LABEL_AREA"))
       {
           try
           {
                   areaScopeAttributeMap.put("model", filter.getAttribute("model"));
                   areaScopeAttributeMap.put("column", filter.getAttribute("column"));
                   areaScopeAttributeMap.put("areaValue", filter.getAttribute("areaValue"));
           }catch(Exception e)
           {}
       }
       else if (areaType.equals("DATA_VALUE_AREA"))
       {
          // The data value area copies attributes for resize, zoom and tilechart. Values are
          // stored even when null, and here a failing lookup is not caught.
          areaScopeAttributeMap.put("resizedColumns", filter.getAttribute("resizedColumns"));
          areaScopeAttributeMap.put("tilechart", filter.getAttribute("tilechart"));
          areaScopeAttributeMap.put("row", filter.getAttribute("row"));
          areaScopeAttributeMap.put("zoomInPath", filter.getAttribute("zoomInPath"));
          areaScopeAttributeMap.put("zoomOutPath", filter.getAttribute("zoomOutPath"));
          areaScopeAttributeMap.put("zoominlabel", filter.getAttribute("zoominlabel"));
          areaScopeAttributeMap.put("zoomoutlabel", filter.getAttribute("zoomoutlabel"));
       }

       // Areas that match neither branch get an empty map.
       return areaScopeAttributeMap;
   }

    /**
     * Treats every area as valid.
     */
    protected boolean validArea(Area area, ActionSupportFilter filter)
    {
        // Always returns true, so no area is filtered out at this level.
        return true;
    }

   protected Map initializeShortActionTypeMap()
   {
       // The base map is extended, and these four codes replace any entries the base gives for the
       // same keys.
       Map shortActionTypeMap = super.initializeShortActionTypeMap();

       shortActionTypeMap.put(ANALYSIS_LABEL_ACTION, "_AL");
       shortActionTypeMap.put(CATEGORIZATION_LABEL_ACTION, "_CL");
       shortActionTypeMap.put("ASCENDING_SORT_ACTION", "_AS");
       shortActionTypeMap.put("DESCENDING_SORT_ACTION", "_DS");

       return shortActionTypeMap;
   }


   protected Object getCustomAttributeValue(String attributeName, ActionSupportFilter filter)
   {
      // Returns null unless the filter's model attribute is a TableModel.
      Object object = filter.getAttribute("model");
      Object valueAt = null;

      if (object instanceof TableModel)
      {
         TableModel tableModel = (TableModel)object;

         // attributeName is resolved to a column name first; that name, not attributeName, is
         // passed to the value resolver.
         String columnName = _columnNameResolver.getColumnName(tableModel, attributeName);

         Object imageMapInfo = filter.getAttribute("imagemapinfo");
         // The row attribute must be an Integer or null; any other type throws a
         // ClassCastException here.
         Integer row = (Integer)filter.getAttribute("row");

         // The value resolver receives the image map info and row exactly as the filter holds
         // them, with no null checks here.
         valueAt = this._graphValueResolver.getValueAt(imageMapInfo, row, columnName);
      }
      return valueAt;
   }
}
// end class
