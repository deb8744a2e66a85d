package com.ralnoro;

import java.util.Locale;

/**
 * The special missing values of a data column: the numeric missing value ".", the special
 * missing values "._" and ".A" to ".Z", and the blank character missing value. Each one is a
 * single shared instance, so callers test them with instanceof and ==.
 */
public class MissingValues {

    public static final MissingValues Dot = new MissingValues(".");
    public static final MissingValues Underscore = new MissingValues("._");
    public static final MissingValues _BLANK_ = new MissingValues(" ");

    private static final MissingValues[] letters = new MissingValues[26];
    static {
        for (int i = 0; i < 26; i++)
            letters[i] = new MissingValues("." + (char)('A' + i));
    }

    private final String code;

    private MissingValues(String code) {
        this.code = code;
    }

    /** Returns the special missing value .A to .Z for a letter, or null. */
    public static MissingValues getLetter(char c) {
        c = Character.toUpperCase(c);
        return (c >= 'A' && c <= 'Z') ? letters[c - 'A'] : null;
    }

    /**
     * Returns the numeric missing value written as ".", "._" or ".A" to ".Z" (any case, blanks
     * around it ignored), or null when the text is no missing value.
     */
    public static MissingValues getNumericMissingValues(String s) {
        if (s == null)
            return null;
        s = s.trim();
        if (s.equals("."))
            return Dot;
        if (s.equals("._"))
            return Underscore;
        if (s.length() == 2 && s.charAt(0) == '.')
            return getLetter(s.charAt(1));
        return null;
    }

    /** The form used in a query string: the value's code. */
    public static String toQueryString(MissingValues mv) {
        return mv == null ? null : mv.code;
    }

    /** The text shown to a user: the code, and an empty string for the blank missing value. */
    public static String toDisplayString(MissingValues mv, Locale locale) {
        if (mv == null)
            return null;
        return mv == _BLANK_ ? "" : mv.code;
    }

    public String toString() {
        return code;
    }
}
