/*
 * Tests the action strategy factories for relational table views, data selectors and two
 * generations of remote file browsing. Resolve lets a strategy fill an action's names, state and
 * icon from a filter's attributes. Run goes the whole way: it offers the action through an
 * HttpActionProvider, takes the command id from its link and executes it with a request. The
 * remote-file steps run unchanged for both factory generations, each over a fresh navigation
 * model, so the same selections, copies, renames and pastes must give the same folder contents.
 */
package com.ralnoro.actionprovider.strategies;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.HttpActionProvider;
import com.ralnoro.actionprovider.StrategyActionSupport;
import com.ralnoro.actionprovider.HttpAction;
import com.ralnoro.actionprovider.SelectorAction;
import com.ralnoro.actionprovider.strategies.dataselector.HttpSelectorActionStrategyFactory;
import com.ralnoro.actionprovider.strategies.relational.HttpRelationalActionStrategyFactory;
import com.ralnoro.servlet.tbeans.tableview.TableViewActionSupportFilter;
import com.ralnoro.swing.models.SortableTableModelAdapter;
import com.ralnoro.swing.models.remotefileselector2.informationservices.InformationServicesNavigationModel;

import java.util.Locale;
import java.util.function.BiFunction;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

class StrategyFactoriesTest {

    /**
     * Builds the action for the filter's area in US English and lets the strategy fill it from the
     * filter, without a provider or command behind it.
     */
    private static HttpAction resolve(ActionStrategyInterface strategy, ActionSupportFilter filter) {
        HttpAction action = (HttpAction) strategy.createAction(filter.getAreaType(), Locale.US);
        strategy.resolve(action, filter);
        return action;
    }

    /** Offers the strategy's action through an action provider and runs it with the parameter. */
    private static void run(ActionStrategyInterface strategy, ActionSupportFilter filter, String parameter, String value) throws Exception {
        HttpActionProvider ap = new HttpActionProvider();
        StrategyActionSupport support = new StrategyActionSupport();
        // The strategy is the only one in the support, registered under the filter's area and
        // support type, so the first action offered is its own.
        support.addStrategy(filter.getAreaType(), strategy);
        ap.setActionSupport(filter.getActionSupportType(), support);
        String url = (String) ((HttpAction) ap.getActions(filter).get(0)).getValue("URL");
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setParameter("CMDID", url.replaceAll(".*CMDID=(\\d+).*", "$1"));
        if (parameter != null)
            request.setParameter(ap.getParameterPrefix() + parameter, value);
        ap.executeCommand(request, new MockHttpServletResponse(), null);
    }

