/*
 * Renders the form controls of the HTML, WML and HDML packages and compares the markup they write.
 * Each test builds a control over a Swing list or combo model through list, sets its options, and
 * serializes it with write. Line endings are stripped wherever exact text is compared.
 */
package com.ralnoro.servlet.tbeans.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.MissingValues;
import com.ralnoro.SpecialValues;
import com.ralnoro.servlet.tbeans.StyleInfo;
import com.ralnoro.servlet.tbeans.form.html.ChoiceBox;
import com.ralnoro.servlet.tbeans.models.Item;
import com.ralnoro.util.ValueItem;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

class FormControlsTest {

    /**
     * Any transformation writes into the PrintWriter wrapped around the buffer, and the whole
     * buffer is returned.
     */
    private static String write(com.ralnoro.servlet.tbeans.TransformationInterface control) throws Exception {
        StringWriter sw = new StringWriter();
        control.write(new PrintWriter(sw));
        return sw.toString();
    }

    private static DefaultListModel<String> list(String... values) {
        DefaultListModel<String> model = new DefaultListModel<>();
        for (String v : values)
            model.addElement(v);
        return model;
    }

    @Test
    void htmlChoiceBoxWritesItemsValuesSeparatorsAndLaunchScript() throws Exception {
        Item east = new Item("East <1>", "E");
        // Each indention level becomes one non-breaking space entity before the text, so two here.
        east.setIndentionLevel(2);
        east.setOnClick("pick()");
        Item west = new Item("West", "W");
        west.setName("w");
        west.setLaunchURL("west.jsp");
        // The entries mix kinds. The Item is rendered from its fields, and a ValueItem with value
        // -SEPARATOR- becomes an empty optgroup. The ALL special value shows as (All) with value
        // _ALL_, a missing value shows by its label, and a plain String serves as both value and
        // text.
        DefaultComboBoxModel<Object> model = new DefaultComboBoxModel<>(new Object[] {east,
                new ValueItem(null, "-SEPARATOR-"), west, new ValueItem(null, SpecialValues.ALL),
                new ValueItem("missing", MissingValues.Dot), "plain \"x\""});
        ChoiceBox box = new ChoiceBox("c1", model);
        box.setRequest(new MockHttpServletRequest());
        // Selection is by value, so W marks West.
        box.setSelectedItem("W");
        box.setEnabled(false);
        box.setStyleInfo(new StyleInfo("pick"));
        String html = write(box);
        assertTrue(html.startsWith("<select id=\"c1\" name=\"c1\" size=\"1\" class=\"pick\" disabled=\"disabled\" style=\"z-index:1;\">"), html);
        assertTrue(html.contains("<option  onclick=\"pick()\" value=\"E\">&#160;&#160;East &lt;1&gt;</option>"), html);
        assertTrue(html.contains("<optgroup label='----------------'></optgroup>"), html);
        // Setting West's name gives its option the id _w.
        assertTrue(html.contains("<option selected=\"selected\"  id=\"_w\" value=\"W\">West</option>"), html);
        assertTrue(html.contains("value=\"_ALL_\">(All)</option>"), html);
        assertTrue(html.contains("value=\".\">missing</option>"), html);
        assertTrue(html.contains("value=\"plain &quot;x&quot;\">plain &quot;x&quot;</option>"), html);
        // The separator is remembered by its model index, which is 1.
        assertEquals("[1]", box.getSeparatorIndices().toString());
        assertTrue(html.contains("src=\"/scripts/FORMBEAN.js\""), html);
        // The item with a launch URL gets a script node holding its name, text, value and URL, and
        // the box's launch script is called with its id.
        assertTrue(html.contains("c1_selObj.nodes[c1_selObj.nodes.length] = new sas_JavaScriptNode({id:'w', text:'West', value:'W', launchURL:'west.jsp', parentId:'c1'});"), html);
        assertTrue(html.contains("sas_FormBean_choiceBoxLaunch('c1')"), html);
    }

