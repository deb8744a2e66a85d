/*
 * Checks that DisplayNumber shows its name, or its number when it has none, and reports an English
 * name. It also checks that it equals another DisplayNumber with the same value, an Integer with
 * that value, or either of its names with case ignored.
 */
package com.ralnoro.graphics.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DisplayNumberTest {

    @Test
    void showsItsNameAndMatchesByValueAndName() {
        DisplayNumber bold = new DisplayNumber(2, "Gras", "Bold");
        DisplayNumber bare = new DisplayNumber(7);

        assertEquals("Gras", bold.toString());
        assertEquals("Bold", bold.getEnglishName());
        assertEquals("7", bare.toString());
        assertEquals("7", bare.getEnglishName());
        assertEquals(2.0, bold.doubleValue());

        assertTrue(bold.equals(new DisplayNumber(2, "GRAS")));
        // The name is the same but the value differs, so two DisplayNumbers must also share their
        // value to be equal.
        assertFalse(bold.equals(new DisplayNumber(3, "Gras")));
        assertTrue(bold.equals(Integer.valueOf(2)));
        assertTrue(bold.equals("bold"));
        assertTrue(bold.equals("gras"));
        assertFalse(bold.equals("italic"));
    }
}
