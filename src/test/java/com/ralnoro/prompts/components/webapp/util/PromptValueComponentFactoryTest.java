/*
 * Checks which component PromptValueComponentFactory builds from a prompt's state, and the markup
 * that component writes. A fixed prompt becomes a Label showing its default, a prompt with a value
 * provider becomes a PromptValuePicker, and an integer prompt with selection type 301 and no
 * provider becomes a PromptValueListEditor. A modal group prompt becomes a choice among the groups
 * its panel model reports. A picker whose prompt allows user values and has a dependent also
 * writes a text input and an Apply button.
 */
package com.ralnoro.prompts.components.webapp.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.datatypes.StringType;
import com.ralnoro.prompts.DataProviderInterface;
import com.ralnoro.prompts.DynamicPromptValueContextInterface;
import com.ralnoro.prompts.components.webapp.visuals.PromptValueListEditor;
import com.ralnoro.prompts.components.webapp.visuals.PromptValuePicker;
import com.ralnoro.prompts.components.webapp.visuals.model.PromptComponentModel;
import com.ralnoro.prompts.components.webapp.visuals.model.PromptComponentModelInterface;
import com.ralnoro.prompts.components.webapp.visuals.model.PromptGroupPanelModelInterface;
import com.ralnoro.prompts.definitions.ColorDefinition;
import com.ralnoro.prompts.definitions.IntegerDefinition;
import com.ralnoro.prompts.definitions.ModalGroupDefinition;
import com.ralnoro.prompts.definitions.TextDefinition;
import com.ralnoro.servlet.tbeans.TransformationInterface;
import com.ralnoro.servlet.tbeans.form.html.TextEntry;
import com.ralnoro.servlet.tbeans.html.Label;
import com.ralnoro.servlet.tbeans.html.ValueListEditor;
import com.ralnoro.servlet.tbeans.valuepicker.ValuePicker;
import com.ralnoro.storage.valueprovider.StaticValueProvider;
import com.ralnoro.util.ValueItem;

import java.awt.Color;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

class PromptValueComponentFactoryTest {

    /**
     * One factory serves every test, and every call passes null as the data provider.
     */
    private final PromptValueComponentFactory factory = new PromptValueComponentFactory();

    private static String write(TransformationInterface component) throws Exception {
        component.setRequest(new MockHttpServletRequest());
        StringWriter sw = new StringWriter();
        component.write(new PrintWriter(sw, true));
        return sw.toString();
    }

    /**
     * Builds a group panel model whose getModalGroups answers three groups, the middle one hidden.
     * Those groups are built by calling group again, but only when getModalGroups is asked, so
     * building a group does not recurse.
     */
    private static PromptGroupPanelModelInterface group(String label, String value, boolean hidden) {
        return new PromptGroupPanelModelInterface() {
            public String getLabel() { return label; }
            public String getModalChoiceGroupValue() { return value; }
            public boolean isHiddenGroup() { return hidden; }
            public List getModalGroups(PromptComponentModelInterface prompt) {
                return List.of(group("By region", "REGION", false), group("Hidden", "H", true), group("By product", "PRODUCT", false));
            }
        };
    }

    @Test
    void givesFixedPromptsAReadOnlyViewAndProvidedValuesAPicker() throws Exception {
        TextDefinition fixed = new TextDefinition("region");
        fixed.setPromptDataType(new StringType());
        fixed.setFixed(true);
        fixed.setDefaultValue("East");
        TransformationInterface view = factory.createComponent(new PromptComponentModel(fixed), "p1", null, false, Locale.US);
        // A fixed text prompt writes nothing but its default value inside a span.
        assertTrue(view instanceof Label && write(view).equals("<span>East</span>"), write(view));
        ColorDefinition colour = new ColorDefinition("colour");
        colour.setFixed(true);
        colour.setDefaultValue(new Color(255, 8, 0));
        // A fixed colour is shown as a 100 pixel wide swatch. The colour 255, 8, 0 becomes the hex
        // value #ff0800, with each channel written as two hex digits.
        assertEquals("<span><div style=\"width:100px; background-color:#ff0800\">&#160;</div></span>",
                write(factory.createComponent(new PromptComponentModel(colour), "p2", null, false, Locale.US)));

        List<ValueItem> regions = new ArrayList<>(List.of(new ValueItem("East", "E"), new ValueItem("West", "W")));
        TextDefinition provided = new TextDefinition("regions");
        provided.setValueProvider(new StaticValueProvider(regions));
        provided.setSelectionType(302);
        PromptComponentModel model = new PromptComponentModel(provided);
        TransformationInterface picker = factory.createComponent(model, "p3", null, false, Locale.US);
        // The picker keeps selection type 302 from the definition, and its markup lists the
        // provided labels, West among them.
        assertTrue(picker instanceof PromptValuePicker && ((ValuePicker) picker).getSelectionMode() == 302);
        assertTrue(write(picker).contains("<span>West</span>"));

        IntegerDefinition numbers = new IntegerDefinition("numbers");
        numbers.setSelectionType(301);
        TransformationInterface list = factory.createComponent(new PromptComponentModel(numbers), "p4", null, false, Locale.US);
        // Without a value provider, selection type 301 on an integer prompt gives a list editor.
        // Its editing field, stored under the key VALUELISTEDITOR_EDITOR, is a TextEntry.
        assertTrue(list instanceof PromptValueListEditor && ((ValueListEditor) list).getComponent("VALUELISTEDITOR_EDITOR") instanceof TextEntry);
        String html = write(list);
        // The list editor writes a delete control but no move up control.
        assertTrue(html.contains("_DELETE") && !html.contains("_MOVE_UP"), html);

        ModalGroupDefinition modal = new ModalGroupDefinition("view");
        // The overload that also takes a group panel model is used for a modal group, and the
        // choices written come from that model's getModalGroups.
        TransformationInterface choice = factory.createComponent(new PromptComponentModel(modal), group("All", "ALL", false), "p5", null, false, Locale.US);
        String choices = write(choice);
        // Spaces in group labels are written as &#160;, and the hidden group is left out.
        assertTrue(choices.contains("<span>By&#160;region</span>") && choices.contains("<span>By&#160;product</span>") && !choices.contains("<span>Hidden</span>"), choices);
        assertFalse(choice instanceof PromptValueListEditor);
    }

    @Test
    void givesAPickerOfUserValuesThatOthersDependOnItsEditorAndAnApplyButton() throws Exception {
        TextDefinition region = new TextDefinition("region");
        region.setValueProvider(new StaticValueProvider(new ArrayList<>(List.of(new ValueItem("East", "E")))));
        region.setAllowUserValues(true);
        region.setSelectionType(302);
        PromptComponentModel model = new PromptComponentModel(region);
        // Reports a dependent for every prompt and returns no data provider; having a dependent is
        // what brings the Apply button checked below.
        model.setDynamicPromptValuesContext(new DynamicPromptValueContextInterface() {
            public boolean hasDependent(PromptComponentModelInterface prompt) { return true; }
            public DataProviderInterface getDataProvider() { return null; }
        });
        String html = write(factory.createComponent(model, "p6", null, false, Locale.US));
        // With user values allowed and a dependent present, the markup holds an empty 50 wide text
        // input for typing a value and an Apply button whose id ends in _applyButton.
        assertTrue(html.contains("<input type=\"text\" value=\"\" size=\"50\"/>") && html.contains("_applyButton\" value=\"Apply\""), html);
    }
}
