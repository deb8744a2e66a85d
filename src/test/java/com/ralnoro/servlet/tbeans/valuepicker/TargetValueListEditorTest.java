/*
 * Renders a ValuePicker over an empty provider, then edits its target list only through static
 * AJAX handlers, which receive nothing but the request naming the editor by id. Rows are added
 * with a value and a display text, and deleted or moved by comma-separated row indexes. After each
 * call the test reads the stored values back from the editor's model and checks the XML reply's
 * action type, generated row markup or button states.
 */
package com.ralnoro.servlet.tbeans.valuepicker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.servlet.SessionRequests;
import com.ralnoro.servlet.tbeans.html.ValueListEditor;
import com.ralnoro.storage.valueprovider.StaticValueProvider;
import com.ralnoro.swing.models.ValueItemsToTableModelAdapter;
import com.ralnoro.util.ValueItem;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletResponse;

class TargetValueListEditorTest extends SessionRequests {

    /**
     * Collects each item's value rather than its display text, in model order, so the expected
     * lists hold the upper-case values.
     */
    private static List<Object> values(TargetValueListEditor target) {
        List<Object> values = new ArrayList<>();
        for (Object item : ((ValueItemsToTableModelAdapter) target.getModel()).getItems())
            values.add(((ValueItem) item).getValue());
        return values;
    }

    @Test
    void addsDeletesAndMovesTheRowsOfThePickedValues() throws Exception {
        ValuePicker picker = new ValuePicker(new StaticValueProvider(new ArrayList<>()), 403, 301, Locale.US);
        TargetValueListEditor target = (TargetValueListEditor) picker.getComponent(ValuePicker.VALUEPICKER_TARGET_COMPONENT);
        picker.setRequest(request());
        StringWriter sw = new StringWriter();
        picker.write(new PrintWriter(sw, true));
        assertTrue(sw.toString().contains("onclick=\"" + target.getId() + ".deleteRows()\""), sw.toString());

        String id = target.getId();
        // Each added row carries the upper-case value and the mixed-case text, and rows are
        // appended in call order.
        for (String fruit : new String[] {"Apple", "Banana", "Cherry"}) {
            MockHttpServletResponse response = new MockHttpServletResponse();
            TargetValueListEditor.ajax_AddRow(request("id", id, "ilmRowValue", fruit.toUpperCase(), "ilmRowText", fruit), response);
            assertTrue(response.getContentAsString().contains("<actionType>ADD_ROW</actionType>"), response.getContentAsString());
        }
        assertEquals(List.of("APPLE", "BANANA", "CHERRY"), values(target));
        MockHttpServletResponse response = new MockHttpServletResponse();
        TargetValueListEditor.ajax_AddRow(request("id", id, "ilmRowValue", "DATE", "ilmRowText", "Date"), response);
        String xml = response.getContentAsString();
        // The fourth row lands at index 3, so the reply selects that index and reports a count of
        // 4.
        assertTrue(xml.contains("onDblClick='" + id + ".deleteRows()'><span>Date</span></td>")
                && xml.contains(id + ".selectedRows=[3];" + id + ".rowCount=4;"), xml);

        response = new MockHttpServletResponse();
        // Indexes 1 and 3 remove BANANA and DATE, leaving APPLE and CHERRY.
        ValueListEditor.ajax_DeleteRows(request("id", id, "selectedRows", "1,3"), response);
        assertEquals(List.of("APPLE", "CHERRY"), values(target));
        assertTrue(response.getContentAsString().contains("<actionType>DELETE_ROW</actionType>"));
        ValueListEditor.ajax_MoveRowsUp(request("id", id, "selectedRows", "1"), new MockHttpServletResponse());
        assertEquals(List.of("CHERRY", "APPLE"), values(target));
        // Row 0 is already first, so moving it up leaves the order unchanged.
        ValueListEditor.ajax_MoveRowsUp(request("id", id, "selectedRows", "0"), new MockHttpServletResponse());
        assertEquals(List.of("CHERRY", "APPLE"), values(target));
        response = new MockHttpServletResponse();
        ValueListEditor.ajax_MoveRowsDown(request("id", id, "selectedRows", "0"), response);
        assertEquals(List.of("APPLE", "CHERRY"), values(target));
        // After moving down, the moved row sits last at index 1 of 2, which matches move-up
        // enabled and move-down disabled.
        assertTrue(response.getContentAsString().contains("<button id=\"" + id + "_MOVE_UP\" enabled=\"true\"/><button id=\"" + id
                + "_MOVE_DOWN\" enabled=\"false\"/>"), response.getContentAsString());
    }
}
