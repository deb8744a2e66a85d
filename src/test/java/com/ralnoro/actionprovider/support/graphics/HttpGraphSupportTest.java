/*
 * Exercises HttpGraphSupport through an HttpActionProvider that a TileChart uses as its action
 * provider. Each menu test builds an ActionSupportFilter for one chart area and asks the provider
 * for the matching menu. It then checks item labels and enabled state and runs items through
 * execute, which replays an item as a mock servlet request so its effect on the model or chart can
 * be asserted. The other tests cover image output of a BaseGraphics and the length-prefixed zoom
 * paths that HtmlTileUtil builds and parses.
 */
package com.ralnoro.actionprovider.support.graphics;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.actionprovider.ActionList;
import com.ralnoro.actionprovider.ActionOrderList;
import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.HttpAction;
import com.ralnoro.actionprovider.HttpActionProvider;
import com.ralnoro.graphics.components.ChartImageMapInfo;
import com.ralnoro.graphics.components.ChartValueZone;
import com.ralnoro.graphics.components.ValueList;
import com.ralnoro.graphics.components.VariableList;
import com.ralnoro.servlet.tbeans.graphics.BaseGraphics;
import com.ralnoro.servlet.tbeans.graphics.html.HtmlTileUtil;
import com.ralnoro.servlet.tbeans.graphics.html.TileChart;
import com.ralnoro.swing.models.SortableTableModelAdapter;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

class HttpGraphSupportTest {

    /**
     * JUnit builds a new test instance per test method, so a sort, size or root path set in one
     * test never carries into another.
     */
    private final HttpActionProvider ap = new HttpActionProvider();
    private final TileChart graph = new TileChart(new JPanel());

    /**
     * The US locale fixes the English labels asserted below, and the support must sit under
     * GRAPH_SUPPORT because every filter names that key.
     */
    HttpGraphSupportTest() {
        ap.setLocale(Locale.US);
        ap.setActionSupport("GRAPH_SUPPORT", new HttpGraphSupport(HttpAction.class));
        graph.setActionProvider(ap);
    }

