package com.ralnoro.graphics.util;

/**
 * A table of named colours for ColorParse: names sorted in upper case, and one {r, g, b} row per
 * name.
 */
public interface ColorNameListInterface {

    public int[][] getColorValues();

    public String[] getColorNames();
}
