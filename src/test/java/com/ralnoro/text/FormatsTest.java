/*
 * Checks formats looked up by name, optionally with a width, decimals and a trailing dot, against
 * numeric, date, time and character values. Also checks Message formatting from a resource bundle
 * and MissingValues parsing. Date formats take a count of days and datetime formats a count of
 * seconds, both counted from the start of 1960, so every date check uses the one day count DAY.
 * Names are case-insensitive, and an unknown or malformed name gives null.
 */
package com.ralnoro.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.MissingValues;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;

class FormatsTest {

    /**
     * A day count from the 1960 origin; multiplied by 86400 it becomes the seconds value that the
     * datetime formats take.
     */
    static final double DAY = ChronoUnit.DAYS.between(LocalDate.of(1960, 1, 1), LocalDate.of(2026, 12, 17));

    /**
     * Looks the format up by name and formats one value with it.
     */
    static String f(String name, Object value) {
        return SASFormat.getInstance(name).format(value);
    }

    @Test
    void numericFormatsFitTheirWidth() {
        // Right-aligned in 12 columns: the 7 characters of 3.14159 get 5 leading spaces.
        assertEquals("     3.14159", f("BEST12", 3.14159));
        assertEquals("    42", f("BEST6.", 42));
        // Ten digits do not fit in 8 columns, so the value switches to E notation, and 1.2346E9 is
        // exactly 8 characters.
        assertEquals("1.2346E9", f("BEST8", 1234567890.0));
        assertEquals("FF8000", f("HEX6.0", 0xff8000));
        assertEquals("  1,234.50", f("COMMA10.2", 1234.5));
        assertEquals("  12.35", f("7.2", 12.345));
        // The double nearest 1.005 is just below 1.005, yet 1.01 is expected, so rounding that
        // double plainly half-up would not pass.
        assertEquals("   1.01", f("7.2", 1.005));
        assertEquals("0042", f("Z4", 42));
        // NaN is a missing value and prints as a dot, right-aligned in the width.
        assertEquals("    .", f("5.1", Double.NaN));
        assertTrue(SASFormat.getInstance("best").isNumericFormat());
        assertNull(SASFormat.getInstance("NOSUCHFORMAT9"));
        // A trailing dot is allowed, but anything after it that is not a number makes the name
        // invalid.
        assertNull(SASFormat.getInstance("BEST12.x"));
    }

    @Test
    void dateAndTimeFormatsCountFrom1960() {
        assertEquals("17DEC2026", f("DATE9", DAY));
        assertEquals("December 17, 2026", f("WORDDATE18", DAY).trim());
        assertEquals("  Thursday, December 17, 2026", f("WEEKDATE29", DAY));
        assertEquals("17DEC26", f("DATE7", DAY));
        assertEquals("IV", f("QTRR3", DAY).trim());
        assertEquals("12/17/2026", f("MMDDYY10", DAY));
        // 13*3600 + 5*60 = 47100 seconds, which prints as 13:05:00.
        assertEquals("13:05:00", f("TIME8", 13 * 3600 + 5 * 60));
        // At width 16 there is room only for a two-digit year.
        assertEquals("17DEC26:13:05:00", f("DATETIME16", DAY * 86400 + 13 * 3600 + 5 * 60));
        // The base name drops the width and the dot; getName keeps the width and is uppercased.
        assertEquals("DATETIME", SASFormat.getInstance("datetime20.").getBaseFormatName());
        assertEquals("DATETIME20", SASFormat.getInstance("datetime20.").getName());
        assertTrue(SASFormat.getInstance("DTDATE9") instanceof SASDateTimeFormat);
        // DTDATE takes seconds but prints only the day, so the extra 60 seconds do not change the
        // result.
        assertEquals("17DEC2026", f("DTDATE9", DAY * 86400 + 60));
    }

    @Test
    void characterFormatsCutToTheirWidth() {
        // The dollar sign makes this a character format; a width of 5 cuts the value to its first
        // five characters.
        SASFormat c = SASFormat.getInstance("$5.", Locale.GERMANY);
        assertTrue(c.isCharacterFormat());
        assertEquals("abcde", c.format("abcdefgh"));
        // Without a width, nothing is cut.
        assertEquals("abcdefgh", f("$", "abcdefgh"));
    }

    @Test
    void messagesAndMissingValues() {
        ResourceBundle rb = new ListResourceBundle() {
            protected Object[][] getContents() {
                return new Object[][] {{"greet.txt", "Hello {0}, you have {1} files"}};
            }
        };
        assertEquals("Hello Ann, you have 3 files", Message.format(rb, "greet.txt", "Ann", 3));
        assertEquals("Hello Bob, you have 0 files", new Message(rb, "greet.txt", "Bob", 0).toString());
        // An unknown key comes back as the key itself instead of throwing.
        assertEquals("missing.txt", Message.format(rb, "missing.txt"));
        assertEquals("plain", new Message("plain").toString());

        // Surrounding spaces and the leading dot are ignored and the letter's case does not
        // matter, so " .A " gives the same instance as the letter 'a'.
        assertSame(MissingValues.getLetter('a'), MissingValues.getNumericMissingValues(" .A "));
        assertSame(MissingValues.Dot, MissingValues.getNumericMissingValues("."));
        // An ordinary number is not a missing value and gives null.
        assertNull(MissingValues.getNumericMissingValues("1.5"));
        assertEquals("._", MissingValues.toQueryString(MissingValues.Underscore));
        assertEquals("", MissingValues.toDisplayString(MissingValues._BLANK_, Locale.US));
    }
}