    @Test
    void htmlListBoxWritesSizeMultipleSelectionAndEscapes() throws Exception {
        com.ralnoro.servlet.tbeans.form.html.ListBox box = new com.ralnoro.servlet.tbeans.form.html.ListBox("l1", list("a", "b<c"));
        box.setSize(3);
        box.setMultipleSelections(true);
        // With multiple selections on, selecting by index and selecting by item both stick, so
        // both options come out selected.
        box.setSelectedIndex(0);
        box.setSelectedItem("b<c");
        assertEquals("<select id=\"l1\" name=\"l1\" size=\"3\" multiple=\"multiple\">\n"
                + "<option selected=\"selected\" value=\"a\">a</option>\n"
                + "<option selected=\"selected\" value=\"b&lt;c\">b&lt;c</option>\n</select>\n", write(box).replace("\r", ""));
        // A hidden list box writes nothing at all.
        box.setVisible(false);
        assertEquals("", write(box));
    }

    @Test
    void wmlListBoxAndRadioWithNokiaLinks() throws Exception {
        // In WML, & is escaped and $ is doubled, since a single $ starts a variable reference
        // there.
        com.ralnoro.servlet.tbeans.form.wml.ListBox box = new com.ralnoro.servlet.tbeans.form.wml.ListBox("w1", list("a&b", "$x"));
        box.setTitle("T");
        // The description model supplies the option texts in the same order as the values, and
        // they are escaped as well.
        box.setDescriptionModel(list("A & B", "<X>"));
        String wml = write(box).replace("\r", "");
        // This list box writes multiple="true"; the radio below writes multiple="false".
        assertTrue(wml.startsWith("<select multiple=\"true\" name=\"w1\" title= \"T\">"), wml);
        assertTrue(wml.contains("<option value = \"a&amp;b\">\nA &amp; B\n</option>"), wml);
        assertTrue(wml.contains("<option value = \"$$x\">\n&lt;X&gt;\n</option>"), wml);

        com.ralnoro.servlet.tbeans.form.wml.Radio radio = new com.ralnoro.servlet.tbeans.form.wml.Radio("r1", list("1", "2"));
        // The onPick model supplies one target per option, in order.
        radio.setOnPickModel(list("#one", "#two"));
        radio.setSelectedItem("2");
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addHeader("User-Agent", "Mozilla/5.0");
        radio.setRequest(request);
        String select = write(radio).replace("\r", "");
        assertTrue(select.startsWith("<select multiple=\"false\" name=\"r1\" value=\"2\">"), select);
        assertTrue(select.contains("<option value = \"1\" onpick= \"#one\">"), select);
        MockHttpServletRequest nokia = new MockHttpServletRequest();
        // With this handset user agent the radio writes plain links, one per option, instead of a
        // select.
        nokia.addHeader("User-Agent", "Nokia6230/2.0");
        radio.setRequest(nokia);
        assertEquals("<a href= \"#one\">\n1\n</a><br/>\n<a href= \"#two\">\n2\n</a><br/>\n", write(radio).replace("\r", ""));
    }

    @Test
    void hdmlListBoxAndRadioWriteChoices() throws Exception {
        com.ralnoro.servlet.tbeans.form.hdml.ListBox box = new com.ralnoro.servlet.tbeans.form.hdml.ListBox("h1", list("a", "b'"));
        // An empty onPick entry leaves that choice without a task, and the apostrophe in b' is
        // escaped as &apos;.
        box.setOnPickModel(list("#a", ""));
        box.setSelectedItem("a");
        String hdml = write(box).replace("\r", "");
        assertTrue(hdml.startsWith("<choice name=\"h1\" default=\"a\">"), hdml);
        assertTrue(hdml.contains("<ce value = \"a\" task=go dest=\"#a\">"), hdml);
        assertTrue(hdml.contains("<ce value = \"b&apos;\">"), hdml);
        com.ralnoro.servlet.tbeans.form.hdml.Radio radio = new com.ralnoro.servlet.tbeans.form.hdml.Radio("h2", list("x"));
        radio.setTitle("Pick");
        assertTrue(write(radio).startsWith("<choice name=\"h2\" title= \"Pick\">"));
    }
}
