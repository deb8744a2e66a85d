/*
 * Checks that PromptDefinitionComponentFactory.createComponent chooses the web widget class for
 * each prompt definition type and its settings, and that the chosen widget writes the expected
 * HTML. Each case builds a definition, configures it, turns it into a component through the create
 * helper, and then either tests the component's class or searches the markup returned by write.
 * Every create call builds a new component, so a check that both inspects the class and writes the
 * output calls create twice.
 */
package com.ralnoro.prompts.components.webapp.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.prompts.components.webapp.visuals.model.PromptComponentModel;
import com.ralnoro.prompts.definitions.*;
import com.ralnoro.prompts.valueprovider.dynamic.DataProvider;
import com.ralnoro.services.user.UserContext;
import com.ralnoro.servlet.tbeans.BaseCompositeTransformation;
import com.ralnoro.servlet.tbeans.TransformationInterface;
import com.ralnoro.servlet.tbeans.datasource.DataSourceColumnPicker;
import com.ralnoro.servlet.tbeans.datasource.DataSourcePicker;
import com.ralnoro.servlet.tbeans.datasource.IFilePicker;
import com.ralnoro.servlet.tbeans.datasource.SASLibraryPicker;
import com.ralnoro.servlet.tbeans.datasource.directoryfile.DirectoryFilePicker;
import com.ralnoro.servlet.tbeans.form.html.ComboBoxView;
import com.ralnoro.servlet.tbeans.form.html.Password;
import com.ralnoro.servlet.tbeans.form.html.TextArea;
import com.ralnoro.servlet.tbeans.form.html.TextEntry;
import com.ralnoro.servlet.tbeans.html.ColorPicker;
import com.ralnoro.servlet.tbeans.html.DateIntervalPicker;
import com.ralnoro.servlet.tbeans.html.DatePicker;
import com.ralnoro.servlet.tbeans.html.TimeStampPicker;
import com.ralnoro.servlet.tbeans.range.html.DateIntervalPickerRange;
import com.ralnoro.servlet.tbeans.range.html.DoubleRange;
import com.ralnoro.servlet.tbeans.range.html.IntegerRange;
import com.ralnoro.servlet.tbeans.util.validators.ServerSideInputValidator;
import com.ralnoro.util.DateTypes;
import com.ralnoro.util.SupportedSpecialValues;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

class PromptDefinitionComponentFactoryTest {

    /**
     * Every create call passes this data provider, whose user context has no metadata connection
     * and only empty lists and maps. Compare the last checks, where a null data provider makes the
     * factory return null for a library prompt.
     */
    private final DataProvider data = new DataProvider(new UserContext("sasdemo", null, null, List.of(), List.of(), Map.of()));

    /**
     * Wraps the definition in a PromptComponentModel and fixes the component id to p1 and the
     * locale to US, so ids in the markup and formatted dates are predictable. The apply flag is
     * passed straight through and decides whether range widgets write an Apply button.
     */
    private TransformationInterface create(PromptDefinition definition, boolean apply) {
        return PromptDefinitionComponentFactory.createComponent(new PromptComponentModel(definition), "p1", data, apply, Locale.US);
    }

    /**
     * Renders a component to a string, giving it a fresh mock request before the write.
     */
    private static String write(TransformationInterface component) throws Exception {
        component.setRequest(new MockHttpServletRequest());
        StringWriter sw = new StringWriter();
        component.write(new PrintWriter(sw, true));
        return sw.toString();
    }

