/*
 * Tests how Entity, Property and Relation read their fields from an XElement. The root tag gives
 * the entity name, property elements become Properties keyed by tag, and Relation elements are
 * kept in document order. Lower-case attribute values map to capitalised enum constants. A missing
 * kind becomes Any, a missing extension or handler stays null, and a max of * becomes
 * Integer.MAX_VALUE.
 */
package com.ralnoro.ep.sascoder.persistence.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ralnoro.ep.sascoder.utilities.xml.XElement;

import org.junit.jupiter.api.Test;

class EntityTest {

    @Test
    void readsAnEntityWithItsPropertiesAndRelations() {
        Entity entity = new Entity(XElement.parse("<Person finder=\"byName\">"
                + "<Name type=\"string\" requirement=\"required\" kind=\"inline\">sas:Name</Name>"
                + "<Born type=\"date\" requirement=\"optional\" extension=\".dt\">sas:Born</Born>"
                + "<Relations><Relation pattern=\"member\" target=\"Group\" min=\"1\" max=\"*\" handler=\"groups\">sas:MemberOf</Relation>"
                + "<Relation pattern=\"owner\" target=\"Person\" min=\"0\" max=\"1\">sas:Owner</Relation></Relations></Person>"));
        assertEquals("Person", entity.Name);
        assertEquals("byName", entity.Finder);
        assertEquals(2, entity.Properties.size());
        // A Property prints its fields one per line, separated by CRLF, with the enum values in
        // their capitalised form.
        assertEquals("Name: Name\r\nMapTo: sas:Name\r\nRequirement: Required\r\nExtension: null\r\nType: String\r\nKind: Inline",
                entity.Properties.get("Name").toString());
        Property born = entity.Properties.get("Born");
        assertEquals(Property.eFieldType.Date, born.Type);
        assertEquals(Property.eKind.Any, born.Kind);
        assertEquals(".dt", born.Extension);
        assertEquals("Pattern: member\r\nTarget: Group\r\nMapTo: sas:MemberOf\r\nMin: 1\r\nMax: 2147483647", entity.Relations.get(0).toString());
        assertEquals("groups", entity.Relations.get(0).Handler);
        assertEquals(1, entity.Relations.get(1).Max);
        assertNull(entity.Relations.get(1).Handler);
    }

    @Test
    void refusesValuesOutsideTheModel() {
        // STRING is refused while string is accepted, so the type match is case-sensitive. A
        // missing requirement attribute fails with NullPointerException, and a max that is neither
        // * nor a number fails while being parsed.
        assertThrows(IllegalArgumentException.class,
                () -> new Property(XElement.parse("<Name type=\"STRING\" requirement=\"required\"/>")));
        assertThrows(NullPointerException.class, () -> new Property(XElement.parse("<Name type=\"string\"/>")));
        assertThrows(NumberFormatException.class,
                () -> new Relation(XElement.parse("<Relation pattern=\"p\" target=\"t\" min=\"0\" max=\"many\"/>")));
    }
}