    @Test
    void relationalColumnHeaderAndEditActions() throws Exception {
        // Three columns whose model indexes are 0, 1 and 2, so a move shows up as a changed model
        // index.
        DefaultTableColumnModel columns = new DefaultTableColumnModel();
        for (int i = 0; i < 3; i++)
            columns.addColumn(new TableColumn(i));
        ActionSupportFilter filter = new ActionSupportFilter("TABLEVIEW_SUPPORT", "COLUMN_HEADER_AREA", null);
        filter.setAttribute("columnModel", columns);
        filter.setAttribute("column", 0);
        String[] types = {"SORT_COLUMN_ASCENDING_ACTION", "SORT_COLUMN_DESCENDING_ACTION", "CLEAR_SORT_ACTION",
                "MOVE_COLUMN_LEFT_ACTION", "MOVE_COLUMN_RIGHT_ACTION", "MOVE_COLUMN_LEFT_EDIT_ENABLED_ACTION"};
        // The edit-enabled move left shares the "Move Left" text of the plain one.
        String[] names = {"Sort Ascending", "Sort Descending", "Clear Sort", "Move Left", "Move Right", "Move Left"};
        for (int i = 0; i < types.length; i++) {
            HttpAction action = resolve(HttpRelationalActionStrategyFactory.getActionStrategy("COLUMN_HEADER_AREA", types[i], false), filter);
            assertEquals(types[i], action.getActionType());
            assertEquals(names[i], action.getValue("ShortDescription"));
        }
        // With the third argument true, moving column 0 left comes back disabled.
        assertFalse(resolve(HttpRelationalActionStrategyFactory.getActionStrategy("COLUMN_HEADER_AREA", "MOVE_COLUMN_LEFT_ACTION", true), filter).isEnabled());
        run(HttpRelationalActionStrategyFactory.getActionStrategy("COLUMN_HEADER_AREA", "MOVE_COLUMN_RIGHT_ACTION", true), filter, null, null);
        // Moving column 0 right puts the column of model index 1 first.
        assertEquals(1, columns.getColumn(0).getModelIndex());
        // The factory hands out one shared strategy for the same area and type, and null for a
        // type it has no strategy for in that area.
        assertSame(HttpRelationalActionStrategyFactory.getActionStrategy("EDIT_ROW_AREA", "INSERT_ACTION", true),
                HttpRelationalActionStrategyFactory.getActionStrategy("EDIT_ROW_AREA", "INSERT_ACTION", true));
        assertNull(HttpRelationalActionStrategyFactory.getActionStrategy("EDIT_ROW_AREA", "UPDATE_ACTION", true));

        javax.swing.table.DefaultTableModel data = new javax.swing.table.DefaultTableModel(new Object[][] {{"x"}, {"y"}}, new Object[] {"c"});
        ActionSupportFilter rowFilter = new ActionSupportFilter("TABLEVIEW_SUPPORT", "EDIT_COLUMN_AREA", null);
        rowFilter.setAttribute("model", new SortableTableModelAdapter(data));
        rowFilter.setAttribute("row", 0);
        rowFilter.setAttribute("column", 0);
        run(HttpRelationalActionStrategyFactory.getActionStrategy("EDIT_COLUMN_AREA", "UPDATE_ACTION", true), rowFilter, "value", "z");
        run(HttpRelationalActionStrategyFactory.getActionStrategy("EDIT_COLUMN_AREA", "INSERT_ACTION", true), rowFilter, null, null);
        run(HttpRelationalActionStrategyFactory.getActionStrategy("EDIT_ROW_AREA", "DELETE_ACTION", true), rowFilter, null, null);
        // The table starts with two rows, and the update, one insert and one delete on row 0 leave
        // two rows: an empty first row and y second.
        assertEquals(2, data.getRowCount());
        assertNull(data.getValueAt(0, 0));
        assertEquals("y", data.getValueAt(1, 0));
    }

    @Test
    void selectorFilterAndRankAndFormatInEachArea() {
        for (String area : new String[] {"SELECTOR_AREA", "ROW_HEADER_AREA", "COLUMN_HEADER_AREA"}) {
            for (String type : new String[] {"FILTER_AND_RANK_SELECTOR_ACTION", "FORMAT_ACTION"}) {
                // Each of the three areas gives both types as SelectorActions marked external; the
                // data cell area has no format strategy.
                HttpAction action = (HttpAction) HttpSelectorActionStrategyFactory.getActionStrategy(area, type, true).createAction(area, Locale.US);
                assertTrue(action instanceof SelectorAction);
                assertEquals(type, action.getActionType());
                assertTrue(action.isExternal());
            }
        }
        assertNull(HttpSelectorActionStrategyFactory.getActionStrategy("DATA_CELL_AREA", "FORMAT_ACTION", true));
    }

    /**
     * A shared folder holding one subfolder and three files opened as the current folder; the rows
     * come in the order added (Archive, Sales, notes, Costs), as the row comments below rely on.
     */
    private static InformationServicesNavigationModel files() {
        InformationServicesNavigationModel model = new InformationServicesNavigationModel(null);
        model.addFolder("/Shared Data/Archive");
        model.addFile("/Shared Data/Sales(Report)");
        model.addFile("/Shared Data/notes");
        model.addFile("/Shared Data/Costs(Table)");
        model.openFolder("/Shared Data");
        return model;
    }

