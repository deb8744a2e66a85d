package com.ralnoro.graphics.util;

import java.awt.Color;

/**
 * Colours as the style files write them: "#rrggbb", or any form ColorParse reads (a colour
 * name, "cxrrggbb", "0xrrggbb").
 */
public class HTMLColors {

    private static HTMLColors instance = null;

    public static synchronized HTMLColors getInstance() {
        if (instance == null)
            instance = new HTMLColors();
        return instance;
    }

    /** Returns "#rrggbb" for c, or null for null. */
    public static String getColorString(Color c) {
        if (c == null)
            return null;
        return String.format("#%06x", c.getRGB() & 0xffffff);
    }

    /** Returns the colour a string names, or null when it names none. */
    public Color getColor(String s) {
        return ColorParse.getColorFromString(s);
    }
}
