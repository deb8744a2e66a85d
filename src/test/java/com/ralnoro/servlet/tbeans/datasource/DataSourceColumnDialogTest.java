/*
 * Drives DataSourceColumnDialog through requests in one session. A DataSourceColumnPicker is
 * written and its dialog taken; performAction requests carrying the dialog id then list the
 * columns of a chosen data source, open the dialog, or submit picked columns back to the picker
 * named by callerId. Columns come from an in-memory MetadataServer holding one table. The tests
 * read the HTML answered in the mock response, or the picker's own components.
 */
package com.ralnoro.servlet.tbeans.datasource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.meta.server.MetadataServer;
import com.ralnoro.meta.server.ServerObject;
import com.ralnoro.models.datasources.DataSource;
import com.ralnoro.models.datasources.DataSourceColumnInterface;
import com.ralnoro.services.information.MetadataServerConnection;
import com.ralnoro.services.user.UserContext;
import com.ralnoro.servlet.SessionRequests;
import com.ralnoro.servlet.tbeans.itemlistmanager.AbstractItemListManager;
import com.ralnoro.servlet.tbeans.tableview.ajax.AJAXTableController;
import com.ralnoro.servlet.tbeans.valuepicker.TargetValueListEditor;
import com.ralnoro.servlet.tbeans.valuepicker.ValuePicker;
import com.ralnoro.swing.models.ValueItemsToTableModelAdapter;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletResponse;

class DataSourceColumnDialogTest extends SessionRequests {

    /** A user of a metadata server whose table Sales has the columns REGION, AMOUNT and UNITS. */
    private static UserContext user() throws Exception {
        MetadataServer server = new MetadataServer();
        String repository = server.addRepository("Foundation", "FOUNDATION", "MetadataServer/Foundation").getId();
        ServerObject folder = server.addObject(repository, "Tree").setAttribute("Name", "Shared Data");
        // The software component is tied to the Shared Data tree as one of its software trees; the
        // class identifier is passed as given.
        server.addObject(repository, "SoftwareComponent").setAttribute("ClassIdentifier", "E5F27790-2149-11D6-8828-AA0004006D06")
                .associate("SoftwareTrees", folder.getId());
        ServerObject table = server.addObject(repository, "PhysicalTable").setAttribute("Name", "Sales").setAttribute("PublicType", "Table")
                .associate("Trees", folder.getId());
        // Each row holds a name, a description and a column type. UNITS has no description, so its
        // label falls back to the name, as the checks below show.
        String[][] columns = {{"REGION", "Region", "C"}, {"AMOUNT", "Sales amount", "N"}, {"UNITS", null, "N"}};
        for (String[] column : columns) {
            ServerObject c = server.addObject(repository, "Column").setAttribute("Name", column[0]).setAttribute("SASColumnType", column[2]);
            if (column[1] != null)
                c.setAttribute("Desc", column[1]);
            table.associate("Columns", c.getId());
        }
        UserContext login = new UserContext("sasdemo", null, null, List.of(), List.of(), Map.of());
        // The metadata connection is made with a separate login context and then wrapped in the
        // context the pickers use.
        return new UserContext("sasdemo", null, new MetadataServerConnection(server, login, "DefaultAuth"), List.of(), List.of(), Map.of());
    }

    /** Writes the column picker and lists the columns of its first data source in its dialog. */
    private DataSourceColumnDialog listColumns(DataSourceColumnPicker picker) throws Exception {
        picker.setRequest(request());
        picker.write(new PrintWriter(new StringWriter()));
        // In every test here, the picker is written before its dialog is used. Index 0 selects the
        // first data source.
        DataSourceColumnDialog.performAction(request("id", picker.getDialog().getId(), "selectedDataSource", "0"), new MockHttpServletResponse());
        return picker.getDialog();
    }

