/*
 * Fills a ValuePicker from six fixed items and renders it. It then runs the static search handler
 * once per operator, reading the shown labels back out of the HTML. The picker is put in the
 * session manager under its id first, because search receives only the request and response. The
 * expected lists show that matching ignores case and keeps the provider's order.
 */
package com.ralnoro.servlet.tbeans.valuepicker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.servlet.SessionRequests;
import com.ralnoro.servlet.util.ComponentSessionManager;
import com.ralnoro.storage.valueprovider.SearchCriteria;
import com.ralnoro.storage.valueprovider.StaticValueProvider;
import com.ralnoro.util.ValueItem;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletResponse;

class ValuePickerSearchTest extends SessionRequests {

    private static List<String> shown(String html) {
        List<String> labels = new ArrayList<>();
        // Captures the text of every span cell in document order; the same pattern reads both the
        // full page and the search replies.
        Matcher m = Pattern.compile("<td><span>([^<]*)</span></td>").matcher(html);
        while (m.find())
            labels.add(m.group(1));
        return labels;
    }

    private List<String> search(ValuePicker picker, SearchCriteria.Operator operator, String text) throws Exception {
        MockHttpServletResponse response = new MockHttpServletResponse();
        ValuePicker.search(request("id", picker.getId(), "operator", operator.toString(), "text", text), response);
        return shown(response.getContentAsString());
    }

    @Test
    void searchesTheProvidersValuesByEachOperator() throws Exception {
        List<ValueItem> fruit = new ArrayList<>();
        for (String name : new String[] {"Apple", "Banana", "Cherry", "Pineapple", "Grape", "Blackberry"})
            fruit.add(new ValueItem(name, name.toUpperCase()));
        ValuePicker picker = new ValuePicker(new StaticValueProvider(fruit), 403, 300, Locale.US);
        ComponentSessionManager.getSessionManager(request()).put(picker.getId(), picker);
        picker.setRequest(request());
        StringWriter sw = new StringWriter();
        picker.write(new PrintWriter(sw, true));
        String page = sw.toString();
        assertEquals(List.of("Apple", "Banana", "Cherry", "Pineapple", "Grape", "Blackberry"), shown(page));
        assertTrue(page.contains("value=\"STARTS_WITH\">start with</option>") && page.contains("onclick=\"" + picker.getId() + "_Obj.search()\""), page);
        assertTrue(page.contains("ValuePicker&METHOD=search&id=" + picker.getId()), page);

        assertEquals(List.of("Apple", "Pineapple"), search(picker, SearchCriteria.OPERATOR_CONTAINS, "APPLE"));
        // Lower-case "banana" equals neither "Banana" nor "BANANA" exactly, so this match shows
        // that case is ignored.
        assertEquals(List.of("Banana"), search(picker, SearchCriteria.OPERATOR_EQUAL, "banana"));
        assertEquals(List.of("Banana", "Blackberry"), search(picker, SearchCriteria.OPERATOR_STARTS_WITH, "b"));
        // Cherry comes before Blackberry because results follow the provider's order, not
        // alphabetical order.
        assertEquals(List.of("Cherry", "Blackberry"), search(picker, SearchCriteria.OPERATOR_ENDS_WITH, "rry"));
        // A star matches any run of characters, including none: Apple matches with the first star
        // empty, and Grape with the second.
        assertEquals(List.of("Apple", "Pineapple", "Grape"), search(picker, SearchCriteria.OPERATOR_MATCH_PATTERN, "*ap*e"));
        // A question mark matches exactly one character, here the a of Grape.
        assertEquals(List.of("Grape"), search(picker, SearchCriteria.OPERATOR_MATCH_PATTERN, "gr?pe"));
    }
}
