package com.ralnoro.graphics.util;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.HashMap;
import java.util.Map;

/**
 * Marker symbols by number and name. The shapes are drawn by SubPixelScalableMarkers; a number
 * without a built-in shape may be given a user-defined marker.
 */
public class Markers {

    private static final Object[][] SHAPES = {
        {"Circle", 0}, {"Plus", 1}, {"Triangle", 2}, {"Square", 3}, {"X", 4}, {"TriangleDown", 5},
        {"Diamond", 6}, {"CircleFilled", 16}, {"CrossFilled", 17}, {"TriangleFilled", 18},
        {"SquareFilled", 19}, {"TriangleDownFilled", 21}, {"DiamondFilled", 22}, {"StarFilled", 23},
        {"Cross", 52}, {"Star", 54}, {"Hash", 56}, {"Asterisk", 58}, {"TriangleLeft", 59},
        {"TriangleRight", 60}, {"LessThan", 61}, {"GreaterThan", 62}, {"Tilde", 63}, {"Union", 65},
        {"Ibeam", 66}, {"Tack", 70}, {"HomeDown", 73}, {"TriangleLeftFilled", 105},
        {"TriangleRightFilled", 106}, {"HomeDownFilled", 108}, {"ArrowDown", 134}, {"Hexagon", 146},
        {"HexagonFilled", 148}, {"Y", 150}, {"Z", 151}, {"Octagon", 158}, {"OctagonFilled", 159},
        {"Pentagon", 162}, {"PentagonFilled", 163}, {"Checkmark", 167}};

    /** Bold shapes: the line-art ones, which have no fill to carry them. */
    private static final int[] BOLD = {1, 4, 52, 56, 58, 61, 62, 63, 65, 66, 70, 134, 150, 151, 167};

    private static final Map<Integer, UserDefinedMarkerInterface> userDefined = new HashMap<Integer, UserDefinedMarkerInterface>();

    /** The shape number of a marker name, without regard to case; -1 for an unknown name. */
    public static int getShape(String name) {
        if (name != null)
            for (int i = 0; i < SHAPES.length; i++)
                if (((String)SHAPES[i][0]).equalsIgnoreCase(name.trim()))
                    return ((Integer)SHAPES[i][1]).intValue();
        return -1;
    }

    /** The name of a shape number, or null when it has none. */
    public static String getShapeName(int shape) {
        for (int i = 0; i < SHAPES.length; i++)
            if (((Integer)SHAPES[i][1]).intValue() == shape)
                return (String)SHAPES[i][0];
        return null;
    }

    /** Whether the shape is line art, drawn with a heavier edge when bold. */
    public static boolean isBold(int shape) {
        for (int i = 0; i < BOLD.length; i++)
            if (BOLD[i] == shape)
                return true;
        return false;
    }

    /** Gives a shape number a user-defined marker; null removes it. */
    public static synchronized void setUserDefinedMarker(int shape, UserDefinedMarkerInterface marker) {
        if (marker == null)
            userDefined.remove(shape);
        else
            userDefined.put(shape, marker);
    }

    public static synchronized boolean isUserDefinedMarker(int shape) {
        return userDefined.containsKey(shape);
    }

    public static synchronized UserDefinedMarkerInterface getUserDefinedMarker(int shape) {
        return userDefined.get(shape);
    }

    public static void draw(Graphics g, Color color, Color edge, int shape, int size, int x, int y) {
        SubPixelScalableMarkers.draw((Graphics2D)g, color, edge, shape, size, x, y);
    }

    public static void draw(Graphics2D g, Color color, Color edge, int shape, int size, int x, int y,
            boolean bold, int weight, int edgeThickness) {
        draw(g, color, edge, shape, (double)size, x, y, bold, weight, edgeThickness, false, null);
    }

    /**
     * Draws a marker centred at x, y. A bold marker is made heavier by weight (0 normal, 1
     * semi-bold, 2 bold); otherwise the edge is edgeThickness wide (0 draws no edge).
     */
    public static void draw(Graphics2D g, Color color, Color edge, int shape, double size, double x, double y,
            boolean bold, int weight, int edgeThickness, boolean antialiasingOn, Object unused) {
        if (bold)
            SubPixelScalableMarkers.draw(g, color, edge, shape, size, x, y, true, weight, antialiasingOn);
        else
            SubPixelScalableMarkers.draw(g, color, edge, shape, size, x, y, edgeThickness, antialiasingOn);
    }
}
