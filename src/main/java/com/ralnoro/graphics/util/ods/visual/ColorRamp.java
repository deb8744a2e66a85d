/*
 * Maps a number in 0..1 to a color through a list of break points, each pairing a value with a
 * Color, kept in ascending order of value. SetColors builds the list and pins its first and last
 * points to 0 and 1, and SetBreakPoint and RemoveBreakPoint edit it in place. Query locates a
 * value with a binary search (find), then either returns the color of a matching or nearest point
 * or blends linearly between its two neighbours. NaN, values below the first point and values
 * above the last point get separate missing, underflow and overflow colors, which GetColorsAsArray
 * can append after the ramp colors.
 */
package com.ralnoro.graphics.util.ods.visual;

import java.awt.Color;
import java.util.Vector;

public class ColorRamp implements IVIZColor {

    /**
     * Colors for NaN, for values below the first point or negative infinity, and for values above
     * the last point or positive infinity; the constructor sets them to black, white and cyan.
     */
    protected Color missingColor;
    protected Color underflowColor;
    protected Color overflowColor;

    /**
     * Holds ColorBreakPoint entries sorted by strictly ascending value; find relies on that order.
     */
    protected Vector colorList = new Vector();

    // Default colors, spread evenly over 0..1
    //
    private static Color[] defaultColors = {
            new Color(1.00f,.00f,1.00f),
            new Color(0.78f,.39f,.39f),
            new Color(0.00f,.00f,1.00f),
            new Color(0.00f,1.00f,.0f),
            new Color(1.00f,1.00f,.00f),
            new Color(1.00f,.39f,.00f),
            new Color(1.0f,0.00f,0.0f),

    };

    // For internal use only - used by find().
    //
    private static int Compare(ColorBreakPoint bp1, ColorBreakPoint bp2) {

        // Orders break points by value, with null first and NaN before every number; it returns
        // only -1, 0 or 1, the three results find's switch handles.
        if (bp1 == null)        return (bp2 == null ? 0 : -1);
        if (bp2 == null)        return 1;

        if (Double.isNaN(bp1.value))     return (Double.isNaN(bp2.value) ? 0 : -1);
        if (Double.isNaN(bp2.value))     return 1;

        if (bp1.value < bp2.value)       return -1;
        if (bp1.value > bp2.value)       return 1;

        return 0;
    }

    // Binary search; returns the index if found, otherwise -(insertion point + 1).
    private int find(double val) {

        int len = GetNumberColors();
        // Wraps the value in a break point with no color so it can be compared with list entries.
        ColorBreakPoint temp = new ColorBreakPoint(val, null);
        int ret = -1;
        int lo = 0;
        int mi = 0;
        int hi = len - 1;


        while (lo <= hi) {
            mi = (lo + hi) / 2;
            ret = this.Compare(temp, (ColorBreakPoint) colorList.elementAt(mi));
            switch (ret) {
                case -1:        hi = mi - 1;    continue;
                case 0:         return mi;
                case 1:         lo = mi + 1;    continue;
            }

        }

        // ret holds the last comparison: if the value sorts after element mi, the insertion point
        // is mi+1, otherwise mi. Example: with points 0, 0.5, 1 and val 0.7, the search ends with
        // mi 2 and ret -1, giving -3 (insert at 2); an empty list gives -1.
        if (ret != 1) ret = 0;
        return -(mi + 1 + ret);
    }


    /**
     * With discrete set, a value between two points snaps to the nearer one, and a value at the
     * midpoint goes to the upper point. Exact hits, values below the first point (-1) and values
     * above the last (-1-numColors) are returned unchanged. Example: with points 0, 0.5, 1 and val
     * 0.2, find gives -2, the neighbours are 0 and 0.5, and 0.2 is below the midpoint 0.25, so the
     * result is index 0.
     */
    private int find(double val, boolean discrete) {
        int idx = find(val);
        int numColors = GetNumberColors();

        ColorBreakPoint bp1 = null;
        ColorBreakPoint bp2 = null;
        if (discrete == false || idx >= 0 || idx == -1 || idx == (-1 - numColors))
            return idx;

        bp1 = (ColorBreakPoint) colorList.elementAt(-idx - 2);
        bp2 = (ColorBreakPoint) colorList.elementAt(-idx - 1);
        if (bp1 == null || bp2 == null)    return idx;

        idx = (val < (bp1.value + bp2.value)/2.0) ? -idx - 2 : -idx - 1;
        return idx;
    }