    @Test
    void listsTheColumnsOfTheChosenDataSourceAndSubmitsThePickedOnes() throws Exception {
        UserContext user = user();
        // Restricting to NUMERIC columns leaves AMOUNT and UNITS; -1 and selection type 301 are
        // passed as given.
        DataSourceColumnPicker picker = new DataSourceColumnPicker(user, -1, DataSourceColumnInterface.NUMERIC, 301,
                List.of(new DataSource("/Shared Data/Sales(Table)", 1)));
        picker.setRequest(request());
        picker.write(new PrintWriter(new StringWriter()));
        DataSourceColumnDialog dialog = picker.getDialog();

        MockHttpServletResponse response = new MockHttpServletResponse();
        // Each label joins the description, or the name when there is none, with the name in
        // brackets, and spaces are written as &#160;. The character column REGION is filtered out.
        DataSourceColumnDialog.performAction(request("id", dialog.getId(), "selectedDataSource", "0"), response);
        String html = response.getContentAsString();
        assertTrue(html.contains("<span>Sales&#160;amount&#160;[AMOUNT]</span>") && html.contains("<span>UNITS&#160;[UNITS]</span>"), html);
        assertTrue(!html.contains("REGION"), html);

        ValuePicker valuePicker = dialog.getValuePicker();
        TargetValueListEditor target = (TargetValueListEditor) valuePicker.getComponent(ValuePicker.VALUEPICKER_TARGET_COMPONENT);
        List offered = (List) valuePicker.getValueProvider().getValues(Locale.US);
        ((ValueItemsToTableModelAdapter) target.getModel()).insertRow(new Object[] {offered.get(1)}, 0);
        response = new MockHttpServletResponse();
        // Submitting with callerId copies the target list into the picker's item list manager,
        // which then holds one row and writes UNITS.
        DataSourceColumnDialog.performAction(request("id", dialog.getId(), "callerId", picker.getId()), response);
        AbstractItemListManager list = (AbstractItemListManager) picker.getComponent("DATASOURCECOLUMN_ITEMLISTMANAGER");
        assertEquals(1, list.getRowCount());
        StringWriter sw = new StringWriter();
        picker.setRequest(request());
        picker.writeContent(new PrintWriter(sw, true));
        assertTrue(sw.toString().contains(">UNITS</td>"), sw.toString());
    }

    @Test
    void listsTheColumnsOfTheDataSourceChosenAfterOneThatIsGone() throws Exception {
        DataSourceColumnPicker picker = new DataSourceColumnPicker(user(), -1, -1, 301,
                List.of(new DataSource("/Shared Data/Gone(Table)", 1), new DataSource("/Shared Data/Sales(Table)", 1)));
        picker.setRequest(request());
        picker.write(new PrintWriter(new StringWriter()));
        MockHttpServletResponse response = new MockHttpServletResponse();
        // CMDID 0 opens the dialog, which lists the data sources as options. The Sales option's
        // value is read from the markup rather than assumed, since the missing Gone table comes
        // before it.
        DataSourceColumnDialog.performAction(request("id", picker.getDialog().getId(), "CMDID", "0"), response);
        Matcher option = Pattern.compile("value=\"(\\d+)\">/Shared Data/Sales\\(Table\\)</option>").matcher(response.getContentAsString());
        assertTrue(option.find(), response.getContentAsString());
        response = new MockHttpServletResponse();
        // Choosing Sales by that value lists its columns even though the first data source could
        // not be found.
        DataSourceColumnDialog.performAction(request("id", picker.getDialog().getId(), "selectedDataSource", option.group(1)), response);
        assertTrue(response.getContentAsString().contains("Sales&#160;amount&#160;[AMOUNT]"), response.getContentAsString());
    }

    @Test
    void opensTheDialogAgainWithTheColumnsOfTheSelectedTable() throws Exception {
        DataSourceColumnPicker picker = new DataSourceColumnPicker(user(), -1, -1, 301, List.of(new DataSource("/Shared Data/Sales(Table)", 1)));
        picker.setRequest(request());
        picker.write(new PrintWriter(new StringWriter()));
        // Opening the dialog twice checks that the second opening still lists the columns of the
        // selected table.
        for (int opening = 1; opening <= 2; opening++) {
            MockHttpServletResponse response = new MockHttpServletResponse();
            DataSourceColumnDialog.performAction(request("id", picker.getDialog().getId(), "CMDID", "0"), response);
            assertTrue(response.getContentAsString().contains("Sales&#160;amount&#160;[AMOUNT]"), "opening " + opening + ": " + response.getContentAsString());
        }
    }

