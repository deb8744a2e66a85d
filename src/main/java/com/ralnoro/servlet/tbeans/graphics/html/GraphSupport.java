/*
 * Renders a graph's client-side HTML image map: a script block that tracks which map area has
 * focus, a map element whose area tags carry popup action menus for axis and legend labels,
 * tooltips for data values, and then the popup menus themselves. writeClientMap drives everything.
 * It stores the image map info in bcimi or pimi, collects each label's actions from the graph's
 * action provider through writeActions, writeLabelZoneActions and writeLabelActions, and writes an
 * area tag per label through writePopup. Popup menus gather in popupMenuList and are written after
 * the map closes. For actions to appear, call setModel first; call setColumnInfo first so labels
 * resolve to column indexes.
 */
package com.ralnoro.servlet.tbeans.graphics.html;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.entities.AttributeSetException;
import com.ralnoro.graphics.components.AnalysisVariableList;
import com.ralnoro.graphics.components.ChartImageMapInfo;
import com.ralnoro.graphics.components.ClassificationVariableList;
import com.ralnoro.graphics.components.LabelZoneList;
import com.ralnoro.graphics.components.PlotImageMapInfo;
import com.ralnoro.graphics.components.PlotVariableList;
import com.ralnoro.graphics.components.Variable;
import com.ralnoro.graphics.components.VariableList;
import com.ralnoro.servlet.tbeans.graphics.BaseGraph;
import com.ralnoro.servlet.tbeans.menus.model.PopupMenuItem;
import com.ralnoro.servlet.tbeans.menus.popupmenu.html.PopupMenu;
import com.ralnoro.swing.util.ActionUtils;
import com.ralnoro.util.log.CommonLoggerInterface;
import com.ralnoro.util.log.LoggerRepository2;

import java.awt.Rectangle;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableModel;

@SuppressWarnings( { "unchecked" })
public class GraphSupport extends BaseGraphSupport
{
    // The graph being rendered; it supplies the element id prefix, request, response, action
    // provider and visibility flags.
    private BaseGraph baseGraph=null;
    boolean allActionsVisible=true;

    // plot action area types
    ActionSupportFilter analysisLabelFilter;
    // Shared by all category, subgroup, column and row label zones; its attributes are overwritten
    // for each label in getActions.
    ActionSupportFilter categorizationLabelFilter;
    // Passed to the tooltip writer for data value areas, but only when writeClientMap decides
    // actions are written.
    ActionSupportFilter datavalueFilter;

    protected String[] columnLevelLabels;
    private TableModel tableModel;
    // At most one of bcimi and pimi is non-null, and they are reset on every writeClientMap call;
    // the private list accessors below choose their source from whichever one is set.
    private ChartImageMapInfo bcimi;
    private PlotImageMapInfo pimi;

    // Menus built for individual labels during one writeClientMap pass; they are handed to the
    // tooltip writer, written after the closing map tag, and then cleared.
    private List popupMenuList=new ArrayList();
    // Each setColumnInfo call appends to this list; getColumnIndex scans it in insertion order.
    private List columnInfo=new ArrayList();
    // Holds every menu built for a label zone in the current pass, so that actions for variable
    // lists, which have no shape of their own, are appended to those menus.
    private List classificationPopupMenuList=new ArrayList();

    private CommonLoggerInterface log = null;
    public GraphSupport(BaseGraph g)
    {
        super(g);
        this.baseGraph=g;
        log = LoggerRepository2.getLogger(GraphSupport.class.getPackage().getName(), null);
        // Must run before the filters are built, since each filter reads the action support type
        // from the graph.
        g.setActionSupportType("GRAPH_SUPPORT");
        this.analysisLabelFilter=new ActionSupportFilter(baseGraph.getActionSupportType(),"ANALYSIS_LABEL_AREA", baseGraph,false);
        this.categorizationLabelFilter=new ActionSupportFilter(baseGraph.getActionSupportType(),"CATEGORIZATION_LABEL_AREA", baseGraph,false);
        this.datavalueFilter=new ActionSupportFilter(baseGraph.getActionSupportType(),"DATA_VALUE_AREA", baseGraph);
    }
    // The model is attached to every filter and searched by column name in getColumnIndex;
    // writeClientMap writes no actions while it is null.
    public void setModel(TableModel model)
    {
        this.tableModel=model;
    }

