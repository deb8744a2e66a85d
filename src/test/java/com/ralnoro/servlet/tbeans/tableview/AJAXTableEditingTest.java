/*
 * Drives an editable TableView end to end. Writing it with a session request produces the
 * container div, the editing script and its setup calls, and leaves an AJAXTableController stored
 * under the table id in that session. The test then posts cell edits through the controller's
 * static entry point. It checks that each edit lands in the shared Swing model, and that the reply
 * is a cell packet or a whole-table packet depending on the update mode.
 */
package com.ralnoro.servlet.tbeans.tableview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.servlet.SessionRequests;
import com.ralnoro.servlet.tbeans.tableview.ajax.AJAXTableController;
import com.ralnoro.servlet.tbeans.tableview.html.TableView;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletResponse;

class AJAXTableEditingTest extends SessionRequests {

    /**
     * Three rows of two columns; edits below overwrite cells of this model in place, so later
     * assertions read the model directly.
     */
    private final DefaultTableModel model = new DefaultTableModel(new Object[][] {{"a", "1"}, {"b", "2"}, {"c", "3"}}, new Object[] {"name", "n"});

    /**
     * Parameters come as name/value pairs; the controller writes its XML packet to the mock
     * response, which is returned as text.
     */
    private String call(String... parameters) throws Exception {
        MockHttpServletResponse response = new MockHttpServletResponse();
        AJAXTableController.servletInvocationMethod(request(parameters), response);
        return response.getContentAsString();
    }

    @Test
    void controllerWritesTheScriptAndActionsCommitEditsAndAnswerCellsOrTable() throws Exception {
        TableView table = new TableView("t1", model);
        table.setEditable(true);
        // A start row of 1 shows up as setRowOffset(1) and shifts the ids used below: request row
        // 0 pairs with cell t1_1_1 and request row 1 with t1_2_0.
        table.setStartRow(1);
        table.setRequest(request());
        StringWriter sw = new StringWriter();
        table.write(new PrintWriter(sw));
        String page = sw.toString();
        assertTrue(page.contains("<div id=\"tableDIV_t1\">"), page);
        assertTrue(page.contains("<script type=\"text/javascript\" src=\"/scripts/TABLEEDITING.js\"></script>"), page);
        assertTrue(page.contains("sas_TableEditing_ContextURL = \"/\";\nsas_TableEditing_attachEditor('t1',true);\n"
                + "t1_Obj.baseURL=\"/MethodInvocationServlet\";\nt1_Obj.selectionController.setSelectionMode(3);\n"
                + "t1_Obj.setRowOffset(1);\nt1_Obj.setSelectedRows([]);\n"), page);

        // By this point a controller is stored under the table id; the cast fails if the stored
        // component is of another type.
        AJAXTableController controller = (AJAXTableController) com.ralnoro.servlet.util.ComponentSessionManager.getSessionManager(request()).get("t1");
        controller.setUpdateRowSelections(true);
        String packet = call("id", "t1", "row", "0", "col", "1", "editrow", "0", "editcol", "1", "newrow", "0,1",
                "edit", "t1_1_1", "t1_1_1", "20");
        assertEquals("20", model.getValueAt(1, 1));
        assertTrue(packet.startsWith("<packet><item type=\"cell\"><![CDATA[<td id=\"t1_1_1_cell\">20</td>]]></item>"
                + "<item type=\"editor\" editorId=\"t1_1_1\"><![CDATA[<td id=\"t1_1_1_cell\"><input type=\"text\" id=\"t1_1_1\" "
                + "name=\"t1_1_1\" value=\"20\"/>\n"), packet);
        assertTrue(packet.endsWith("var t1_1_1_Obj = sas_getJavaScriptObject('t1_1_1');\n</script>\n</td>]]></item></packet>"), packet);
        // The two selected rows come from newrow "0,1", applied here because row-selection updates
        // were switched on.
        assertEquals(2, controller.getSelectedRowCount());

        controller.setUpdateMode(AJAXTableController.UpdateEntireTable);
        packet = call("id", "t1", "row", "1", "col", "0", "edit", "t1_2_0", "t1_2_0", "z");
        assertTrue(packet.startsWith("<packet><item type=\"table\" containerId=\"tableDIV_t1\"><![CDATA[<table id=\"t1\""), packet);
        // Model row 0 lies before the start row, so the rebuilt table has no cell id ending in
        // _0_0_cell.
        assertTrue(packet.contains("<td id=\"t1_2_0_cell\">z</td>") && !packet.contains("_0_0_cell"), packet);

        // Row 5 is past the model's three rows, and the answer is a lone newline with no packet.
        assertEquals("\n", call("id", "t1", "row", "5", "col", "0"));
    }
}
