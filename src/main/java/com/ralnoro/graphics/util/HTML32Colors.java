package com.ralnoro.graphics.util;

/**
 * The sixteen colour names of HTML 3.2, sorted for ColorParse's binary search.
 * ColorParse loads this class by name.
 */
public class HTML32Colors implements ColorNameListInterface {

    private static final String[] NAMES = {"aqua", "black", "blue", "fuchsia", "gray", "green", "lime",
        "maroon", "navy", "olive", "purple", "red", "silver", "teal", "white", "yellow"};

    private static final int[][] VALUES = {{0, 255, 255}, {0, 0, 0}, {0, 0, 255}, {255, 0, 255},
        {128, 128, 128}, {0, 128, 0}, {0, 255, 0}, {128, 0, 0}, {0, 0, 128}, {128, 128, 0},
        {128, 0, 128}, {255, 0, 0}, {192, 192, 192}, {0, 128, 128}, {255, 255, 255}, {255, 255, 0}};

    public int[][] getColorValues() {
        return VALUES;
    }

    public String[] getColorNames() {
        return NAMES;
    }
}