    public TableModel getModel()
    {
        return tableModel;
    }
    /*
     * renders the actions for all areas that will support an action in a web browser

     * @param out the java.io.PrintWriter use to client
     */
    private void writeActions(java.io.PrintWriter out)
    {
        baseGraph.getActionProvider();

        // Clearing at the start means menus from an earlier pass never receive this pass's
        // variable-list items.
        classificationPopupMenuList.clear();
        popupMenuList.clear();
        try
        {
            categorizationLabelFilter.setAttribute("model",getModel());
            analysisLabelFilter.setAttribute("model",getModel());
        }
        catch(AttributeSetException ase)
        {
            // A failed attribute set is only logged; rendering continues with whatever the filters
            // already hold.
            log.error(ase.getMessage(),ase);
        }

        // look for actions on categorization variables

        // preprocess a collection of zones (like 'austin' 'chicago' 'chache')
        // not used for Scatter plots
        if(getCategoryLabelZoneList()!=null && !(baseGraph instanceof ScatterPlot))
        {
            // Scatter plots skip their category zones here and instead get actions from the plot's
            // X variable list further down.
            writeLabelZoneActions(out,getCategoryLabelZoneList(),categorizationLabelFilter);
        }

        // process SubgroupLabelZone
        if(getSubgroupLabelZoneList()!=null)
            writeLabelZoneActions(out,getSubgroupLabelZoneList(),categorizationLabelFilter);

        // process Column Variable Level
        if(getColumnLabelZoneList()!=null)
            writeLabelZoneActions(out,getColumnLabelZoneList(),categorizationLabelFilter);

        // process Row Variable Level
        if(getRowLabelZoneList()!=null)
            writeLabelZoneActions(out,getRowLabelZoneList(),categorizationLabelFilter);

        // look for actions on classification variable
        if(getCategoryLabelZoneList()!=null && baseGraph instanceof ScatterPlot)
        {
            // getXVariableList returns null for chart map info, so this only has an effect for
            // plot map info; writeVariableListActions ignores null.
            writeVariableListActions(out,getXVariableList(),analysisLabelFilter,classificationPopupMenuList);
        }

        // look for actions on response variable

        if(getResponseVariableList()!=null)
        {
            // Variable lists carry no shape, so these calls create no areas; their actions only
            // extend menus already placed in classificationPopupMenuList during this pass.
            writeVariableListActions(out,getResponseVariableList(),analysisLabelFilter,classificationPopupMenuList);
        }

        // look for actions on response2 variable

        if(getResponse2VariableList()!=null)
        {
            writeVariableListActions(out,getResponse2VariableList(),analysisLabelFilter,classificationPopupMenuList);
        }
    }
    // Walks the linked zone list through getNext. Tile charts look up actions by zone name, all
    // other graphs by zone label.
    private void writeLabelZoneActions(PrintWriter out, LabelZoneList labelZoneList, com.ralnoro.actionprovider.ActionSupportFilter filter)
    {
        if(labelZoneList==null) return;
        String label;
        for(LabelZoneList zone=labelZoneList;zone!=null;zone=zone.getNext())
        {
            label = baseGraph instanceof TileChart ? zone.getName() : zone.getLabel();
            writeLabelActions(out, label, zone.getShape(), filter, null);
        }
    }

    // Walks the linked variable list and passes a null shape, so actions can only be appended to
    // the shared menus in pmenus.
    private void writeVariableListActions(PrintWriter out, VariableList varList, com.ralnoro.actionprovider.ActionSupportFilter filter,List pmenus)
    {
        if(varList==null) return;
        for(VariableList variable=varList;variable!=null;variable=variable.getNext())
        {
            writeLabelActions(out, variable.getLabel(), null,filter,pmenus);
        }
    }

