/*
 * Writes a rect area of a client image map for each chart data element that has a shape. An area
 * can carry a tip made from the element's category values and a popup menu made from the graph's
 * action provider. For the menu, the filter is loaded with the row and chart attributes. The
 * enabled HTTP actions with a URL and a text become items, and the menu is attached to the area
 * and collected for writing after the map. Map information that is not chart information writes
 * nothing.
 */
package com.ralnoro.servlet.tbeans.graphics.html;

import com.ralnoro.actionprovider.ActionList;
import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.HttpAction;
import com.ralnoro.entities.AttributeSetException;
import com.ralnoro.graphics.components.ChartImageMapInfo;
import com.ralnoro.graphics.components.ChartValueZone;
import com.ralnoro.graphics.components.ValueList;
import com.ralnoro.servlet.tbeans.graphics.BaseGraph;
import com.ralnoro.servlet.tbeans.menus.model.PopupMenuItem;
import com.ralnoro.servlet.tbeans.menus.popupmenu.html.PopupMenu;
import com.ralnoro.servlet.util.ComponentPropertyManager;
import com.ralnoro.swing.util.ActionUtils;
import com.ralnoro.util.Strings;
import com.ralnoro.util.Util;

import java.awt.Rectangle;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Writes the image map areas of a chart's data elements.
 */
public class HtmlGraphUtil {
	/**
	 * The class holds only static methods, so no instance is made.
	 */
	private HtmlGraphUtil() {
	}

	/**
	 * Writes one rect area a data element of a chart: its tip (the element's category values) as
	 * title and alt text when tips are on, and, with a filter, a popup menu of the data value
	 * actions (resize, and zoom for tile charts) added to the menus to write after the map.
	 */
	public static void writeTooltip(PrintWriter out, BaseGraph graph, Object imageMapInfo, boolean toolTipEnabled,
			ActionSupportFilter filter, List popupMenus) {
		if (!(imageMapInfo instanceof ChartImageMapInfo))
			return;
		ChartImageMapInfo info = (ChartImageMapInfo) imageMapInfo;
		ChartValueZone[] zones = info.getDataElementValueZones();
		// The zone's index is the row set on the filter for that element's menu.
		for (int row = 0; row < zones.length; row++) {
			// An element without a shape has no place in the image, so it gets no area.
			if (zones[row].getShape() == null)
				continue;
			String areaId = graph.getId() + "_area" + Util.getNumber();
			PopupMenu menu = filter == null ? null : dataValueMenu(graph, info, row, filter);
			// The bounding box becomes x1,y1,x2,y2; e.g. a box at (10,20) sized 30 by 5 gives
			// coords 10,20,40,25.
			Rectangle rect = zones[row].getShape().getBounds();
			out.print("<area id=\"" + areaId + "\" shape=\"rect\" coords=\"" + rect.x + "," + rect.y + ","
					+ (rect.x + rect.width) + "," + (rect.y + rect.height) + "\"");
			if (toolTipEnabled) {
				// Quotes and angle brackets are escaped because the tip goes into two attributes.
				String tip = Strings.replace(tip(zones[row]), new char[] {'"', '<', '>'}, new String[] {"&quot;", "&lt;", "&gt;"});
				out.print(" alt=\"" + tip + "\" title=\"" + tip + "\"");
			}
			// The void 0 link keeps a click from leaving the page.
			out.println(" href=\"javascript: void 0;\">");
			if (menu != null) {
				String event = ComponentPropertyManager.getInstance(graph.getRequest()).getContextMenuLaunchEvent();
				// A launch event of oncontextmenu, in any letter case, is passed to the menu as
				// onrightclick; any other event is passed as it is.
				menu.attachTo(areaId, null, event.equalsIgnoreCase("oncontextmenu") ? "onrightclick" : event);
				popupMenus.add(menu);
			}
		}
	}

	private static String tip(ChartValueZone zone) {
		StringBuilder sb = new StringBuilder();
		// Joins the trimmed formatted category values with commas; e.g. " East" then "Q1 " gives
		// "East, Q1".
		for (ValueList value = zone.getCategoryValue(); value != null; value = value.getNext())
			sb.append(sb.length() == 0 ? "" : ", ").append(value.getFormattedValue().trim());
		return sb.toString();
	}

	private static PopupMenu dataValueMenu(BaseGraph graph, ChartImageMapInfo info, int row, ActionSupportFilter filter) {
		if (graph.getActionProvider() == null)
			return null;
		// If any attribute cannot be set, the element gets no menu, but its area is still written.
		try {
			filter.setAttribute("row", row);
			filter.setAttribute("imagemapinfo", info);
			filter.setAttribute("resizedColumns", graph);
			// Only tile charts get the zoom paths and labels; the zoom items' texts below use
			// those labels.
			if (graph instanceof TileChart) {
				TileChart chart = (TileChart) graph;
				filter.setAttribute("tilechart", chart);
				filter.setAttribute("zoomInPath", HtmlTileUtil.getZoomInAttributePath(chart, info, row));
				filter.setAttribute("zoomOutPath", HtmlTileUtil.getZoomOutAttributePath(chart, info, row));
				filter.setAttribute("zoominlabel", HtmlTileUtil.getZoomInMenuLabel(chart, info, row));
				filter.setAttribute("zoomoutlabel", HtmlTileUtil.getZoomOutMenuLabel(chart, info, row));
			}
		} catch (AttributeSetException e) {
			return null;
		}
		filter.setViewerId(graph.getId());
		ActionList actions = graph.getActionProvider().getActions(filter);
		List items = new ArrayList();
		for (Iterator it = ActionUtils.iterator(actions); it.hasNext();) {
			Object o = it.next();
			// Actions without a text (resize) are run by the page's script, not from the menu.
			if (o instanceof HttpAction && ((HttpAction) o).isEnabled() && ((HttpAction) o).getValue("URL") != null
					&& ((HttpAction) o).getValue("ShortDescription") != null) {
				HttpAction action = (HttpAction) o;
				PopupMenuItem item = new PopupMenuItem();
				String text = (String) action.getValue("ShortDescription");
				// Zoom items append their label to the action's text; e.g. text "Zoom in" with
				// label "Region" gives "Zoom in Region".
				Object label = "ZOOM_IN_GRAPH_ACTION".equals(action.getActionType()) ? filter.getAttribute("zoominlabel")
						: "ZOOM_OUT_GRAPH_ACTION".equals(action.getActionType()) ? filter.getAttribute("zoomoutlabel") : null;
				item.setText(label == null ? text : text + " " + label);
				item.setUrl((String) action.getValue("URL"));
				items.add(item);
			}
		}
		// With no qualifying action there is no menu, so the area is written without one.
		if (items.isEmpty())
			return null;
		PopupMenu menu = new PopupMenu();
		menu.setModel(items);
		// The menu shares the graph's request and response.
		menu.setRequest(graph.getRequest());
		menu.setResponse(graph.getResponse());
		return menu;
	}
}
