package com.ralnoro.graphics.util;

import java.awt.BasicStroke;

/**
 * The numbered line patterns of the style attribute lineStyle. Pattern 0 (the default) and 1 are
 * solid. The others are named by their parts: "DashN" is a dash N units long, "DotN" N dots,
 * "Space" or "SpaceN" a longer gap; each part is followed by a gap of one unit.
 */
public class SASLinePatterns {

    private static final String[] NAMES = {"Default", "Solid", "Dash1", "Dash2", "Dash3", "Dash4",
        "Dash5", "Dash6", "Dash3Dash1", "Dash4Dash1", "Dash5Dash1", "Dash6Dash1", "Dash5Dash3",
        "Dash6Dash3", "Dash3Dash1Dash1", "Dash4Dash1Dash1", "Dash5Dash1Dash1", "Dash6Dash1Dash1",
        "Dash5Dash3Dash3", "Dash6Dash3Dash3", "Dash2Space", "Dash3Space", "Dash4Space", "Dash5Space",
        "Dash6Space", "Dash3Dash2", "Dash4Dash2", "Dash5Dash2", "Dash6Dash2", "Dash3Dash2Dash2",
        "Dash4Dash2Dash2", "Dash5Dash2Dash2", "Dash6Dash2Dash2", "Dot1", "Dot1Space", "Dot1Space2",
        "Dot2", "Dot3", "Dot2Dot1", "Dot3Dot1", "Dot3Dot2", "Dash3Dot1", "Dash3Dot2", "Dash3Dot3",
        "Dash3Dot2Dash3Dot1", "Dash3Dot3Dash3Dot1", "Dash3Dot3Dash3Dot2"};

    /** Length of a dash unit, and of a dot, in pixels at line width 1. */
    private static final float UNIT = 3f;
    private static final float DOT = 1f;

    /** The number of the pattern with this name, or -1 for an unknown name. */
    public static int getPattern(String name) {
        for (int i = 0; i < NAMES.length; i++)
            if (NAMES[i].equalsIgnoreCase(name))
                return i;
        return -1;
    }

    public static int getPatternCount() {
        return NAMES.length;
    }

    /**
     * The on and off lengths of a pattern at line width 1, or null for a solid line (also for an
     * unknown pattern).
     */
    static float[] getDashes(int pattern) {
        if (pattern < 2 || pattern >= NAMES.length)
            return null;
        String name = NAMES[pattern];
        java.util.ArrayList<Float> dashes = new java.util.ArrayList<Float>();
        int i = 0;
        while (i < name.length()) {
            int j = i + 1;
            while (j < name.length() && Character.isLowerCase(name.charAt(j)))
                j++;
            String word = name.substring(i, j);
            int k = j;
            while (k < name.length() && Character.isDigit(name.charAt(k)))
                k++;
            int n = k > j ? Integer.parseInt(name.substring(j, k)) : 1;
            if (word.equals("Dash")) {
                dashes.add(n * UNIT);
                dashes.add(UNIT);
            }
            else if (word.equals("Dot")) {
                for (int d = 0; d < n; d++) {
                    dashes.add(DOT);
                    dashes.add(2 * DOT);
                }
            }
            else {
                // Space: lengthen the last gap
                int last = dashes.size() - 1;
                dashes.set(last, dashes.get(last) + n * UNIT);
            }
            i = k;
        }
        float[] rc = new float[dashes.size()];
        for (int d = 0; d < rc.length; d++)
            rc[d] = dashes.get(d);
        return rc;
    }

    /** A stroke of the given width that draws the pattern, its lengths scaled by the width. */
    public static BasicStroke getStroke(int pattern, int width) {
        float w = Math.max(width, 1);
        float[] dashes = getDashes(pattern);
        if (dashes == null)
            return new BasicStroke(w);
        for (int i = 0; i < dashes.length; i++)
            dashes[i] *= w;
        return new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, dashes, 0f);
    }

    /** The repeat factor that stretches the pattern's length over the 16 bits of a stipple. */
    public static int getStippleFactor(int pattern) {
        float[] dashes = getDashes(pattern);
        if (dashes == null)
            return 1;
        float length = 0;
        for (int i = 0; i < dashes.length; i++)
            length += dashes[i];
        return (int) Math.max(1, Math.ceil(length / 16));
    }

    /** The pattern as a 16-bit stipple, bit 0 first; a set bit draws. */
    public static int getStipplePattern(int pattern) {
        float[] dashes = getDashes(pattern);
        if (dashes == null)
            return 0xffff;
        double factor = getStippleFactor(pattern);
        int bits = 0;
        for (int b = 0; b < 16; b++) {
            double pos = b * factor;
            int d = 0;
            while (d < dashes.length - 1 && pos >= dashes[d]) {
                pos -= dashes[d];
                d++;
            }
            if (d % 2 == 0 && pos < dashes[d])
                bits |= 1 << b;
        }
        return bits;
    }
}
