/*
 * Checks that GraphSupport turns a chart's image map info and table model into three things: an
 * image, a map with one area per label zone and per data value zone, and popup menus written after
 * the map. Before the support writes anything, the chart gets an action provider with a graph
 * support registered under GRAPH_SUPPORT.
 */
package com.ralnoro.servlet.tbeans.graphics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.actionprovider.HttpAction;
import com.ralnoro.actionprovider.HttpActionProvider;
import com.ralnoro.actionprovider.support.graphics.HttpGraphSupport;
import com.ralnoro.graphics.components.AnalysisVariableList;
import com.ralnoro.graphics.components.ChartImageMapInfo;
import com.ralnoro.graphics.components.ChartValueZone;
import com.ralnoro.graphics.components.ClassificationVariableList;
import com.ralnoro.graphics.components.LabelZoneList;
import com.ralnoro.graphics.components.ValueList;
import com.ralnoro.servlet.tbeans.graphics.html.GraphSupport;
import com.ralnoro.servlet.tbeans.graphics.html.TileChart;
import com.ralnoro.swing.models.SortableTableModelAdapter;

import java.awt.Rectangle;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

import javax.swing.JPanel;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

class GraphSupportTest {

    /**
     * Splitting with limit -1 keeps trailing empty pieces, so the count is pieces minus one even
     * when part ends the string; "x<area " splits into two pieces, giving 1.
     */
    private static int count(String s, String part) {
        return s.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    void writesOneAreaPerLabelZoneWithItsMenuAndTheDataValueTips() throws Exception {
        HttpActionProvider ap = new HttpActionProvider();
        ap.setLocale(Locale.US);
        ap.setActionSupport("GRAPH_SUPPORT", new HttpGraphSupport(HttpAction.class));
        TileChart chart = new TileChart(new JPanel());
        chart.setId("g");
        chart.setActionProvider(ap);
        chart.setRequest(new MockHttpServletRequest());

        ChartImageMapInfo info = new ChartImageMapInfo();
        // Rectangles are x, y, width and height, and areas write them as corners, so (10, 20, 30,
        // 40) becomes coords 10,20,40,60.
        LabelZoneList labels = new LabelZoneList("Region", "Region", new Rectangle(10, 20, 30, 40));
        labels.setNext(new LabelZoneList("State", "State", new Rectangle(50, 20, 30, 40)));
        info.setCategoryLabelZoneList(labels);
        // The numbers 0, 1 and 2 match the positions of Region, State and Sales among the model's
        // columns.
        ClassificationVariableList region = new ClassificationVariableList("Region", "Region", 0);
        region.setNext(new ClassificationVariableList("State", "State", 1));
        info.setCategoryVariableList(region);
        info.setResponseVariableList(new AnalysisVariableList("Sales", "Sales", 2));
        ValueList values = new ValueList("East", "East");
        // A value zone's tip joins the second strings of its value list with a comma and a space,
        // then escapes them.
        values.setNext(new ValueList("NY", "NY <big>"));
        // The rectangle (0, 100, 20, 5) yields coords 0,100,20,105.
        info.setDataElementValueZones(new ChartValueZone[] {new ChartValueZone(new Rectangle(0, 100, 20, 5), values)});
        chart.setImageMapInfo(info);

        GraphSupport support = new GraphSupport(chart);
        support.setModel(new SortableTableModelAdapter(new DefaultTableModel(
                new Object[][] {{"East", "NY", 3}, {"West", "CA", 5}}, new Object[] {"Region", "State", "Sales"})));
        support.setColumnInfo(region);
        support.setColumnInfo(info.getResponseVariableList());
        StringWriter sw = new StringWriter();
        support.write(new PrintWriter(sw));
        String html = sw.toString();

        assertTrue(html.contains("<img id=\"g\" src=\"/StreamContentServlet?id=g\" usemap=\"#g\""), html);
        assertTrue(html.contains("<map id=\"g_map\" name=\"g\">"), html);
        assertTrue(html.contains(" alt=\"Click for options\" title=\"Click for options\" href=\"javascript: void 0;\"  coords=\"10,20,40,60\">"), html);
        assertTrue(html.contains("coords=\"50,20,80,60\""), html);
        assertTrue(html.contains("coords=\"0,100,20,105\" alt=\"East, NY &lt;big&gt;\" title=\"East, NY &lt;big&gt;\""), html);
        // Two label zones plus one value zone make three areas, and three menus are written.
        assertEquals(3, count(html, "<area "));
        assertEquals(3, count(html, "class=\"popupMenu\""));
        // each label menu: its two sorts, a separator and the analysis variable's two sorts
        assertEquals(2, count(html, ">Sort Ascending</a>"));
        assertEquals(2, count(html, ">Sort ascending by this variable</a>"));
        assertEquals(2, count(html, "<hr class=\"popupMenuSeparator\"/>"));
        assertTrue(html.contains(">Zoom in East</a>"), html);
        assertTrue(html.contains("sas_PopupMenu_attach('g_area"), html);
        // Since indexOf finds the first menu, every menu follows the closing map tag.
        assertTrue(html.indexOf("</map>") < html.indexOf("class=\"popupMenu\""), html);
    }
}