    private static void remoteFileActions(BiFunction<String, String, ActionStrategyInterface> factory) throws Exception {
        InformationServicesNavigationModel model = files();
        SortableTableModelAdapter sorted = new SortableTableModelAdapter(model);
        TableViewActionSupportFilter filter = new TableViewActionSupportFilter("REMOTE_FILE_SUPPORT", "DATA_CELL_AREA", null);
        filter.setAttribute("model", sorted);
        // Row 1 is the file Sales, typed Report.
        filter.setModelRow(1); // Sales
        for (String type : new String[] {"SELECT_FILE_ACTION", "OPEN_FOLDER_ACTION", "CUT_ACTION", "COPY_ACTION",
                "RENAME_ACTION", "DELETE_ACTION", "PASTE_ACTION"})
            assertEquals(type, factory.apply("DATA_CELL_AREA", type).getActionType());
        // Opening a folder is disabled on a file row.
        assertFalse(resolve(factory.apply("DATA_CELL_AREA", "OPEN_FOLDER_ACTION"), filter).isEnabled());
        run(factory.apply("DATA_CELL_AREA", "SELECT_FILE_ACTION"), filter, null, null);
        assertEquals("/Shared Data/Sales(Report)", model.getSelectedNode().getLocation());
        run(factory.apply("DATA_CELL_AREA", "COPY_ACTION"), filter, null, null);
        // The copy is taken before the rename, yet the pasted file below is named Revenue.
        run(factory.apply("DATA_CELL_AREA", "RENAME_ACTION"), filter, "newName", "Revenue");
        filter.setModelRow(0); // Archive
        run(factory.apply("DATA_CELL_AREA", "OPEN_FOLDER_ACTION"), filter, null, null);
        assertEquals("/Shared Data/Archive", model.getCurrentLocation());
        run(factory.apply("DATA_CELL_AREA", "PASTE_ACTION"), filter, null, null);
        // The pasted copy is the first row of Archive, and filter row 0 now points at it.
        assertEquals("/Shared Data/Archive/Revenue(Report)", model.getNodeAt(0).getLocation());
        // Cuts that copy out of Archive, goes up to the shared folder and pastes it there as a
        // last row.
        run(factory.apply("DATA_CELL_AREA", "CUT_ACTION"), filter, null, null);
        run(factory.apply("TOOLBAR_AREA", "UP_ONE_LEVEL_ACTION"), filter, null, null);
        run(factory.apply("DATA_CELL_AREA", "PASTE_ACTION"), filter, null, null);
        filter.setModelRow(1); // Revenue, the first copy
        // Rows were Archive, Revenue, notes, Costs, Revenue; deleting row 1 leaves the Revenue
        // moved from Archive last.
        run(factory.apply("DATA_CELL_AREA", "DELETE_ACTION"), filter, null, null);
        assertEquals("[Archive, notes, Costs, Revenue]", names(model));
    }

    /**
     * Joins the row names as "[a, b]" for comparison.
     */
    private static String names(InformationServicesNavigationModel model) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < model.getRowCount(); i++)
            sb.append(i == 0 ? "[" : ", ").append(model.getNodeAt(i).getName());
        return sb.append("]").toString();
    }

    @Test
    void bothRemoteFileGenerationsSelectOpenCutCopyRenameDeleteAndPaste() throws Exception {
        // The older generation is asked with false, the newer with true; each call to
        // remoteFileActions builds its own model.
        remoteFileActions((area, type) -> com.ralnoro.actionprovider.strategies.remotefile.HttpRemoteFileActionStrategyFactory.getActionStrategy(area, type, false));
        remoteFileActions((area, type) -> com.ralnoro.actionprovider.strategies.remotefile2.HttpRemoteFileActionStrategyFactory.getActionStrategy(area, type, true));
    }

    @Test
    void selectFileStrategyGivesEachRowItsIconAndTooltip() throws Exception {
        SortableTableModelAdapter sorted = new SortableTableModelAdapter(files());
        // Descending sort on column 0; the filter's rows then follow this sorted order, as the
        // expected names show.
        sorted.sort(0, false); // notes, Sales, Costs, Archive
        TableViewActionSupportFilter filter = new TableViewActionSupportFilter("REMOTE_FILE_SUPPORT", "DATA_CELL_AREA", null);
        filter.setAttribute("model", sorted);
        ActionStrategyInterface strategy = com.ralnoro.actionprovider.strategies.remotefile2.HttpRemoteFileActionStrategyFactory
                .getActionStrategy("DATA_CELL_AREA", "SELECT_FILE_ACTION", true);
        // Each row lists image key, description (also the alternate text) and name: notes,
        // untyped, counts as a File; Costs, a Table, gets a generic object image but the File
        // description.
        String[][] expected = {{"File", "File", "notes"}, {"Report", "Report", "Sales"}, {"Generic_SAS_Object", "File", "Costs"}};
        for (int row = 0; row < expected.length; row++) {
            filter.setModelRow(row);
            HttpAction action = resolve(strategy, filter);
            assertEquals(expected[row][0], action.getValue("ImageKey"));
            assertEquals(expected[row][1], action.getValue("ShortDescription"));
            assertEquals(expected[row][1], action.getValue("AlternateText"));
            assertEquals(expected[row][2], action.getValue("Name"));
            assertTrue(action.isEnabled());
        }
        // Row 3 is the folder Archive, where selecting a file is disabled.
        filter.setModelRow(3);
        assertFalse(resolve(strategy, filter).isEnabled());
    }
}
