/*
 * Draws a small bar chart for a style and, in the same layout pass, records a named hit region for
 * each part it draws. layoutAndPaint rebuilds the regionShapes and regionNames lists on each call.
 * With a Graphics2D it paints while recording, and with null it only records; getStyleElementAt
 * uses the null form to hit-test at the current size. Regions are recorded back to front, so a
 * later region lies over an earlier one. Subclasses change the title and the data through getTitle
 * and paintData.
 */
package com.ralnoro.graphics.styles.ui;

import com.ralnoro.graphics.styles.ContextNames;
import com.ralnoro.graphics.styles.StyleElement;
import com.ralnoro.graphics.util.FontManager;
import com.ralnoro.graphics.util.SASLinePatterns;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Previews a style as a small bar chart: the background, the wall with grid lines, one bar per
 * data style, the axes with their labels and a title. Each part is a region named after the
 * style element that draws it, which getStyleElementAt reports.
 */
public class DefaultBarPreview extends AbstractStylePreview {

    private static final long serialVersionUID = 1L;

    /** Bar heights as fractions of the wall height. */
    private static final double[] BARS = {0.55, 0.8, 0.35, 0.65, 0.9, 0.45};

    /**
     * The two lists are parallel: the shape at index i belongs to the element named at index i,
     * and each layoutAndPaint clears and refills them together.
     */
    private final List<Shape> regionShapes = new ArrayList<Shape>();
    private final List<String> regionNames = new ArrayList<String>();

    public DefaultBarPreview() {
        super();
        setOpaque(true);
    }

    /** The title drawn at the top. */
    protected String getTitle() {
        return "Bar Chart";
    }