    // Works in two modes. When pmenus is null, it builds a fresh menu for this label and writes an
    // area for its shape. When pmenus is set, each HttpAction becomes an item appended to every
    // shared menu. It returns early when there are no actions, or when there is neither a shape
    // nor a shared list.
    private void writeLabelActions(PrintWriter out, String label, java.awt.Shape shape, com.ralnoro.actionprovider.ActionSupportFilter filter, List pmenus)
    {

        com.ralnoro.actionprovider.ActionList aList = getActions(label,filter);

        // nothing to do
        if (aList == null) return;

        // Without a shape there is no area to attach a menu of its own to, and without pmenus
        // there is nowhere else to put the items.
        if(pmenus==null && shape==null)
            return;

        PopupMenu popupMenu=null;
        if(pmenus==null)
        {
            popupMenu=new PopupMenu();
            popupMenu.setModel(new ArrayList());
            popupMenu.setRequest(baseGraph.getRequest());
            popupMenu.setResponse(baseGraph.getResponse());
        }
        // The action list's short description becomes the area's alt and title text.
        String altText=(String)aList.getValue("ShortDescription");

        // only the first action added to shared menus is preceded by a separator
        boolean addSeparator=true;
        // Only HttpAction entries and the SEPARATOR marker produce menu items; any other entry is
        // skipped.
        for(java.util.Iterator iter=ActionUtils.iterator(aList);iter.hasNext();)
        {
            Object o=iter.next();
            if(o instanceof com.ralnoro.actionprovider.HttpAction)
            {
                PopupMenuItem menuItem;
                com.ralnoro.actionprovider.HttpAction action=(com.ralnoro.actionprovider.HttpAction)o;

                menuItem=new PopupMenuItem();
                menuItem.setText((String)action.getValue("ShortDescription"));
                menuItem.setDisabled(!action.isEnabled());
                menuItem.setAlternateText((String)action.getValue("AlternateText"));
                menuItem.setUrl((String)action.getValue("URL"));
                menuItem.setImage((String)action.getValue("SmallIconName"));
                menuItem.setDisabledImage((String)action.getValue("SmallDisabledIconName"));

                String url=(String)action.getValue("URL");
                // A script URL is stored without its prefix; for example, "javascript:doIt()"
                // becomes the script "doIt()".
                if(url!=null && url.startsWith("javascript:"))
                {
                    menuItem.setJavascript(url.replaceFirst("javascript:",""));
                }
                else
                {
                    menuItem.setUrl(url);
                }

                if(pmenus!=null)
                {
                    popupMenu=null;
                    // The same item instance goes into every shared menu. For example, with two
                    // shared menus and three actions, each menu receives one separator followed by
                    // the three items.
                    for(int i=0;i<pmenus.size();i++)
                    {
                        popupMenu=(PopupMenu)pmenus.get(i);
                        if(addSeparator)
                        {
                            PopupMenuItem separator=new PopupMenuItem();
                            separator.setSeparator(true);
                            popupMenu.getModel().add(separator);
                        }
                        popupMenu.getModel().add(menuItem);
                    }
                    // Cleared after the first HttpAction, so the separator precedes only this
                    // label's first item in each shared menu.
                    addSeparator=false;
                }
                else
                {
                    popupMenu.getModel().add(menuItem);
                }
            }
            else if(o==com.ralnoro.actionprovider.ActionList.SEPARATOR)
            {
                // No link to add a menuitem seperator for anchors, using this approach

                PopupMenuItem menuItem=new PopupMenuItem();
                menuItem.setSeparator(true);
                // Lands in popupMenu as it stands: this label's menu, or in shared mode the last
                // shared menu filled above, if any.
                if(popupMenu!=null)
                    popupMenu.getModel().add(menuItem);
            }
        }

        // Empty menus are dropped. In shared mode nothing is written here, because writeClientMap
        // writes those menus later.
        if(popupMenu!=null && popupMenu.getModel()!=null && !popupMenu.getModel().isEmpty())
        {
            if(pmenus==null)
            {
                // Registered in popupMenuList for output after the map, and in the classification
                // list so later variable-list actions join this menu; shape is non-null here
                // because of the early return above.
                popupMenuList.add(popupMenu);
                classificationPopupMenuList.add(popupMenu);
                writePopup(out,popupMenu,altText,null,shape.getBounds());
            }
        }
    }