    /**
     * Rebuilds the request an item's link would send. The regex keeps only the digits after CMDID=
     * in the item's URL, so a URL ending in CMDID=17 gives 17. The varargs are read as name, value
     * pairs that each get the provider's parameter prefix, so an odd count fails on the missing
     * value.
     */
    private void execute(HttpAction action, String... parameters) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setParameter("CMDID", ((String) action.getValue("URL")).replaceAll(".*CMDID=(\\d+).*", "$1"));
        for (int i = 0; i < parameters.length; i += 2)
            request.setParameter(ap.getParameterPrefix() + parameters[i], parameters[i + 1]);
        ap.executeCommand(request, new MockHttpServletResponse(), null);
    }

    @Test
    void labelMenusSortTheGraphsModel() throws Exception {
        // The Sales values 3, 1 and 2 give a different first row per direction: descending puts
        // East first, ascending puts West first.
        SortableTableModelAdapter model = new SortableTableModelAdapter(
                new DefaultTableModel(new Object[][] {{"East", 3}, {"West", 1}, {"North", 2}}, new Object[] {"Region", "Sales"}));
        ActionSupportFilter filter = new ActionSupportFilter("GRAPH_SUPPORT", "ANALYSIS_LABEL_AREA", graph, false);
        filter.setAttribute("model", model);
        filter.setAttribute("column", 1);
        filter.setAttribute("areaValue", "Sales");
        ActionList menu = ap.getActions(filter);
        assertEquals("Click for options", menu.getValue("ShortDescription"));
        assertEquals("Sales", menu.getValue("Name"));
        // an order set for another viewer leaves this graph's menu as it is
        HttpGraphSupport support = new HttpGraphSupport(HttpAction.class);
        support.listDefaultActions("ANALYSIS_LABEL_AREA");
        ActionOrderList descendingOnly = new ActionOrderList("ROOT_NAME", 1);
        descendingOnly.add("DESCENDING_SORT_ACTION");
        support.setActionOrderList(descendingOnly, "otherGraph", "ANALYSIS_LABEL_AREA");
        // Two items means the one-item order list, set only for otherGraph, was not applied to
        // this graph.
        assertEquals(2, support.getActions(filter).size());
        HttpAction ascending = (HttpAction) menu.get(0), descending = (HttpAction) menu.get(1);
        assertEquals("Sort &Ascending", ascending.getValue("Name"));
        assertEquals("Sort ascending by this variable", ascending.getValue("ShortDescription"));
        execute(descending);
        assertEquals("East", model.getValueAt(0, 0));
        execute(ascending);
        assertEquals("West", model.getValueAt(0, 0));

        // A plain DefaultTableModel in the categorization area gives a descending item that is
        // disabled and described only as Sort Descending.
        ActionSupportFilter categories = new ActionSupportFilter("GRAPH_SUPPORT", "CATEGORIZATION_LABEL_AREA", graph, false);
        categories.setAttribute("model", new DefaultTableModel(1, 1));
        categories.setAttribute("column", 0);
        ActionList plain = ap.getActions(categories);
        assertEquals("Sort Descending", ((HttpAction) plain.get(1)).getValue("ShortDescription"));
        assertFalse(((HttpAction) plain.get(1)).isEnabled());
    }

    @Test
    void resizeAndZoomChangeTheGraph() throws Exception {
        // The resize item comes first and is enabled because resizedColumns is set. The zoom item
        // at index 1 stays disabled until tilechart and zoomInPath are given below.
        ActionSupportFilter filter = new ActionSupportFilter("GRAPH_SUPPORT", "DATA_VALUE_AREA", graph);
        filter.setAttribute("resizedColumns", graph);
        ActionList actions = ap.getActions(filter);
        HttpAction resize = (HttpAction) actions.get(0);
        assertTrue(resize.isEnabled());
        assertFalse(((HttpAction) actions.get(1)).isEnabled());
        // 640px sets the width to 640, while tall holds no number and leaves the height at -1.
        execute(resize, "width", "640px", "height", "tall");
        assertEquals(640, graph.getWidth());
        assertEquals(-1, graph.getHeight());

        filter.setAttribute("tilechart", graph);
        // Zoom paths are length-prefixed: 4,East,2,NY is a 4-character value East followed by a
        // 2-character value NY. Once the item runs, these become the chart's root path.
        filter.setAttribute("zoomInPath", "4,East,2,NY");
        HttpAction zoomIn = (HttpAction) ap.getActions(filter).get(1);
        assertTrue(((String) zoomIn.getValue("URL")).contains("&ap_zoomInPath=4,East,2,NY"));
        execute(zoomIn);
        assertArrayEquals(new String[] {"East", "NY"}, graph.getRootPath());

        // Clearing resizedColumns turns resize off again, so enabled state is worked out on each
        // getActions call.
        filter.setAttribute("resizedColumns", null);
        assertFalse(((HttpAction) ap.getActions(filter).get(0)).isEnabled());
    }

    @Test
    void paintsTheComponentToPngAndGif() throws Exception {
        // A red 50 by 40 panel lets the test check both the decoded size and one sample pixel; PNG
        // is the output before any content type is set.
        JPanel panel = new JPanel();
        panel.setBackground(Color.RED);
        BaseGraphics graphics = new TileChart(panel);
        graphics.setSize(50, 40);
        BufferedImage png = ImageIO.read(new ByteArrayInputStream(graphics.getByteStream()));
        assertEquals(50, png.getWidth());
        assertEquals(40, png.getHeight());
        assertEquals(Color.RED.getRGB(), png.getRGB(10, 10));
        graphics.setContentType(BaseGraphics.CONTENT_TYPE_GIF);
        byte[] gif = graphics.getByteStream();
        assertEquals("GIF89a", new String(gif, 0, 6, "US-ASCII"));
        assertEquals(Color.RED.getRGB(), ImageIO.read(new ByteArrayInputStream(gif)).getRGB(10, 10));
    }

    @Test
    void tileZoomPathsAreEncodedAndDecoded() {
        // Category variables chain region to state, and the value zone chains East to NY, so level
        // 0 of the chart maps to region.
        ChartImageMapInfo info = new ChartImageMapInfo();
        VariableList region = new VariableList("region", "Region", 0);
        region.setNext(new VariableList("state", null, 1));
        info.setCategoryVariableList(region);
        ValueList east = new ValueList("East", " East ");
        east.setNext(new ValueList("NY", "NY"));
        info.setDataElementValueZones(new ChartValueZone[] {new ChartValueZone(null, east)});

        // At the default root, the first value gives zoom-in path 4,East with label East, and
        // there is no level above to zoom out to.
        assertEquals("4,East", HtmlTileUtil.getZoomInAttributePath(graph, info, 0));
        assertEquals("East", HtmlTileUtil.getZoomInMenuLabel(graph, info, 0));
        assertNull(HtmlTileUtil.getZoomOutAttributePath(graph, info, 0));
        // With both levels in the root path there is nothing deeper to zoom into. Zooming out
        // returns to 4,East, labelled state, the variable's name, because that variable has no
        // label.
        graph.setRootPath(new String[] {"East", "NY"});
        assertNull(HtmlTileUtil.getZoomInPath(graph, info, 0));
        assertEquals("4,East", HtmlTileUtil.getZoomOutAttributePath(graph, info, 0));
        assertEquals("state", HtmlTileUtil.getZoomOutMenuLabel(graph, info, 0));
        // Each value takes exactly its stated length, so a comma inside a value and an empty value
        // both survive: 3 takes a,b, 0 gives an empty string and 2 takes NY.
        assertArrayEquals(new String[] {"a,b", "", "NY"}, HtmlTileUtil.getStringArrayPath("3,a,b,0,,2,NY"));
        // The region value is found even though the name is given in upper case as REGION.
        assertEquals("East", new DefaultGraphValueResolver().getValueAt(info, 0, "REGION"));
    }
}
