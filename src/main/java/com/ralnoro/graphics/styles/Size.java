package com.ralnoro.graphics.styles;

/**
 * A length in a style: a number in points, pixels or percent of a reference length. Written as
 * "10pt", "12px" or "50%"; a bare number is in points.
 */
public class Size {

    public static final int POINTS = 0;
    public static final int PIXELS = 1;
    public static final int PERCENT = 2;

    private static final String[] SUFFIX = {"pt", "px", "%"};

    private final double value;
    private final int unit;

    public Size(double value, int unit) {
        this.value = value;
        this.unit = (unit >= POINTS && unit <= PERCENT) ? unit : POINTS;
    }

    /** Reads "10pt", "12px", "50%" or "10"; returns null for any other text. */
    public static Size valueOf(String s) {
        if (s == null)
            return null;
        s = s.trim().toLowerCase();
        int unit = POINTS;
        for (int i = 0; i < SUFFIX.length; i++)
            if (s.endsWith(SUFFIX[i])) {
                unit = i;
                s = s.substring(0, s.length() - SUFFIX[i].length()).trim();
                break;
            }
        try {
            return new Size(Double.parseDouble(s), unit);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public double getSizeValue() {
        return value;
    }

    /**
     * The size in whole points: pixels at dpi dots per inch, percent of the reference length in
     * points.
     */
    public int toPoints(int dpi, int reference) {
        if (unit == PIXELS)
            return (int)Math.round(value * 72.0 / (dpi > 0 ? dpi : 72));
        if (unit == PERCENT)
            return (int)Math.round(value * reference / 100.0);
        return (int)Math.round(value);
    }

    public String toString() {
        String v = (value == Math.rint(value)) ? Long.toString((long)value) : Double.toString(value);
        return v + SUFFIX[unit];
    }
}