    // Writes, in order: the focus-tracking script, the opening map tag, label areas with their
    // menus, tooltips, the closing map tag, the collected popup menus, and finally the graph's
    // features. An imageMapInfo of any other type leaves both bcimi and pimi null, so every label
    // list is empty.
    public void writeClientMap(PrintWriter out,Object imageMapInfo) throws IOException
    {
        bcimi=null;
        pimi=null;
        if(imageMapInfo instanceof ChartImageMapInfo)
        {
            bcimi=(ChartImageMapInfo)imageMapInfo;
        }
        else if(imageMapInfo instanceof PlotImageMapInfo)
        {
            pimi=(PlotImageMapInfo)imageMapInfo;
        }
        // Defines per-graph globals named after the graph id. The activate function records the
        // focused area, and the menu function re-fires a keyup with a different key code on that
        // area when certain keys are pressed, so a menu can be opened from the keyboard.
        out.println(
                "<script type=\"text/javascript\">\n" +
                        "var " + baseGraph.getId() + "_selectedArea = null;\n" +
                        baseGraph.getId() + "_activate = function(element,hasFocus) {\n"+
                        "  " + baseGraph.getId() + "_selectedArea = hasFocus ? element : null;\n" +
                        "}\n" +
                        baseGraph.getId() + "_menu = function(event) {\n" +
                        "  var newEventObject = document.createEventObject();\n" +
                        "  if (" + baseGraph.getId() + "_selectedArea &&" +
                        " ((event.keyCode == 121 && event.shiftKey) || event.keyCode == 93)) {\n" +
                        "    event.returnValue = false;\n" +
                        "    newEventObject.keyCode = 221;\n" +
                        "    " + baseGraph.getId() + "_selectedArea.fireEvent('onkeyup', newEventObject);\n" +
                        "    return false;\n" +
                        "  }\n"+
                        "  return true;\n"+
                        "}\n</script>"
        );
        // The map's name is the bare graph id, which lets the image reference it; its id adds a
        // "_map" suffix.
        out.println("<map id=\"" + baseGraph.getId() + "_map\" name=\"" + baseGraph.getId() + "\">");
        if(imageMapInfo!=null)
        {
            // Actions need visibility enabled, an action provider and a model; if any is missing,
            // only tooltips are written.
            boolean writeActions = baseGraph.isAllActionsVisible() &&
                    baseGraph.getActionProvider() != null && getModel()!=null;

            if (writeActions)
            {
                writeActions(out);
                try
                {
                    // Set after the label passes so that the tooltip writer's data value areas
                    // query actions against the current model.
                    datavalueFilter.setAttribute("model", getModel());
                }
                catch (AttributeSetException e)
                {
                    log.error(e.getMessage(), e);
                }
            }
            HtmlGraphUtil.writeTooltip(out,baseGraph,imageMapInfo,baseGraph.isToolTipEnabled(),writeActions ?datavalueFilter :null,popupMenuList);
            out.println("</map>");
            if (writeActions)
            {
                // Menus are emitted after the closing map tag and then discarded, so the next call
                // starts empty.
                for (int i = 0; i < popupMenuList.size(); i++)
                {
                    ((PopupMenu) popupMenuList.get(i)).write(out);
                }
                popupMenuList.clear();
                classificationPopupMenuList.clear();
            }
        }
        else
        {
            out.println("</map>");
        }
        // Runs whether or not any map info was given.
        baseGraph.writeFeatures(out);
    }