    @Test
    void givesEachKindOfPromptItsWidget() throws Exception {
        TextDefinition lines = new TextDefinition("comment");
        lines.setAllowMultipleLines(true, 4);
        // Allowing multiple lines with 4 rows turns a text prompt into a text area whose markup
        // carries rows 4 and a width of 50 columns.
        assertTrue(write(create(lines, false)).contains("rows=\"4\" cols=\"50\""));
        TextDefinition secret = new TextDefinition("password");
        secret.setMasked(true);
        secret.setMaximumLength(8);
        // Masking gives a Password component whose markup starts with a password input, and
        // setting a maximum length does not change that class.
        assertTrue(write(create(secret, false)).startsWith("<input type=\"password\"") && create(secret, false) instanceof Password);
        TextDefinition special = new TextDefinition("region");
        special.setSupportedSpecialValues(new SupportedSpecialValues(true, false, true));
        String combo = write(create(special, false));
        // With special values set, the text prompt becomes a ComboBoxView. The first flag adds the
        // _ALL_ option labelled (All), and the third adds an option whose value is a single blank.
        // For the double prompt below, the same third flag instead yields an option whose value is
        // a dot.
        assertTrue(create(special, false) instanceof ComboBoxView && combo.contains("<option value=\"_ALL_\">(All)</option>")
                && combo.contains("<option value=\" \"></option>"), combo);
        ComboBoxView typed = (ComboBoxView) create(special, false);
        typed.setSelectedItem("East");
        // A typed selection is written as the value of the input whose name ends in _list.
        assertTrue(write(typed).contains("_list\" value=\"East\"/>"), write(typed));
        // Comparing getClass requires exactly TextEntry, so a subclass such as Password or
        // ComboBoxView would fail this check.
        assertEquals(TextEntry.class, create(new TextDefinition("name"), false).getClass());

        IntegerDefinition count = new IntegerDefinition("count");
        count.setSelectionType(301);
        TextEntry entry = (TextEntry) create(count, false);
        // Selection type 301 on an integer prompt still gives a TextEntry, and its pre-validation
        // call is built from the component id: p1 followed by _Obj.preValidation().
        assertEquals("p1_Obj.preValidation()", entry.getPreValidationFunction());
        // The server side validator rejects the decimal 1.5 and accepts 15.
        assertTrue(entry.getValidator() instanceof ServerSideInputValidator && !entry.getValidator().validate("1.5") && entry.getValidator().validate("15"));
        DoubleDefinition rate = new DoubleDefinition("rate");
        rate.setSupportedSpecialValues(new SupportedSpecialValues(false, false, true));
        assertTrue(write(create(rate, false)).contains("<option value=\".\">.</option>"));

        IntegerRangeDefinition years = new IntegerRangeDefinition("years");
        years.setRangeLabels("From", "To");
        // With apply true, an integer range writes a promptRangeContainer holding a Range heading,
        // the From label set on the definition, and an Apply button that starts disabled.
        String range = write(create(years, true));
        assertTrue(create(years, true) instanceof IntegerRange && range.contains("class=\"promptRangeContainer\"") && range.contains(">Range</span>")
                && range.contains(">From</span>") && range.contains("value=\"Apply\" disabled=\"disabled\""), range);
        // With apply false, a double range writes no Apply button.
        assertTrue(!write(create(new DoubleRangeDefinition("d"), false)).contains("Apply") && create(new DoubleRangeDefinition("d"), false) instanceof DoubleRange);

        DateDefinition day = new DateDefinition("day");
        day.setDefaultValue(new Date(0));
        // A default date of epoch zero appears in the field formatted for the US locale as Jan 1,
        // 1970.
        assertTrue(write(create(day, false)).contains("value=\"Jan 1, 1970\"") && create(day, false) instanceof DatePicker);
        DateDefinition quarter = new DateDefinition("quarter");
        quarter.setDateType(DateTypes.QUARTER);
        // The date type chooses the picker. QUARTER gives a DateIntervalPicker that keeps that
        // type, TIMESTAMP gives a TimeStampPicker set to GMT, and WEEK on a range definition gives
        // a DateIntervalPickerRange.
        assertEquals(DateTypes.QUARTER, ((DateIntervalPicker) create(quarter, false)).getType());
        DateDefinition stamp = new DateDefinition("stamp");
        stamp.setDateType(DateTypes.TIMESTAMP);
        assertEquals("GMT", ((TimeStampPicker) create(stamp, false)).getTimeZone().getID());
        DateRangeDefinition weeks = new DateRangeDefinition("weeks");
        weeks.setDateType(DateTypes.WEEK);
        assertTrue(create(weeks, false) instanceof DateIntervalPickerRange);

        String colours = write(create(new ColorDefinition("colour"), false));
        // The colour list offers named colours such as red, but leaves out the transparent and
        // automatic entries.
        assertTrue(colours.contains(">red</option>") && !colours.contains("transparent") && !colours.contains("automatic"), colours);

        assertTrue(create(new DataSourceDefinition("table"), false) instanceof DataSourcePicker);
        assertTrue(create(new SASLibraryDefinition("library"), false) instanceof SASLibraryPicker);
        DataSourceColumnDefinition columns = new DataSourceColumnDefinition("columns");
        columns.setSelectionType(301);
        assertTrue(create(columns, false) instanceof DataSourceColumnPicker);
        InputFileDefinition file = new InputFileDefinition("in");
        file.setFileSelectionMode(1);
        // File selection mode 1 on an input file gives exactly IFilePicker, while mode 2 on an
        // output file gives a DirectoryFilePicker limited to directories.
        assertEquals(IFilePicker.class, create(file, false).getClass());
        OutputFileDefinition directory = new OutputFileDefinition("out");
        directory.setFileSelectionMode(2);
        assertTrue(((DirectoryFilePicker) create(directory, false)).isDirectoriesOnly());
        // With no data provider, the factory returns null for a library prompt instead of a
        // picker.
        assertNull(PromptDefinitionComponentFactory.createComponent(new PromptComponentModel(new SASLibraryDefinition("l")), "p2", null, false, Locale.US));
        // An integer range without the Apply button is still built as a composite of child
        // components.
        assertTrue(create(years, false) instanceof BaseCompositeTransformation);
    }
}