    public String getStyleElementAt(Point p) {
        layoutAndPaint(null);
        // The search runs from the last recorded region, so the topmost region wins: a point on an
        // axis band over a bar reports the axis element. The layout above keeps the regions in
        // step with the current size even before the first paint.
        for (int i = regionShapes.size() - 1; i >= 0; i--)
            if (regionShapes.get(i).contains(p))
                return regionNames.get(i);
        return null;
    }

    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D)g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        layoutAndPaint(g2);
        if (rolloverEnabled && highlightArea != null) {
            g2.setColor(new Color(255, 140, 0));
            g2.setStroke(new BasicStroke(2f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] {3f, 3f}, 0f));
            // An element can own several regions, such as the three grid bands or the two axis
            // bands, and each one is outlined by its bounding box.
            for (int i = 0; i < regionNames.size(); i++)
                if (highlightArea.equals(regionNames.get(i)))
                    g2.draw(regionShapes.get(i).getBounds());
        }
        g2.dispose();
    }

    /** Records a region; when g is not null it is also filled in the element's fill colour. */
    protected void region(Graphics2D g, Shape s, String name, boolean fill) {
        regionShapes.add(s);
        regionNames.add(name);
        // Text, grid and axis regions pass fill false, because they are hit areas only and their
        // caller draws them.
        if (g != null && fill) {
            g.setColor(getFillColor(name));
            g.fill(s);
        }
    }

    protected StyleElement element(String name) {
        return style == null ? null : style.getStyleElement(name);
    }

    protected Color getFillColor(String name) {
        StyleElement e = element(name);
        return e == null ? Color.lightGray : e.getDefaultColor();
    }

    /** The outline colour of a data element: altColor, else its colour darkened. */
    protected Color getLineColor(String name) {
        StyleElement e = element(name);
        if (e == null)
            return Color.darkGray;
        return e.getColorAttribute("altColor", e.getDefaultColor().darker());
    }

    /** Sets colour and stroke (lineStyle, lineThickness) of a line element. */
    protected void setLine(Graphics2D g, String name) {
        StyleElement e = element(name);
        // The defaults are pattern 1 and width 1. Lower-case letters and % are stripped from
        // lineThickness, so "2px" gives 2 and "1.5pt" rounds to 2. A value that fails to parse
        // ends the try, which keeps the default for it and for any value not yet parsed.
        int pattern = 1;
        int width = 1;
        try {
            if (e != null && e.hasAttribute("lineStyle"))
                pattern = Integer.parseInt(e.getAttribute("lineStyle").trim());
            if (e != null && e.hasAttribute("lineThickness"))
                width = (int)Math.round(Double.parseDouble(e.getAttribute("lineThickness").replaceAll("[a-z%]", "")));
        } catch (NumberFormatException ex) {
        }
        g.setColor(e == null ? Color.black : e.getDefaultColor());
        g.setStroke(SASLinePatterns.getStroke(pattern, width));
    }

    /** The font and colour of a text element. */
    protected Font getTextFont(String name, int defaultSize) {
        StyleElement e = element(name);
        Font f = null;
        if (e != null) {
            // The bold and italic flags add up, so both together give Font.BOLD + Font.ITALIC.
            // fontFamily is split at commas into a list of candidate families.
            int style = ("bold".equalsIgnoreCase(e.getAttribute("fontWeight")) ? Font.BOLD : Font.PLAIN)
                    + ("italic".equalsIgnoreCase(e.getAttribute("fontStyle")) ? Font.ITALIC : Font.PLAIN);
            String family = e.getAttribute("fontFamily");
            f = FontManager.getFont(family == null ? null : family.split(","), style,
                    e.getSizeAttribute("fontSize", new com.ralnoro.graphics.styles.Size(defaultSize, 0)).getSizeValue(), null, null);
        }
        return f == null ? FontManager.getFont("SansSerif", Font.PLAIN, defaultSize) : f;
    }

    protected Color getTextColor(String name) {
        StyleElement e = element(name);
        return e == null ? Color.black : e.getColorAttribute("textColor", Color.black);
    }

    /** Draws text centred on x with its baseline at y and records its box as a region. */
    protected void text(Graphics2D g, String s, String name, int defaultSize, int x, int y) {
        Font f = getTextFont(name, defaultSize);
        FontMetrics fm = getFontMetrics(f);
        int w = fm.stringWidth(s);
        // The region is the text's box: w wide, from the ascent above the baseline to the descent
        // below it, so the element still hit-tests when g is null.
        region(g, new Rectangle(x - w / 2, y - fm.getAscent(), w, fm.getAscent() + fm.getDescent()), name, false);
        if (g != null) {
            g.setFont(f);
            g.setColor(getTextColor(name));
            g.drawString(s, x - w / 2, y);
        }
    }

    /** Lays out the chart for the current size; paints it when g is not null. */
    protected void layoutAndPaint(Graphics2D g) {
        regionShapes.clear();
        regionNames.clear();
        int w = getWidth();
        int h = getHeight();
        region(g, new Rectangle(0, 0, w, h), ContextNames.GRAPH_BACKGROUND, true);
        if (style == null)
            return;
        FontMetrics tfm = getFontMetrics(getTextFont(ContextNames.GRAPH_TITLE_TEXT, 11));
        // The wall starts one title line height plus 6 pixels down. The title's baseline sits at
        // its ascent plus 3, which leaves 3 pixels above it.
        int top = tfm.getHeight() + 6;
        text(g, getTitle(), ContextNames.GRAPH_TITLE_TEXT, 11, w / 2, tfm.getAscent() + 3);
        FontMetrics lfm = getFontMetrics(getTextFont(ContextNames.GRAPH_LABEL_TEXT, 9));
        // The left margin fits the widest label, "100", plus 8 pixels. The wall keeps at least 10
        // by 10 pixels in a tiny component.
        int left = lfm.stringWidth("100") + 8;
        Rectangle wall = new Rectangle(left, top, Math.max(w - left - 10, 10), Math.max(h - top - lfm.getHeight() - 6, 10));
        region(g, wall, ContextNames.GRAPH_WALLS, true);
        for (int i = 1; i <= 3; i++) {
            // The grid lines sit a quarter, a half and three quarters of the way up the wall: with
            // wall.y 20 and height 200 they fall at y 170, 120 and 70, labelled 25, 50 and 75.
            int y = wall.y + wall.height - wall.height * i / 4;
            // A 5-pixel band centred on each line makes the thin line easy to hit.
            region(g, new Rectangle(wall.x, y - 2, wall.width, 5), ContextNames.GRAPH_GRID_LINES, false);
            if (g != null) {
                setLine(g, ContextNames.GRAPH_GRID_LINES);
                g.draw(new Line2D.Double(wall.x, y, wall.x + wall.width, y));
            }
            text(g, Integer.toString(25 * i), ContextNames.GRAPH_LABEL_TEXT, 9, left / 2, y + lfm.getAscent() / 2);
        }
        paintData(g, wall);
        region(g, new Rectangle(wall.x - 2, wall.y, 5, wall.height), ContextNames.GRAPH_AXIS_LINES, false);
        region(g, new Rectangle(wall.x, wall.y + wall.height - 2, wall.width, 5), ContextNames.GRAPH_AXIS_LINES, false);
        if (g != null) {
            setLine(g, ContextNames.GRAPH_AXIS_LINES);
            g.drawLine(wall.x, wall.y, wall.x, wall.y + wall.height);
            g.drawLine(wall.x, wall.y + wall.height, wall.x + wall.width, wall.y + wall.height);
        }
    }

    /** Draws one bar per data style GraphDataStyle1 to 6. */
    protected void paintData(Graphics2D g, Rectangle wall) {
        int n = BARS.length;
        double slot = wall.width / (double)n;
        for (int i = 0; i < n; i++) {
            String name = ContextNames.GRAPH_DATA_PREFIX + (i + 1);
            int bh = (int)(wall.height * BARS[i]);
            // Each bar takes the middle 60% of its slot. With a wall 300 wide the slot is 50, so
            // bar 0 starts 10 pixels in and is 30 wide, and with a wall 200 high it is 110 high.
            Rectangle bar = new Rectangle((int)(wall.x + slot * i + slot * 0.2), wall.y + wall.height - bh, (int)(slot * 0.6), bh);
            region(g, bar, name, true);
            if (g != null) {
                g.setColor(getLineColor(name));
                g.setStroke(new BasicStroke(1));
                g.draw(bar);
            }
        }
    }
}