    // Writes one rectangular area tag. Its id is the graph id plus "_area" plus a number from
    // Util.getNumber. Its focus and blur handlers call the activate function from the map script.
    private void writePopup(PrintWriter out, PopupMenu popupMenu, String altText, String href, Rectangle rect)
    {
        String areaId=baseGraph.getId()+"_area"+com.ralnoro.util.Util.getNumber();

        out.print("<area id=\"" + areaId +
                "\" onfocus=\"" + baseGraph.getId() + "_activate(this,true)\"" +
                " onblur=\"" + baseGraph.getId() + "_activate(this,false)\"" +
                " shape=\"rect\" ");

        if(altText!=null)
        {
            out.print(" alt=\"");
            out.print(altText + "\" ");
            out.print("title=\"");
            out.print(altText + "\" ");
        }

        if(href!=null)
        {
            out.print("href=\"" + href + "\"");
        }
        else
        {
            // With no href the area still renders as a link but navigates nowhere.
            out.print("href=\"javascript: void 0;\" ");
        }

        if(popupMenu!=null)
        {
            com.ralnoro.servlet.util.ComponentPropertyManager cpm=com.ralnoro.servlet.util.ComponentPropertyManager.getInstance(baseGraph.getRequest());
            String launchEvent= cpm.getContextMenuLaunchEvent();
            // The launch event is compared ignoring case, and "oncontextmenu" is mapped to
            // "onrightclick" before the menu is attached to the area.
            if(launchEvent.equalsIgnoreCase("oncontextmenu")) launchEvent="onrightclick";
            popupMenu.attachTo(areaId, null, launchEvent);
        }
        out.print(" coords=\"");
        // Converts the rectangle to left, top, right, bottom; for example, x 10, y 20, width 30,
        // height 40 gives "10,20,40,60", each value truncated to an int.
        out.print((int)rect.getX() + "," + (int)rect.getY() + "," + (int)(rect.getX()+rect.getWidth()) + ","+ (int)(rect.getY()+rect.getHeight()));
        out.println("\">");
    }

    // Loads the filter with the model, the label's column index (set as both column and
    // modelColumn), the label itself and the viewer id, then asks the provider for actions. It
    // returns null when there is no provider or an attribute set fails.
    private com.ralnoro.actionprovider.ActionList getActions(String label, com.ralnoro.actionprovider.ActionSupportFilter filter)
    {
        com.ralnoro.actionprovider.ActionList actions=null;
        try
        {
            if(baseGraph.getActionProvider()!=null)
            {
                filter.setAttribute("model",getModel());
                filter.setAttribute("column", new Integer(getColumnIndex(label)));
                filter.setAttribute("modelColumn", new Integer(getColumnIndex(label)));
                filter.setAttribute("areaValue", label);
                filter.setViewerId(baseGraph.getId());
                actions=baseGraph.getActionProvider().getActions(filter);
            }
        }
        catch(AttributeSetException ase)
        {
            log.error(ase.getMessage(),ase);
        }
        return actions;
    }

    private LabelZoneList getSubgroupLabelZoneList()
    {
        if(bcimi!=null)
        {
            return bcimi.getSubgroupLabelZoneList();
        }
        else if(pimi!=null)
        {
            return pimi.getGroupLabelZoneList();
        }
        return null;
    }

    private LabelZoneList getCategoryLabelZoneList()
    {
        if(bcimi!=null)
        {
            return bcimi.getCategoryLabelZoneList();
        }
        else if(pimi!=null)
        {
            return pimi.getXLabelZoneList();
        }
        return null;
    }

    private LabelZoneList getResponseLabelZoneList()
    {
        if(bcimi!=null)
        {
            return bcimi.getResponseLabelZoneList();
        }
        else if(pimi!=null)
        {
            return pimi.getYLabelZoneList();
        }
        return null;
    }

    private LabelZoneList getResponse2LabelZoneList()
    {
        if(bcimi!=null)
        {
            return bcimi.getResponse2LabelZoneList();
        }
        else if(pimi!=null)
        {
            return pimi.getY2LabelZoneList();
        }
        return null;
    }

    private VariableList getXVariableList()
    {
        if(bcimi!=null)
        {
            return null;
        }
        else if(pimi!=null)
        {
            return (VariableList)pimi.getXVariableList();
        }
        return null;
    }

    private VariableList getResponseVariableList()
    {
        if(bcimi!=null)
        {
            return (VariableList)bcimi.getResponseVariableList();
        }
        else if(pimi!=null)
        {
            return (VariableList)pimi.getYVariableList();
        }
        return null;
    }

    private VariableList getResponse2VariableList()
    {
        if(bcimi!=null)
        {
            return (VariableList)bcimi.getResponse2VariableList();
        }
        else if(pimi!=null)
        {
            return (VariableList)pimi.getY2VariableList();
        }
        return null;
    }

