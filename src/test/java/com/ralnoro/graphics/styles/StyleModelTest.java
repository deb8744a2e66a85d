/*
 * Covers the style model without any UI. A StyleCollection built with predefined styles hands out
 * read-only entries that become editable only when copied. A Style round-trips through XML and
 * converts to SAS code, and the collection tracks the current style and each style's source.
 * AttributesTable entries merge attribute overrides into a referenced style element, and
 * TextStyleElement resolves fonts through a logical font table. xml parses a string into the DOM
 * root element that the XML-reading constructors take.
 */
package com.ralnoro.graphics.styles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class StyleModelTest {

    static Element xml(String s) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(s.getBytes("UTF-8"))).getDocumentElement();
    }

    @Test
    void builtInStylesAreReadOnlyAndAnEditedCopyRoundTripsThroughItsFile() throws Exception {
        // Index 2 of the predefined collection is Ocean. The predefined check takes the lower-case
        // name.
        StyleCollection styles = new StyleCollection(true);
        Style ocean = styles.getStyleAt(2);
        assertEquals("Ocean", ocean.getDisplayName());
        assertTrue(ocean.isReadOnly() && PredefinedStyles.isPredefinedStyle("ocean"));
        // A read-only style refuses edits: setAttribute returns false.
        assertFalse(ocean.getStyleElement("GraphDataStyle1").setAttribute("color", "#000000"));

        Style copy = ocean.copy();
        // The copy is editable, and element names match regardless of case.
        assertTrue(copy.getStyleElement("graphdatastyle1").setAttribute("color", "#123456"));
        // The parent is set from the old name before the rename, so it records Ocean.
        copy.setParent(copy.getStyleName());
        copy.setStyleName("Mine");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy.toOutputStream(out);
        Style back = Style.getStyle(new ByteArrayInputStream(out.toByteArray()));
        assertEquals("Mine", back.getStyleName());
        assertEquals("Ocean", back.getParent());
        assertEquals(new Color(0x123456), back.getStyleElement("GraphDataStyle1").getColorAttribute("color", null));
        // The original keeps its own colour, so edits to the copy do not reach it.
        assertEquals("#1f5f8f", ocean.getStyleElement("GraphDataStyle1").getAttribute("color"));
        assertNull(Style.getStyle(new ByteArrayInputStream("not xml".getBytes())));
        // a file with a document type is no style
        assertNull(Style.getStyle(new ByteArrayInputStream("<!DOCTYPE Style [<!ENTITY n 'Ocean'>]><Style name='&n;'/>".getBytes())));

        // The SAS code writes the colour as cx followed by its hex digits.
        String code = StyleUtils.getStyleAsSASCode(back, null).toString();
        assertTrue(code.contains("define style styles.Mine;"), code);
        assertTrue(code.contains("parent = styles.Ocean;"), code);
        assertTrue(code.contains("color = cx123456"), code);
        // A camel-case attribute name becomes spaced, capitalised display text.
        assertEquals("Marker Symbol", StyleUtils.getAttributeDisplayName("markerSymbol"));
    }

    @Test
    void collectionReportsTheCurrentStyleAndFindsStylesBySource() {
        StyleCollection styles = new StyleCollection(true);
        List<String> events = new ArrayList<String>();
        styles.addChangeListener(e -> events.add(e.getPropertyName()));
        Style mine = styles.getStyleAt(0).copy();
        // The new style follows the three predefined ones at index 3, with mine.sty as its source.
        styles.addStyle(mine, "mine.sty");
        styles.setCurrentStyle(mine);
        // A style not in the collection does not become current: mine stays current and no event
        // fires.
        styles.setCurrentStyle(new Style());
        assertEquals(mine, styles.getCurrentStyle());
        assertEquals(mine, styles.getStyleForSource("mine.sty"));
        assertEquals("mine.sty", styles.getStyleSource(3));
        assertEquals(List.of("styleAdded", "currentStyleChanged"), events);
    }

    @Test
    void attributesTableReadFromXmlMergesOverridesIntoTheReferencedElement() throws Exception {
        // Only ValueStyle children become entries; Other is skipped, leaving two.
        AttributesTable table = AttributesTable.getAttributesTable(xml(
                "<AttributesTable name='sales'>"
                + "<ValueStyle value='North' valueUsage='value' styleElement='GraphDataStyle2' transparency='0.5'/>"
                + "<ValueStyle value='Region' valueUsage='variable'/>"
                + "<Other value='x'/></AttributesTable>"));
        Style style = PredefinedStyles.getStyles()[0];
        assertEquals(2, table.getNumberEntries());
        // Value lookup trims and ignores case, so " north" finds North. Its element starts from
        // the style's GraphDataStyle2, overrides transparency, and keeps the rest, such as colour.
        StyleElement north = table.getStyleElement(" north", AttributesTable.VALUE_TYPE_DATA_VALUE, style);
        assertEquals("0.5", north.getAttribute("transparency"));
        assertEquals(style.getStyleElement("GraphDataStyle2").getAttribute("color"), north.getAttribute("color"));
        // An entry without a styleElement attribute refers to GraphDataStyleDefault.
        assertEquals("GraphDataStyleDefault", table.getStyleReference("Region", AttributesTable.VALUE_TYPE_COLUMN_NAME));

        List<String> events = new ArrayList<String>();
        table.addPropertyChangeListener(e -> events.add(e.getPropertyName()));
        assertTrue(table.newEntry("South"));
        // "south " collides with South once trimmed and case-folded, so it is refused.
        assertFalse(table.newEntry("south "));
        assertTrue(table.setStyleReference("South", AttributesTable.VALUE_TYPE_ANY, "GraphDataStyle3"));
        assertTrue(table.setAttributeOverride("South", AttributesTable.VALUE_TYPE_ANY, "color", "#ff0000"));
        // A data value with no entry of its own falls back to the entry of type "any".
        StyleElement south = table.getStyleElement("South", AttributesTable.VALUE_TYPE_DATA_VALUE, style);
        assertEquals("#ff0000", south.getAttribute("color"));
        // Attributes that are not overridden come from GraphDataStyle3.
        assertEquals(style.getStyleElement("GraphDataStyle3").getAttribute("markerSymbol"), south.getAttribute("markerSymbol"));
        assertTrue(table.removeEntry("South", AttributesTable.VALUE_TYPE_ANY));
        assertNull(table.getStyleElement("South", AttributesTable.VALUE_TYPE_ANY, style));
        // setStyleReference and setAttributeOverride each fire entryChanged.
        assertEquals(List.of("entryAdded", "entryChanged", "entryChanged", "entryRemoved"), events);
    }

    @Test
    void textStyleElementResolvesFontsThroughTheLogicalFontTable() throws Exception {
        // The table maps HeadingFont to Monospaced, with the spaces trimmed.
        TextStyleElement.parseLogicalFontTable(xml("<LogicalFonts><HeadingFont> Monospaced </HeadingFont></LogicalFonts>"));
        // The family list is tried in order: NoSuchFont is passed over, and HeadingFont resolves
        // through the table to Monospaced.
        TextStyleElement text = new TextStyleElement(xml(
                "<TitleText textColor='#ff0000' fontFamily='NoSuchFont, HeadingFont' fontSize='14pt' fontStyle='italic' fontWeight='bold'/>"));
        Font f = text.getFont();
        assertEquals("Monospaced", f.getFamily());
        assertEquals(Font.BOLD | Font.ITALIC, f.getStyle());
        assertEquals(14, f.getSize());
        assertEquals("Monospaced", text.getFontFamily());
        assertEquals(Color.red, text.getTextColor());
        assertFalse(text.setFontStyle(Font.BOLD));
        // A size in pixels is stored as the text 9px.
        assertTrue(text.setFontSize(new Size(9, Size.PIXELS)));
        assertEquals("9px", text.getAttribute("fontSize"));
        assertTrue(text.setAltTextColor(Color.blue));
        assertEquals(Color.blue, text.getAltTextColor());
        // An element without textColor defaults to black.
        assertEquals(Color.black, new TextStyleElement(xml("<LabelText/>")).getTextColor());
    }
}