    /**
     * When breaks is given, it lines up with colors index by index; see SetColors for how it is
     * checked.
     */
    public ColorRamp(Object colors, double[] breaks) {
        missingColor = Color.black;
        underflowColor = Color.white;
        overflowColor = Color.cyan;
        this.SetColors(colors, breaks);
    }

    public ColorRamp() {
        this(defaultColors, null);
    }

    /**
     * Converts a 0..255 component to the 0..1 float range that the float Color constructor needs,
     * clamped to that range.
     */
    private static float ClampColor(int component){
        float cval = (float) (component)/255.f;
        if (cval < 0.f)
            cval = 0.f;
        else if (cval > 1.f)
            cval = 1.f;
        return cval;
    }

    /**
     * Replaces the whole list and returns how many points were added. colors may be a Color[] or a
     * Vector of Color. breaks may be null, a double[], or a Vector or Double[] of Doubles; any
     * null or non-Double entry drops all breaks and falls back to even spacing. Only as many
     * colors as there are break values are used.
     */
    public int SetColors(Object colors, Object breaks) {
        boolean noZero = true;
        boolean noOne = true;
        int ndone = 0;
        int count = 0;
        double lastValue = Double.NaN;
        double[] breakValues = null;
        Object obj = null;
        ColorBreakPoint cbp = null;

        if (colorList == null) return ndone;
        if (colors == null)    return ndone;

        if (colors instanceof Color[])
            count = ((Color[])colors).length;
        else if (colors instanceof Vector)
            count = ((Vector)colors).size();

        else
            return ndone;


        if (breaks == null)      breakValues = null;
        else if (breaks instanceof double[])
            breakValues = (double[]) breaks;
        else if (breaks instanceof Vector || breaks instanceof Double[]) {
            int itemp;
            if (breaks instanceof Vector)
                itemp = ((Vector)breaks).size();
            else
                itemp = ((Double[]) breaks).length;

            if ((breakValues = new double[itemp]) != null) {
                for (int i = 0; i < breakValues.length; i++) {
                    if (breaks instanceof Vector)
                        obj = ((Vector)breaks).elementAt(i);
                    else
                        obj = ((Double[]) breaks)[i];
                    if (obj == null) {
                        breakValues = null;
                        break;
                    }
                    if ((obj instanceof Double) == false) {
                        breakValues = null;
                        break;
                    }
                    breakValues[i] = ((Double) obj).doubleValue();
                }
            }
        }

        if ((breakValues != null) && (breakValues.length < count))
            count = breakValues.length;

        colorList.removeAllElements();
        for (int i = 0; i < count; i++) {
            Color c = null;
            if (colors instanceof Color[])      c = ((Color[])colors)[i];
            else if (colors instanceof Vector)  c = (Color) ((Vector)colors).elementAt(i);
            else    {   // never reached; colors was checked above
                continue;
            }

            // Null colors and break values that are NaN or outside 0..1 are skipped and not
            // counted.
            if (c == null) continue;
            double v;
            // Even spacing: with 5 colors the values are 0, 0.25, 0.5, 0.75 and 1. With a single
            // color this is 0.0/0, which is NaN, so that color is skipped.
            if (breakValues != null)
                v = breakValues[i];
            else
                v = ((double)i) / (count-1);

            if (Double.isNaN(v)) continue;
            if (v < 0.0) continue;
            if (v > 1.0) continue;

            // break values must be strictly ascending
            if (Double.isNaN(lastValue))
                lastValue = v;
            else if (v <= lastValue)
                break;
            // The first value that is not above its predecessor ends the loop and drops the later
            // colors. For example, breaks 0, 0.6, 0.4, 1 keep only the first two points, and the
            // 0.6 point is then moved to 1.
            lastValue = v;

            if (v == 0.0)
                noZero = false;
            if (v == 1.0)
                noOne = false;
            if ((cbp = new ColorBreakPoint(v, c)) != null) {
                this.colorList.addElement(cbp);
                ndone++;
            }
        }

        // pin the ends of the ramp to 0 and 1
        count = this.GetNumberColors();
        // Only the first or last point's value is moved, so breaks 0.2, 0.5, 0.8 become 0, 0.5, 1;
        // a single point is pinned to 0 only.
        if ((noZero == true) && (count > 0) &&
                (cbp = (ColorBreakPoint) colorList.elementAt(0)) != null)
            cbp.value = 0.0;
        if ((noOne == true) && (count > 1) &&
                (cbp = (ColorBreakPoint) colorList.elementAt(count-1)) != null)
            cbp.value = 1.0;

        return ndone;
    }

