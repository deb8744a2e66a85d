/*
 * Exercises the graphics helpers through small direct checks. Markers are drawn into white images
 * and read back pixel by pixel. The other checks cover colour parsing and naming, palettes and
 * their panel, splitting SAS date formats into two label levels, format typing, reflection, list
 * extraction and property multicasting. The static helpers give each drawing check a blank canvas
 * and ways to inspect it. Props keeps written values pending until they are applied, so the
 * multicaster test can see when a write really reaches each holder.
 */
package com.ralnoro.graphics.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.graphics.silk.interfaces.PropertyInterface;
import com.ralnoro.text.SASFormat;
import com.ralnoro.text.SASUserDefinedFormat;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class GraphicsHelpersTest {

    /**
     * Each call returns a new canvas, so one drawing cannot show up in another drawing's checks.
     */
    static BufferedImage white() {
        BufferedImage img = new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 60, 60);
        return img;
    }

    static int rgb(BufferedImage img, int x, int y) {
        // Masks off the alpha byte so that pixels compare against plain 0xRRGGBB values.
        return img.getRGB(x, y) & 0xffffff;
    }

    /**
     * Counts every pixel that is not pure white, which measures how much a drawing put down
     * without depending on exact shapes or antialiasing.
     */
    static int inked(BufferedImage img) {
        int n = 0;
        for (int x = 0; x < img.getWidth(); x++)
            for (int y = 0; y < img.getHeight(); y++)
                if (rgb(img, x, y) != 0xffffff)
                    n++;
        return n;
    }

    @Test
    void markersDrawFilledOutlinedAndUserDefinedShapes() {
        BufferedImage filled = white();
        // A filled circle of size 21 centred at (30,30) must colour its centre and leave the
        // corner pixel at (2,2) white.
        SubPixelScalableMarkers.draw(filled.createGraphics(), Color.red, Color.red, Markers.getShape("circlefilled"), 21, 30.0, 30.0);
        assertEquals(0xff0000, rgb(filled, 30, 30));
        assertEquals(0xffffff, rgb(filled, 2, 2));

        BufferedImage ring = white();
        // The outline-only circle leaves its centre white but still inks more than 20 pixels;
        // circlefilled matching the name CircleFilled shows that lookups ignore case.
        SubPixelScalableMarkers.draw(ring.createGraphics(), Color.blue, Color.blue, Markers.getShape("Circle"), 21, 30.0, 30.0);
        assertEquals(0xffffff, rgb(ring, 30, 30));
        assertTrue(inked(ring) > 20);
        assertEquals("CircleFilled", Markers.getShapeName(16));
        // An unknown name gives -1 rather than an exception.
        assertEquals(-1, Markers.getShape("NoSuchMarker"));

        // A marker drawn from the character W, registered under code 900 in the static Markers
        // registry.
        UserDefinedCharacterMarker letter = new UserDefinedCharacterMarker("W", new Font("SansSerif", Font.BOLD, 12), 0.96);
        Markers.setUserDefinedMarker(900, letter);
        try {
            BufferedImage user = white();
            SubPixelScalableMarkers.draw(user.createGraphics(), Color.black, Color.black, 900, 30, 30.0, 30.0);
            assertTrue(inked(user) > 20);
            BufferedImage none = white();
            // Code 901 has no registration, so drawing it puts down nothing at all.
            SubPixelScalableMarkers.draw(none.createGraphics(), Color.black, Color.black, 901, 30, 30.0, 30.0);
            assertEquals(0, inked(none));
        } finally {
            // Markers is static and shared, so the registration is removed even when an assertion
            // fails, which keeps it out of other tests.
            Markers.setUserDefinedMarker(900, null);
        }
    }

    @Test
    void colorParseReadsNamesHexFormsAndShading() {
        // The same orange is accepted with the prefixes #, cx and 0x, and in upper- or lower-case
        // hex.
        assertEquals(new Color(0xff8000), ColorParse.getColorFromString("#ff8000"));
        assertEquals(new Color(0xff8000), ColorParse.getColorFromString("cxFF8000"));
        assertEquals(new Color(0xff8000), ColorParse.getColorFromString("0xff8000"));
        // Each .darker suffix applies Color.darker once more to the named base colour, navy being
        // (0,0,128).
        assertEquals(new Color(0, 0, 128).darker().darker(), ColorParse.getColorFromString("Navy.darker.darker"));
        // Text that cannot be parsed yields null, not a default colour.
        assertNull(ColorParse.getColorFromString("no such colour"));
        assertTrue(ColorParse.isNamedColor("TEAL"));
        // With false the hex digits come back without a prefix; with true a colour that has a name
        // comes back as that name.
        assertEquals("FF8000", ColorParse.getColorStrg(new Color(255, 128, 0), false));
        assertEquals("navy", ColorParse.getColorStrg(new Color(0, 0, 128), true));
        // Color.brighter leaves components at 255 or 0 unchanged, so yellow.brighter is still
        // yellow and matches.
        assertTrue(ColorParse.colorMatchesString(Color.yellow, "yellow.brighter"));
        assertEquals("#ff8000", HTMLColors.getColorString(new Color(255, 128, 0)));
    }

    @Test
    void paletteInterpolatesOrPicksTheNearestStop() {
        Palette p = new Palette();
        // Only this one stop is added here; the black at the start and the white asserted further
        // on are supplied by the palette itself.
        p.addEntry(0.5, Color.red);
        // 0.25 is halfway from the black at 0 to the red stop at 0.5, so red is 255 * 0.5 = 127.5,
        // stored as 127.
        assertEquals(new Color(127, 0, 0), p.getValue(0.25));
        assertEquals(Color.red, p.getValue(0.5));
        p.setContinuous(false);
        // With interpolation off, 0.8 returns an unblended stop colour, here white rather than red
        // or a pink mix.
        assertEquals(Color.white, p.getValue(0.8));

        // The panel draws its own area, wherever it sits in its parent.
        PaletteRepresentationPanel view = new PaletteRepresentationPanel();
        view.setBounds(30, 40, 100, 10);
        view.setPalette(p);
        BufferedImage img = new BufferedImage(100, 10, BufferedImage.TYPE_INT_RGB);
        view.drawSelf(img.getGraphics());
        // The palette spans the 100-pixel width, so x = 50 falls at 0.5, exactly on the red stop.
        assertEquals(0x000000, rgb(img, 0, 5));
        assertEquals(0xff0000, rgb(img, 50, 5));
    }

    @Test
    void datetimeFormatsSplitIntoTwoLevelsOfLabels() {
        // Counts days from 1 January 1960, the origin of SAS date values.
        double day = ChronoUnit.DAYS.between(LocalDate.of(1960, 1, 1), LocalDate.of(2026, 12, 17));
        SplitDateTime split = new SplitDateTime();
        // DATE9 splits into the year as the long-term label and day plus month as the short-term
        // label.
        split.splitDateTimeFormat(SASFormat.getInstance("DATE9"));
        assertTrue(split.isSplittable());
        assertArrayEquals(new String[] {"2026"}, split.getLongTermLabels(new double[] {day}));
        assertArrayEquals(new String[] {"17DEC"}, split.getShortTermLabels(new double[] {day}));

        // Each call replaces the previous split held by the same object.
        split.splitDateTimeFormat(SASFormat.getInstance("DATETIME16."));
        // Datetime values count seconds: 86400 per day, plus 13 hours and 5 minutes.
        double seconds = day * 86400 + 13 * 3600 + 5 * 60;
        assertArrayEquals(new String[] {"17DEC26"}, split.getLongTermLabels(new double[] {seconds}));
        assertArrayEquals(new String[] {"13:05:00"}, split.getShortTermLabels(new double[] {seconds}));
        // The narrower DATETIME9 keeps only day and month as its short-term part.
        split.splitDateTimeFormat(SASFormat.getInstance("DATETIME9"));
        assertArrayEquals(new String[] {"17DEC"}, split.getShortTermLabels(new double[] {seconds}));
        // DATE11, WEEKDATE10 and the numeric BEST12 are all reported as not splittable.
        split.splitDateTimeFormat(SASFormat.getInstance("DATE11"));
        assertFalse(split.isSplittable());

        split.splitDateTimeFormat(SASFormat.getInstance("MONYY7"));
        // MONYY7 gives the month alone, in mixed case, as its short-term label.
        assertArrayEquals(new String[] {"Dec"}, split.getShortTermLabels(new double[] {day}));
        split.splitDateTimeFormat(SASFormat.getInstance("WEEKDATE10"));
        assertFalse(split.isSplittable());
        split.splitDateTimeFormat(SASFormat.getInstance("BEST12"));
        assertFalse(split.isSplittable());

        TidyDateTimeTickSpacingInfo info = new TidyDateTimeTickSpacingInfo();
        info.setInterval(TidyDateTimeTickSpacingInfo.TIME_INTERVAL_MONTH, 3);
        // The unknown interval code 999 is ignored, so the month interval of 3 stays in place.
        info.setInterval(999, 7);
        assertEquals(TidyDateTimeTickSpacingInfo.TIME_INTERVAL_MONTH, info.getInterval().intcode);
        assertEquals(3, info.getInterval().intper);
    }

    @Test
    void graphUtilitiesTypesFormatsAndReadsFieldsByName() {
        // Each SAS format maps to one broad type constant: datetime, time, date, numeric, or
        // character for formats starting with $.
        assertEquals(GraphUtilities.DATE_TIME, GraphUtilities.getFormatType(SASFormat.getInstance("DATETIME20")));
        assertEquals(GraphUtilities.TIME, GraphUtilities.getFormatType(SASFormat.getInstance("TIME8")));
        assertEquals(GraphUtilities.DATE, GraphUtilities.getFormatType(SASFormat.getInstance("WORDDATE18")));
        assertEquals(GraphUtilities.NUMERIC, GraphUtilities.getFormatType(SASFormat.getInstance("COMMA10.2")));
        assertEquals(GraphUtilities.CHARACHTER, GraphUtilities.getFormatType(SASFormat.getInstance("$20")));
        Map<Object, String> labels = new HashMap<Object, String>();
        labels.put(1.0, "Yes");
        // A user-defined value-label format gets its own type, and a null format gets NO_TYPE
        // rather than an exception.
        assertEquals(GraphUtilities.USER_DEFINED, GraphUtilities.getFormatType(new SASUserDefinedFormat("yesno", labels)));
        assertEquals(GraphUtilities.NO_TYPE, GraphUtilities.getFormatType(null));
        // Reads a static field through reflection from a fully qualified class and field name; an
        // unknown class gives null.
        assertEquals(Color.red, GraphUtilities.getReflectedFieldValue("java.awt.Color.red"));
        assertNull(GraphUtilities.getReflectedFieldValue("NoSuchInterface.FIELD"));

        BufferedImage img = GraphUtilities.createCompatibleImage(4, 4, java.awt.Transparency.TRANSLUCENT);
        img.setRGB(1, 1, 0xffff0000);
        // Clearing a translucent image sets its pixels to 0, which is fully transparent, instead
        // of painting a colour.
        GraphUtilities.clearImage(img);
        assertEquals(0, img.getRGB(1, 1));
    }

    @Test
    void extractReadsEveryKindOfListAlike() {
        float[] floats = {1.5f, 0f};
        // The source type is worked out once and passed to every accessor call that follows.
        int type = Extract.getSourceType(floats);
        assertEquals(2, Extract.getNumberItems(floats, type));
        assertEquals(1.5, Extract.getNumeric(floats, 0, type));
        // The value 1.5, read as an integer, gives 1.
        assertEquals(1, Extract.getInteger(floats, 0, type));
        assertEquals(Float.valueOf(1.5f), Extract.getObject(floats, 0, type));
        // Element 1 is 0, so false comes back and the default of true goes unused.
        assertFalse(Extract.getBoolean(floats, 1, type, true));
        Vector v = new Vector();
        v.add(Integer.valueOf(0x336699));
        v.add("text");
        // An Integer element is read as a packed RGB colour.
        assertEquals(new Color(0x336699), Extract.getColor(v, 0, Extract.getSourceType(v)));
        // A text element read as a number gives NaN.
        assertTrue(Double.isNaN(Extract.getNumeric(v, 1, Extract.getSourceType(v))));
        // SortedVector keeps its elements in order, so 5 and then 2 read back as 2, 5; it also has
        // its own source type.
        SortedVector sorted = new SortedVector();
        sorted.addElement(Integer.valueOf(5));
        sorted.addElement(Integer.valueOf(2));
        assertEquals(Extract.IS_SORTED_VECTOR, Extract.getSourceType(sorted));
        assertArrayEquals(new int[] {2, 5}, Extract.getIntegers(sorted, null));
    }

    /** A property holder that keeps set values pending until they are applied. */
    static class Props implements PropertyInterface {
        /**
         * Applied values; getPropertyValue and hasUserSetValue read only this map.
         */
        Map<Integer, Object> values = new HashMap<Integer, Object>();
        /**
         * Values set but not yet applied: cancel clears them, and apply moves them into values.
         */
        Map<Integer, Object> pending = new HashMap<Integer, Object>();

        public boolean applyPropertyChanges() {
            values.putAll(pending);
            pending.clear();
            return true;
        }
        public boolean applyPropertyChanges(Object source) { return applyPropertyChanges(); }
        public void cancelPropertyChanges() { pending.clear(); }
        public void cancelPropertyChanges(Object source) { pending.clear(); }
        public int getNumberPendingProperties() { return pending.size(); }
        public int[] getPendingChanges() { return pending.keySet().stream().mapToInt(Integer::intValue).toArray(); }
        public int[] getPendingChanges(Object source) { return getPendingChanges(); }
        public Object getPropertyValue(int id) { return values.get(id); }
        public boolean setPropertyValue(int id, Object value) { pending.put(id, value); return true; }
        public boolean isPropertyPending(int id) { return pending.containsKey(id); }
        public boolean isPropertySupported(int id) { return true; }
        public boolean hasUserSetValue(int id) { return values.containsKey(id); }
    }

    @Test
    void propertyMulticasterFansWritesOutAndNestsSubProperties() {
        Props a = new Props();
        Props b = new Props();
        Props subA = new Props();
        Props subB = new Props();
        // Property 7 of each holder is itself a holder, so the test can check that nested
        // properties are multicast as well.
        a.values.put(7, subA);
        b.values.put(7, subB);
        Vector list = new Vector();
        list.add(a);
        // An entry that is not a PropertyInterface is skipped, so only 2 holders count.
        list.add("not a property holder");
        list.add(b);
        PropertyMulticaster m = new PropertyMulticaster(list);
        assertEquals(2, m.numPropertyInterfaces());
        m.setPropertyValue(1, "x");
        // Property 1 is pending in both holders, yet the count reported is 1, not 2.
        assertEquals(1, m.getNumberPendingProperties());
        // Until this apply the values sit only in pending, so the checks below prove that the
        // apply reached both holders.
        m.applyPropertyChanges();
        assertEquals("x", a.values.get(1));
        assertEquals("x", b.values.get(1));
        assertTrue(m.hasUserSetValue(1));
        // Reading property 7 returns one holder that stands for subA and subB together, so a write
        // and apply through it lands in both.
        PropertyInterface sub = (PropertyInterface)m.getPropertyValue(7);
        sub.setPropertyValue(2, Boolean.TRUE);
        sub.applyPropertyChanges();
        assertEquals(Boolean.TRUE, subA.values.get(2));
        assertEquals(Boolean.TRUE, subB.values.get(2));
    }
}
