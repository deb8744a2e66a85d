/*
 * Tests EntityPropertySheet, which writes an Entity's attribute group as an HTML form holding a
 * group choice box and a table of label and value cells. Cell edits then come back through
 * AJAXTableController. An edit is stored in the entity only when the value passes its attribute's
 * check. A refused value keeps the old one, and the next written page shows a validation message
 * beside the label.
 */
package com.ralnoro.entities.edit.visuals.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.entities.AttributeDescriptor;
import com.ralnoro.entities.AttributeGroup;
import com.ralnoro.entities.AttributeType;
import com.ralnoro.entities.AttributeTypeUtility;
import com.ralnoro.entities.Entity;
import com.ralnoro.servlet.SessionRequests;
import com.ralnoro.servlet.tbeans.tableview.ajax.AJAXTableController;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

class EntityPropertySheetTest extends SessionRequests {

    /**
     * The request is set before write because the page reads parameters such as the group choice
     * from it.
     */
    private static String write(EntityPropertySheet sheet, MockHttpServletRequest request) throws Exception {
        sheet.setRequest(request);
        StringWriter sw = new StringWriter();
        sheet.write(new PrintWriter(sw, true));
        return sw.toString();
    }

    @Test
    void writesTheAttributesAsAnEditableTableAndStoresOnlyAcceptedEdits() throws Exception {
        AttributeGroup general = new AttributeGroup("General", false);
        AttributeDescriptor name = new AttributeDescriptor("name", new AttributeType("", 12, "java.lang.String"), "Name");
        name.setRequired(true);
        general.addAttributeDescriptor(name);
        general.addAttributeDescriptor(new AttributeDescriptor("size", new AttributeType(0, 4, "java.lang.Integer"), "Size"));
        general.addAttributeDescriptor(new AttributeDescriptor("colour", new AttributeType(null, 12, AttributeTypeUtility.COLOR_NAME), "Colour"));
        AttributeGroup advanced = new AttributeGroup("Advanced", false);
        advanced.addAttributeDescriptor(new AttributeDescriptor("threshold", new AttributeType(0.5, 6, "java.lang.Double"), "Threshold"));
        general.addSubgroup(advanced);
        Entity entity = new Entity(general);
        entity.setAttribute("name", "Sales");
        entity.setAttribute("size", "10");

        EntityPropertySheet sheet = new EntityPropertySheet(true);
        sheet.setLocale(Locale.US);
        sheet.setModel(entity);
        String page = write(sheet, request());
        // Cell ids are this id followed by row and column. Row 0 is Name, row 1 Size and row 2
        // Colour, and column 1 holds the values.
        String tv = sheet.getId() + "_tv";
        assertTrue(page.contains("<form name = '" + sheet.getId() + "_f1'"), page);
        assertTrue(page.contains(">General</option>") && page.contains(">Advanced</option>"), page);
        assertTrue(page.contains("<td>Name</td><td id=\"" + tv + "_0_1_cell\">Sales</td>"), page);
        // Only the first group's rows appear until another group is chosen.
        assertTrue(!page.contains("Threshold"), page);

        // ten is not a whole number, so size stays 10 and the returned packet redraws the cell
        // with 10. The next page then shows the message under Size.
        String packet = call("id", tv, "row", "1", "col", "1", "editrow", "1", "editcol", "1", "edit", tv + "_1_1", tv + "_1_1", "ten");
        assertEquals("10", entity.getAttribute("size"));
        assertTrue(packet.contains("<td id=\"" + tv + "_1_1_cell\">10</td>"), packet);
        assertTrue(write(sheet, request()).contains("<td>Size<div class=\"validationMessage\">Size must be a whole number.</div></td>"));

        // A blank value for the required name and the colour #12345 are both refused, leaving
        // Sales and no colour.
        call("id", tv, "row", "0", "col", "1", "edit", tv + "_0_1", tv + "_0_1", " ");
        call("id", tv, "row", "2", "col", "1", "edit", tv + "_2_1", tv + "_2_1", "#12345");
        assertEquals("Sales", entity.getAttribute("name"));
        assertNull(entity.getAttribute("colour"));
        // These valid values are stored and clear the Size message, but the Name message from the
        // blank edit still shows.
        call("id", tv, "row", "1", "col", "1", "edit", tv + "_1_1", tv + "_1_1", "12");
        call("id", tv, "row", "2", "col", "1", "edit", tv + "_2_1", tv + "_2_1", "#12ab45");
        assertEquals("12", entity.getAttribute("size"));
        assertEquals("#12ab45", entity.getAttribute("colour"));
        page = write(sheet, request());
        assertTrue(page.contains("<td>Size</td>") && page.contains("Name<div class=\"validationMessage\">Name is required.</div>"), page);

        // Choosing Advanced shows Threshold and hides the General rows such as Sales.
        page = write(sheet, request("groupChoiceBox", "Advanced"));
        assertTrue(page.contains("<td>Threshold</td>") && !page.contains(">Sales<"), page);
    }

    /**
     * Passes the parameters to the controller and returns the response body; the id parameter
     * names the table to edit.
     */
    private String call(String... parameters) throws Exception {
        MockHttpServletResponse response = new MockHttpServletResponse();
        AJAXTableController.servletInvocationMethod(request(parameters), response);
        return response.getContentAsString();
    }
}