    /**
     * Returns the color of the index-th point. With wrap, the index is taken modulo the count, so
     * 9 with 7 colors gives point 2, while a negative index keeps a negative remainder and yields
     * null.
     */
    public Color Query(int index, boolean wrap) {
        int idx = index;
        int numColors = this.GetNumberColors();
        ColorBreakPoint cbp = null;

        if (wrap && numColors > 0)
            idx = index % numColors;

        if ((idx < 0) || (idx >= numColors)) return null;

        if ((cbp = (ColorBreakPoint) colorList.elementAt(idx)) == null) return null;

        return cbp.color;

    }

    public Color Query(double breakValue, boolean discrete)  {
        int idx;

        int numColors = GetNumberColors();
        Color c = null;
        Color c1 = null;
        Color c2 = null;
        ColorBreakPoint bp1 = null;
        ColorBreakPoint bp2 = null;

        // An empty ramp returns the overflow color for every value, NaN included.
        if (numColors <= 0) c = overflowColor;
        else if (Double.isNaN(breakValue)) c = missingColor;
        else if (Double.isInfinite(breakValue)) {
            // Only infinities are handled here; finite values outside the ramp fall through to
            // find and get the underflow or overflow color from its result.
            if (breakValue == Double.NEGATIVE_INFINITY)
                c = underflowColor;
            else
                c = overflowColor;
        }
        else {
            idx = find(breakValue, discrete);
            if (idx >= 0) {
                if ((bp1 = (ColorBreakPoint)colorList.elementAt(idx)) == null) c = null;
                else c = bp1.color;

            }
            else if (idx == -1) c = underflowColor;
            else if (idx == -1 - numColors) c = overflowColor;
            else  {

                // Between two points the components are blended linearly. Example: red at 0 and
                // blue at 1 queried with 0.25 give fraction 0.25, so r is 0.75, g is 0 and b is
                // 0.25; the result is opaque.
                bp1 = (ColorBreakPoint) colorList.elementAt(-idx-2);
                bp2 = (ColorBreakPoint) colorList.elementAt(-idx-1);

                /* clamp the colors between 0 and 1 for mixing function    */
                float r1 = ClampColor((bp1.color).getRed());
                float g1 = ClampColor((bp1.color).getGreen());
                float b1 = ClampColor((bp1.color).getBlue());

                float r2 = ClampColor((bp2.color).getRed());
                float g2 = ClampColor((bp2.color).getGreen());
                float b2 = ClampColor((bp2.color).getBlue());

                double fraction = (breakValue - bp1.value) / (bp2.value - bp1.value);
                float r = (float)((r2-r1)*fraction + r1);
                float g = (float)((g2-g1)*fraction + g1);
                float b = (float)((b2-b1)*fraction + b1);
                c = new Color( r,g,b);
            }
        }

        return c;

    }

    /**
     * Normalizes response into 0..1 against low and high before querying, so 15 between 10 and 20
     * becomes 0.5. A NaN input, or high not above low, yields the missing color, or the overflow
     * color if the ramp is empty.
     */
    public Color Query(double response, double low, double high, boolean discrete) {

        if (Double.isNaN(response)    ||
                Double.isNaN(low)      ||
                Double.isNaN(high)      ||
                high <= low)
            return Query(Double.NaN, discrete);

        return Query((response - low) / (high - low), discrete);
    }

    public  int GetNumberColors() {
        if ((colorList == null) || (colorList.size() <= 0))  return 0;
        return colorList.size();
    }

    /**
     * Lays out the ramp colors first, then missing, underflow and overflow in that order for each
     * flag that is set; returns null when nothing would be included.
     */
    public Color[] GetColorsAsArray(boolean includeMissing,
            boolean includeUnderflow,
            boolean includeOverflow) {

        int totalCount = GetNumberColors();
        Color[] array = null;
        int allocCount = totalCount;

        if (includeMissing)        allocCount++;
        if (includeUnderflow)      allocCount++;
        if (includeOverflow)       allocCount++;
        if (allocCount == 0)       return null;


        if ((array = new Color[allocCount]) == null) return null;

        for (int i = 0; i < totalCount; i++) {
            ColorBreakPoint cbp = (ColorBreakPoint) colorList.elementAt(i);
            array[i] = (cbp == null) ? null : cbp.color;
        }
        if (includeMissing) {
            if (missingColor == null)       array[totalCount++] = null;
            else                            array[totalCount++] = missingColor;
        }

        if (includeUnderflow) {
            if (underflowColor == null)       array[totalCount++] = null;
            else                              array[totalCount++] = underflowColor;
        }

        if (includeOverflow) {
            if (overflowColor == null)       array[totalCount++] = null;
            else                             array[totalCount++] = overflowColor;
        }

        return array;


    }

