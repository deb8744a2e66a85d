package com.ralnoro.text;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * A display format named in the analytics language's way, NAMEw.d: a base name, an optional
 * width w and optional decimals d, such as "BEST12", "DATE9", "HEX6.0" or "$20". getInstance
 * returns the numeric, character or date-time format for a name, or null for an unknown one.
 * Values are written right-aligned in the width, as the language does; a missing numeric value
 * (null or NaN) is written as ".".
 */
public abstract class SASFormat extends Format {

    private static final long serialVersionUID = 1L;

    protected String name;
    protected String baseName;
    protected int width;
    protected int decimals;
    protected boolean widthGiven;
    protected Locale locale;

    protected SASFormat(String baseName, int width, int decimals, boolean widthGiven, String name, Locale locale) {
        this.baseName = baseName;
        this.width = width;
        this.decimals = decimals;
        this.widthGiven = widthGiven;
        this.name = name;
        this.locale = locale == null ? Locale.getDefault() : locale;
    }

    public static SASFormat getInstance(String name) {
        return getInstance(name, Locale.getDefault());
    }

    /**
     * Parses NAMEw.d and returns the matching format, or null when the name is empty or names
     * no known format.
     */
    public static SASFormat getInstance(String name, Locale locale) {
        if (name == null)
            return null;
        String s = name.trim().toUpperCase(Locale.ROOT);
        if (s.endsWith("."))
            s = s.substring(0, s.length() - 1);
        if (s.length() == 0)
            return null;
        int i = 0;
        if (s.charAt(0) == '$')
            i = 1;
        while (i < s.length() && Character.isLetter(s.charAt(i)))
            i++;
        String base = s.substring(0, i);
        int j = i;
        while (j < s.length() && Character.isDigit(s.charAt(j)))
            j++;
        boolean widthGiven = j > i;
        int w = widthGiven ? Integer.parseInt(s.substring(i, j)) : 0;
        int d = 0;
        if (j < s.length()) {
            if (s.charAt(j) != '.')
                return null;
            String dec = s.substring(j + 1);
            if (dec.length() == 0 || !dec.chars().allMatch(Character::isDigit))
                return null;
            d = Integer.parseInt(dec);
        }
        if (base.startsWith("$"))
            return new SASCharacterFormat(base, w, widthGiven, s, locale);
        if (SASNumericFormat.isNumericName(base))
            return new SASNumericFormat(base, w, d, widthGiven, s, locale);
        if (SASDateTimeFormat.isDateTimeName(base))
            return new SASDateTimeFormat(base, w, widthGiven, s, locale);
        return null;
    }

    /** The name as requested, upper case, such as "DATE9" or "BEST12.2". */
    public String getName() {
        return name;
    }

    /** The name without width and decimals, such as "DATE". */
    public String getBaseFormatName() {
        return baseName;
    }

    public boolean isNumericFormat() {
        return false;
    }

    public boolean isCharacterFormat() {
        return false;
    }

    /** Returns the text of one value. */
    protected abstract String formatValue(Object value);

    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
        return toAppendTo.append(formatValue(obj));
    }

    /** Formats are for display only; nothing is parsed back. */
    public Object parseObject(String source, ParsePosition pos) {
        return null;
    }

    /** Pads s on the left to width w. */
    protected static String rightAlign(String s, int w) {
        StringBuilder sb = new StringBuilder();
        for (int i = s.length(); i < w; i++)
            sb.append(' ');
        return sb.append(s).toString();
    }

    /** The number in a value, or NaN for a missing or non-numeric value. */
    protected static double toDouble(Object value) {
        if (value instanceof Number)
            return ((Number)value).doubleValue();
        if (value instanceof String) {
            try {
                return Double.parseDouble(((String)value).trim());
            } catch (NumberFormatException e) {
                return Double.NaN;
            }
        }
        return Double.NaN;
    }

    public String toString() {
        return name;
    }
}
