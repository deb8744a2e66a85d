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

import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

class OLAPDnDActionTest {

    private final MockHttpSession session = new MockHttpSession();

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
        BusinessModel model = new BusinessModel("Sales");
        DataItem region = model.addDataItem("r", "Region", StructureOfDataItem.STRUCTURE_CATEGORY);
        DataItem product = model.addDataItem("p", "Product", StructureOfDataItem.STRUCTURE_CATEGORY);
        DataItem sales = model.addDataItem("s", "Sales", StructureOfDataItem.STRUCTURE_MEASURE);
        DataItem units = model.addDataItem("u", "Units", StructureOfDataItem.STRUCTURE_MEASURE);
        model.addRow("East", "A", 10, 1);
        model.addRow("East", "B", 20, 2);
        model.addRow("West", "A", 5, 3);
        BusinessQuery query = new BusinessQuery(model);
        query.addResultItems(Arrays.asList(region, sales), Role.COLUMN);
        query.addResultItems(Arrays.asList(product), Role.ROW);
        OLAPTableView table = new OLAPTableView("olap1", new BusinessQueryToOLAPDataSetAdapter(query));
        session.setAttribute("olap1", table);

        String packet = drop("id", "olap1_otv", "sourceHeader", "Product", "sourceAxis", "1", "header", "Region", "axis", "0", "isBefore", "false");
        assertEquals(Arrays.asList(region, product, sales), query.getResultItems(Role.COLUMN));
        assertEquals(0, query.getResultItems(Role.ROW).size());
        assertTrue(packet.startsWith("<packet><item type=\"table\" containerId=\"olap1_otv\"><![CDATA[<table id=\"olap1\""), packet);
        assertTrue(packet.contains("<tr><th>East</th><th>East</th><th>West</th></tr>\n<tr><th>A</th><th>B</th><th>A</th></tr>\n"
                + "<tr><th>Sales</th><th>Sales</th><th>Sales</th></tr>\n<tr><td>10.0</td><td>20.0</td><td>5.0</td></tr>"), packet);

        packet = drop("id", "olap1", "sourceDII", "_u", "header", "Measures", "axis", "0", "isBefore", "false");
        assertEquals(Arrays.asList(region, product, sales, units), query.getResultItems(Role.COLUMN));
        assertTrue(packet.contains("<td>10.0</td><td>1.0</td><td>20.0</td><td>2.0</td><td>5.0</td><td>3.0</td>"), packet);

        packet = drop("id", "olap1", "sourceHeader", "Region", "sourceAxis", "0", "header", "REMOVE", "axis", "1");
        assertEquals(Arrays.asList(product, sales, units), query.getResultItems(Role.COLUMN));
        assertTrue(packet.contains("<tr><td>15.0</td><td>4.0</td><td>20.0</td><td>2.0</td></tr>"), packet);
    }
}