    public Color[] GetColorsAsArray() {
        return GetColorsAsArray(false,false,false);

    }

    /**
     * Sets one point, or one of the special colors: NaN, infinities and values outside 0..1 go to
     * the missing, underflow or overflow color. Each stored color is copied as RGB, so its alpha
     * is dropped. A null color returns false.
     */
    public boolean SetBreakPoint (double value, Color c)  {

        int idx;
        int numColors   = GetNumberColors();
        ColorBreakPoint cbp = null;

        if (c == null)
            return false;

        if (Double.isNaN(value))
            missingColor = new Color(c.getRed(), c.getGreen(), c.getBlue());
        else if (Double.isInfinite(value)) {
            if (value == Double.NEGATIVE_INFINITY)
                underflowColor = new Color(c.getRed(), c.getGreen(), c.getBlue());
            else
                overflowColor = new Color(c.getRed(), c.getGreen(), c.getBlue());
        }
        else if (value < 0.0) {
            underflowColor = new Color(c.getRed(), c.getGreen(), c.getBlue());
        }
        else if (value > 1.0) {
            overflowColor = new Color(c.getRed(), c.getGreen(), c.getBlue());
        }
        else {
            if (colorList == null) return false;
            switch (numColors) {
                case 0:     // new list: first point goes at 0
                    if ((cbp = new ColorBreakPoint(0.0, c)) == null)    return false;
                    colorList.addElement(cbp);
                    break;
                case 1:     // replace the point at 0, or add the end point at 1
                    // A zero value replaces the single point, and any other in-range value is
                    // stored at 1.0 as a second point.
                    if (value == 0.0) {
                        if ((cbp = new ColorBreakPoint(0.0, c)) == null)    return false;
                        colorList.setElementAt(cbp, 0);

                    }
                    else {
                        if ((cbp = new ColorBreakPoint(1.0, c)) == null)    return false;
                        colorList.addElement(cbp);
                    }
                    break;
                default:
                    // A value matching an existing point replaces it; otherwise the point is
                    // inserted at find's insertion point, which keeps the list sorted. A value
                    // outside the span of the first and last points returns false.
                    idx = find(value);
                    if (idx == -1 || idx == (-1 - numColors))
                        return false;
                    if ((cbp = new ColorBreakPoint(value, c)) == null)   return false;

                    if (idx >= 0)    colorList.setElementAt (cbp, idx);
                    else                            {

                        idx = -idx - 1;

                        colorList.insertElementAt(cbp, idx);
                    }
                    break;
            }


        }

        return true;
    }

    /**
     * The end points stay while others exist: index 0 can go only when it is the last point left,
     * and the final index only when two or fewer remain. So a ramp of 0, 0.5, 1 lets only index 1
     * be removed.
     */
    public boolean RemoveBreakPoint (int idx)  {
        int numColors   = GetNumberColors();


        if (colorList == null || idx < 0 || idx >= numColors) return false;

        switch (idx) {
            case 0:
                if (numColors > 1)  return false;
                colorList.removeAllElements();
                break;

            default:
                if ((idx == numColors-1) && (numColors > 2)) return false;
                colorList.removeElementAt(idx);
                break;
        }

        return true;

    }

    /**
     * Finds the point by value. With nearest set, a value between points picks the nearer one;
     * otherwise only an exact match removes anything, since a negative index makes
     * RemoveBreakPoint return false. The same end-point rules then apply.
     */
    public boolean RemoveBreakPoint (double value, boolean nearest)  {
        int idx;

        if (Double.isNaN(value)  ||
                Double.isInfinite(value) ||
                value < 0.0              ||
                value > 1.0              ||
                colorList == null)
            return false;


        idx = find(value, nearest);
        return RemoveBreakPoint(idx);

    }



}
