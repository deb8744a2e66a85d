package com.ralnoro.text;

import java.util.Locale;

/**
 * Character formats, $w. and $CHARw.: the text of the value cut to the width when one is given.
 */
public class SASCharacterFormat extends SASFormat {

    private static final long serialVersionUID = 1L;

    SASCharacterFormat(String base, int w, boolean widthGiven, String name, Locale locale) {
        super(base, w, 0, widthGiven, name, locale);
    }

    public boolean isCharacterFormat() {
        return true;
    }

    protected String formatValue(Object value) {
        String s = value == null ? "" : value.toString();
        if (widthGiven && s.length() > width)
            s = s.substring(0, width);
        return s;
    }
}
