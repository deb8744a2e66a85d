/*
 * Sends drag-and-drop requests to OLAPDnDAction for a table view stored in the session. It checks
 * both the reshaped BusinessQuery and the packet of redrawn table HTML the action answers. The
 * fields build a model of two category items and two measure items, and placeTheTable fills its
 * rows and places the view. Because JUnit makes a fresh instance for each test, every test starts
 * from the same layout.
 */
package com.ralnoro.servlet.tbeans.olaptableview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.business.StructureOfDataItem;
import com.ralnoro.servlet.tbeans.olaptableview.html.OLAPTableView;
import com.ralnoro.servlet.tbeans.olaptableview.html.features.OLAPDnDAction;
import com.ralnoro.storage.iquery.BusinessQueryToOLAPDataSetAdapter;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

class OLAPDnDActionTest {

    private final MockHttpSession session = new MockHttpSession();
    private final BusinessModel model = new BusinessModel("Sales");
    private final DataItem region = model.addDataItem("r", "Region", StructureOfDataItem.STRUCTURE_CATEGORY);
    private final DataItem product = model.addDataItem("p", "Product", StructureOfDataItem.STRUCTURE_CATEGORY);
    private final DataItem sales = model.addDataItem("s", "Sales", StructureOfDataItem.STRUCTURE_MEASURE);
    private final DataItem units = model.addDataItem("u", "Units", StructureOfDataItem.STRUCTURE_MEASURE);
    private final BusinessQuery query = new BusinessQuery(model);

    /** The session's table olap1: Region and Sales on the columns, Product on the rows. */
    @BeforeEach
    void placeTheTable() {
        // Row values follow the item order Region, Product, Sales, Units.
        model.addRow("East", "A", 10, 1);
        model.addRow("East", "B", 20, 2);
        model.addRow("West", "A", 5, 3);
        query.addResultItems(Arrays.asList(region, sales), Role.COLUMN);
        query.addResultItems(Arrays.asList(product), Role.ROW);
        // The attribute name is the view id the requests send, with or without the _otv suffix
        // seen in the first drop.
        session.setAttribute("olap1", new OLAPTableView("olap1", new BusinessQueryToOLAPDataSetAdapter(query)));
    }

    private String drop(String... parameters) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setSession(session);
        for (int i = 0; i < parameters.length; i += 2)
            request.addParameter(parameters[i], parameters[i + 1]);
        MockHttpServletResponse response = new MockHttpServletResponse();
        OLAPDnDAction.servletInvocationMethod(request, response);
        return response.getContentAsString();
    }

    @Test
    void movesDimensionsAndMeasuresBetweenAxesAndAnswersTheNewTable() throws Exception {
        // Product leaves the rows (axis 1) and goes after Region on the columns (axis 0), leaving
        // no row items. The column headers then nest Region over Product over Sales.
        String packet = drop("id", "olap1_otv", "sourceHeader", "Product", "sourceAxis", "1", "header", "Region", "axis", "0", "isBefore", "false");
        assertEquals(Arrays.asList(region, product, sales), query.getResultItems(Role.COLUMN));
        assertEquals(0, query.getResultItems(Role.ROW).size());
        // The packet echoes the id that was sent, including its _otv suffix, as containerId.
        assertTrue(packet.startsWith("<packet><item type=\"table\" containerId=\"olap1_otv\"><![CDATA[<table id=\"olap1\""), packet);
        assertTrue(packet.contains("<tr><th>East</th><th>East</th><th>West</th></tr>\n<tr><th>A</th><th>B</th><th>A</th></tr>\n"
                + "<tr><th>Sales</th><th>Sales</th><th>Sales</th></tr>\n<tr><td>10.0</td><td>20.0</td><td>5.0</td></tr>"), packet);

        // sourceDII names a data item by _ plus its id. Dropped on the Measures header, Units
        // joins Sales, so each tuple shows a Sales cell and a Units cell.
        packet = drop("id", "olap1", "sourceDII", "_u", "header", "Measures", "axis", "0", "isBefore", "false");
        assertEquals(Arrays.asList(region, product, sales, units), query.getResultItems(Role.COLUMN));
        assertTrue(packet.contains("<td>10.0</td><td>1.0</td><td>20.0</td><td>2.0</td><td>5.0</td><td>3.0</td>"), packet);

        // header REMOVE drops Region from the query, so East and West merge. Product A sums to 10
        // + 5 = 15 sales and 1 + 3 = 4 units, while B stays at 20 and 2.
        packet = drop("id", "olap1", "sourceHeader", "Region", "sourceAxis", "0", "header", "REMOVE", "axis", "1");
        assertEquals(Arrays.asList(product, sales, units), query.getResultItems(Role.COLUMN));
        assertTrue(packet.contains("<tr><td>15.0</td><td>4.0</td><td>20.0</td><td>2.0</td></tr>"), packet);
    }

    @Test
    void movingTheMeasuresToTheRowsPutsTheMeasureOnEachRowTupleAndMovingThemBackRestoresTheTable() throws Exception {
        // Captures the table as first placed, to compare against after the round trip.
        StringWriter before = new StringWriter();
        ((OLAPTableView) session.getAttribute("olap1")).writeTable(new PrintWriter(before));
        // Moving Measures after Product on the rows leaves Region alone on the columns; B has no
        // West row, so that cell is written as 0.0.
        String packet = drop("id", "olap1", "sourceHeader", "Measures", "sourceAxis", "0", "header", "Product", "axis", "1", "isBefore", "false");
        assertEquals(Arrays.asList(product, sales), query.getResultItems(Role.ROW));
        assertTrue(packet.contains("<tr><th>Product</th><th>Measures</th><th>East</th><th>West</th></tr>\n"
                + "<tr><th>A</th><th>Sales</th><td>10.0</td><td>5.0</td></tr>\n<tr><th>B</th><th>Sales</th><td>20.0</td><td>0.0</td></tr>"), packet);
        packet = drop("id", "olap1", "sourceHeader", "Measures", "sourceAxis", "1", "header", "Region", "axis", "0", "isBefore", "false");
        // Moving Measures back to the columns after Region writes exactly the original table
        // again.
        assertTrue(packet.contains(before.toString()), packet);
    }
}
