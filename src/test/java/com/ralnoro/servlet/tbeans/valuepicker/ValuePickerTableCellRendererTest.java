/*
 * Renders a one-column TableView through ValuePickerTableCellRenderer in the US locale and checks
 * the exact text of each cell. Its rows hold the kinds of values a value list can contain. Date,
 * time and timestamp items format by their own type, and a column-backed item shows its label with
 * the column name. The all marker and plain strings come out as text, and the separator becomes an
 * empty styled div.
 */
package com.ralnoro.servlet.tbeans.valuepicker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.SpecialValues;
import com.ralnoro.datatypes.DoubleType;
import com.ralnoro.models.datasources.DataSourceColumnInterface;
import com.ralnoro.models.datasources.DataSourceInterface;
import com.ralnoro.servlet.tbeans.BaseCompositeTransformation;
import com.ralnoro.servlet.tbeans.tableview.html.TableView;
import com.ralnoro.swing.models.ValueProviderModelAdapter;
import com.ralnoro.util.ValueItem;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Locale;

import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

class ValuePickerTableCellRendererTest {

    /**
     * Minimal column with a fixed name, label and numeric type, and no data source.
     */
    private static DataSourceColumnInterface column(String name, String label) {
        return new DataSourceColumnInterface() {
            public String getColumnName() { return name; }
            public String getColumnLabel() { return label; }
            public long getColumnType() { return NUMERIC; }
            public DataSourceInterface getDataSource() { return null; }
        };
    }

    @Test
    void formatsEachRowOfTheValueListByItsType() throws Exception {
        // One instant feeds the date, time and timestamp rows, so each row shows only the part its
        // type keeps.
        long noon = Timestamp.valueOf("2024-03-05 12:30:15").getTime();
        Object[][] rows = {
                {new ValueItem((Object) new java.sql.Date(noon), "d")},
                {new ValueItem((Object) new Time(noon), "t")},
                {new ValueItem((Object) new Timestamp(noon), "ts")},
                {new ValueItem("Sales", column("SALES_AMT", "Sales"))},
                {SpecialValues.ALL},
                {".B"},
                {"2.5"},
                {ValueProviderModelAdapter.SEPARATOR}};
        TableView table = new TableView("vp", new DefaultTableModel(rows, new Object[] {"value"}));
        ValuePickerTableCellRenderer renderer = new ValuePickerTableCellRenderer(new DoubleType());
        renderer.setLocale(Locale.US);
        table.setDefaultRenderer(renderer);
        BaseCompositeTransformation picker = new BaseCompositeTransformation() {};
        BaseCompositeTransformation source = new BaseCompositeTransformation() {};
        // Nests the table inside source and source inside picker, under the names TABLE and
        // SOURCE.
        picker.setComponent("SOURCE", source);
        source.setComponent("TABLE", table);

        StringWriter sw = new StringWriter();
        table.write(new PrintWriter(sw, true));
        String html = sw.toString();
        // Spaces in the formatted text come out as &#160;, and the column item reads as its label
        // followed by the column name in brackets.
        for (String text : new String[] {"Mar&#160;5,&#160;2024", "12:30:15&#160;PM", "Mar&#160;5,&#160;2024,&#160;12:30:15&#160;PM",
                "Sales&#160;[SALES_AMT]", "(All)", ".B", "2.5"})
            assertTrue(html.contains("<td><span>" + text + "</span></td>"), text + " in " + html);
        assertTrue(html.contains("<td><div class='valuePickerSeparator'></div></td>"), html);
        // Splitting on <td> yields one more piece than there are cells, so this checks for exactly
        // one cell per row and no others.
        assertEquals(rows.length, html.split("<td>").length - 1);
    }
}