    private LabelZoneList getColumnLabelZoneList()
    {
        if(bcimi!=null)
        {
            return bcimi.getColumnLabelZoneList();
        }
        else if(pimi!=null)
        {
            return pimi.getColumnLabelZoneList();
        }
        return null;
    }

    private LabelZoneList getRowLabelZoneList()
    {
        if(bcimi!=null)
        {
            return bcimi.getRowLabelZoneList();
        }
        else if(pimi!=null)
        {
            return pimi.getRowLabelZoneList();
        }
        return null;
    }

    // Returns the index of the first entry whose label matches ignoring case, or -1. Before that
    // match, each entry with index -1 triggers a scan of the model's column names, but a hit there
    // does not stop the outer loop. For example, with entries ("Sales", -1) and ("Region", 2),
    // label "region" and model column 0 named "Region", the scan sets 0 and then the second
    // entry's label match returns 2.
    private int getColumnIndex(String label)
    {
        int index=-1;
        for(int i=0;i<columnInfo.size();i++)
        {
            ColumnInfo ci=(ColumnInfo)columnInfo.get(i);

            if(ci.getLabel()!=null && ci.getLabel().equalsIgnoreCase(label))
            {
                index=ci.getIndex();
                break;
            }

            if(ci.getIndex()== -1)
            {
                for(int j=0;j<getModel().getColumnCount();j++)
                {
                    if(getModel().getColumnName(j).equalsIgnoreCase(label))
                    {
                        index=j;
                        break;
                    }
                }
            }
        }

        return index;
    }

    // One column's name, display label and model index, where -1 means the index is not known. The
    // name is stored but not read in this class.
    private static class ColumnInfo
    {
        private int index=-1;
        private String name;
        private String label;
        public ColumnInfo(String name,String label,int index)
        {
            setName(name);
            setLabel(label);
            setIndex(index);
        }
        public String getLabel()
        {
            return label;
        }
        public void setLabel(String l)
        {
            this.label=l;
        }
        public String getName()
        {
            return name;
        }
        public void setName(String name)
        {
            this.name=name;
        }
        public void setIndex(int index)
        {
            this.index=index;
        }
        public int getIndex()
        {
            return index;
        }
    }

    public List getColumnInfo() {return columnInfo;}

    // Appends one entry per node of a linked variable list, following getNext until null, chosen
    // by the variable's runtime type; any other Variable adds a single entry. The casts through
    // Object let these instanceof checks and downcasts compile whatever Variable's declared
    // relation to the list types is.
    public void setColumnInfo(Variable cv)
    {
        if((Object)cv instanceof AnalysisVariableList)
        {
            for(AnalysisVariableList vl=(AnalysisVariableList)(Object)cv;vl!=null;vl=(AnalysisVariableList)vl.getNext())
            {
                columnInfo.add(new ColumnInfo(vl.getColumnName(),vl.getLabel(),vl.getColumnIndex()));
            }
        }
        else if ((Object)cv instanceof ClassificationVariableList)
        {
            for (ClassificationVariableList vl = (ClassificationVariableList)(Object) cv; vl != null; vl = (ClassificationVariableList) vl.getNext())
            {
                columnInfo.add(new ColumnInfo(vl.getColumnName(),vl.getLabel(),vl.getColumnIndex()));
            }
        }
        else if((Object)cv instanceof PlotVariableList)
        {
            for(PlotVariableList vl=(PlotVariableList)(Object)cv;vl!=null;vl=(PlotVariableList)vl.getNext())
            {
                columnInfo.add(new ColumnInfo(vl.getColumnName(),vl.getLabel(),vl.getColumnIndex()));
            }
        }
        else
            columnInfo.add(new ColumnInfo(cv.getColumnName(),cv.getLabel(),cv.getColumnIndex()));
    }

    // Flushes the provider's pending viewer commands for this graph, when flushing is enabled,
    // before the superclass writes the output.
    public void write(PrintWriter out) throws IOException
    {
        if(baseGraph.getActionProvider()!=null && baseGraph.isFlushEnabled())
        {
            baseGraph.getActionProvider().flushViewerCommands(baseGraph);
        }
        super.write(out);
    }
}
