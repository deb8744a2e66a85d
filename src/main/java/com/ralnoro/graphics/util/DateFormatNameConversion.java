package com.ralnoro.graphics.util;

/**
 * Converts between English date format names and the national-language ones, which are named
 * LLLDFxx: a three-letter language prefix, "DF" and a code for the English format (DE for DATE,
 * DT for DATETIME, MY for MONYY, MN for MONNAME, DWN for DOWNAME, WKX for WEEKDATX and WDX for
 * WORDDATX). Any other name is English and converts to itself.
 */
public class DateFormatNameConversion {

    private static final String[][] CODES = {{"DE", "DATE"}, {"DT", "DATETIME"}, {"MY", "MONYY"},
        {"MN", "MONNAME"}, {"DWN", "DOWNAME"}, {"WKX", "WEEKDATX"}, {"WDX", "WORDDATX"}};

    private final String prefix;
    private final String english;

    private DateFormatNameConversion(String name) {

        String p = null;
        String e = name;
        if (name.length() > 5 && name.substring(3, 5).equals("DF")) {
            String code = name.substring(5);
            for (int i = 0; i < CODES.length; i++)
                if (CODES[i][0].equals(code)) {
                    p = name.substring(0, 3);
                    e = CODES[i][1];
                }
        }
        prefix = p;
        english = e;
    }

    public static DateFormatNameConversion newDataFormatNameConversion(String name) {
        return new DateFormatNameConversion(name == null ? "" : name.toUpperCase());
    }

    /** The English name of the format this conversion was made for. */
    public String getEnglishFormatName() {
        return english;
    }

    /** The name of an English format in this conversion's language. */
    public String convertEnglishFormatName(String englishName) {
        if (prefix == null || englishName == null)
            return englishName;
        for (int i = 0; i < CODES.length; i++)
            if (CODES[i][1].equalsIgnoreCase(englishName))
                return prefix + "DF" + CODES[i][0];
        return englishName;
    }
}