    @Test
    void searchesTheColumnsOfTheSelectedTable() throws Exception {
        String id = listColumns(new DataSourceColumnPicker(user(), -1, -1, 301, List.of(new DataSource("/Shared Data/Sales(Table)", 1)))).getId();
        MockHttpServletResponse response = new MockHttpServletResponse();
        // The dialog's value picker answers searches under the dialog id plus _vp. STARTS_WITH U
        // finds UNITS but not AMOUNT, and CONTAINS with empty text returns all three columns,
        // REGION included, since this picker filters no column type.
        ValuePicker.search(request("id", id + "_vp", "operator", "STARTS_WITH", "text", "U"), response);
        assertTrue(response.getContentAsString().contains("UNITS") && !response.getContentAsString().contains("AMOUNT"), response.getContentAsString());
        response = new MockHttpServletResponse();
        ValuePicker.search(request("id", id + "_vp", "operator", "CONTAINS", "text", ""), response);
        assertTrue(response.getContentAsString().contains("REGION") && response.getContentAsString().contains("AMOUNT")
                && response.getContentAsString().contains("UNITS"), response.getContentAsString());
    }

    @Test
    void answersThePickedColumnsForTheOpenersPicker() throws Exception {
        DataSourceColumnPicker picker = new DataSourceColumnPicker(user(), -1, -1, 301, List.of(new DataSource("/Shared Data/Sales(Table)", 1)));
        DataSourceColumnDialog dialog = listColumns(picker);
        String target = dialog.getValuePicker().getComponent(ValuePicker.VALUEPICKER_TARGET_COMPONENT).getId();
        // Adds two rows to the target list through its AJAX call, each row using the column name
        // as its value and a text built from it.
        for (String column : new String[] {"AMOUNT", "UNITS"})
            TargetValueListEditor.ajax_AddRow(request("id", target, "ilmRowValue", column, "ilmRowText", column + " column"), new MockHttpServletResponse());
        MockHttpServletResponse response = new MockHttpServletResponse();
        // The submit answer carries the picker markup with the texts of the added rows.
        DataSourceColumnDialog.performAction(request("id", dialog.getId(), "callerId", picker.getId()), response);
        assertTrue(response.getContentAsString().contains(">AMOUNT column</td>") && response.getContentAsString().contains(">UNITS column</td>"),
                response.getContentAsString());
    }

    @Test
    void submitsTheOneColumnSelectedInTheListToThePickersChoiceBox() throws Exception {
        // With selection type 300, the source list is a table whose cells show the descriptions.
        DataSourceColumnPicker picker = new DataSourceColumnPicker(user(), -1, -1, 300, List.of(new DataSource("/Shared Data/Sales(Table)", 1)));
        picker.setRequest(request());
        picker.write(new PrintWriter(new StringWriter()));
        DataSourceColumnDialog dialog = picker.getDialog();
        MockHttpServletResponse response = new MockHttpServletResponse();
        DataSourceColumnDialog.performAction(request("id", dialog.getId(), "selectedDataSource", "0"), response);
        assertTrue(response.getContentAsString().contains(">Sales amount</td>"), response.getContentAsString());

        String table = dialog.getValuePicker().getComponent(ValuePicker.VALUEPICKER_SOURCE_COMPONENT).getId() + "_table";
        // Selects row 1, column 1 of the source table through its controller. This picks the Sales
        // amount row, which the submit answer then shows as an option of the picker's choice box.
        AJAXTableController.servletInvocationMethod(request("id", table, "row", "1", "col", "1", "newrow", "1"), new MockHttpServletResponse());
        response = new MockHttpServletResponse();
        DataSourceColumnDialog.performAction(request("id", dialog.getId(), "callerId", picker.getId()), response);
        assertTrue(response.getContentAsString().contains(">Sales amount</option>"), response.getContentAsString());
    }
}
