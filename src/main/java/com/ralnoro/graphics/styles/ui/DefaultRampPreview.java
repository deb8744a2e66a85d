/*
 * Paints two horizontal gradient bars for a style's ramp elements. getStyleElementAt tests points
 * against the same rectangles that paintComponent fills, so a hit always matches what is drawn.
 */
package com.ralnoro.graphics.styles.ui;

import com.ralnoro.graphics.styles.ContextNames;
import com.ralnoro.graphics.styles.StyleElement;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Previews the colour ramps of a style: the three-colour ramp (start, neutral, end colours) above
 * the two-colour ramp (start, end).
 */
public class DefaultRampPreview extends AbstractStylePreview {

    private static final long serialVersionUID = 1L;

    public DefaultRampPreview() {
        super();
        setOpaque(true);
    }

    private Rectangle getRampBounds(int i) {
        // The two ramps share the height, with 5-pixel gaps above, between and below them. For a
        // height of 95, h is 40, so the ramps start at y 5 and y 50. The size never drops below 1
        // pixel.
        int h = Math.max((getHeight() - 15) / 2, 1);
        return new Rectangle(10, 5 + i * (h + 5), Math.max(getWidth() - 20, 1), h);
    }

    public String getStyleElementAt(Point p) {
        if (getRampBounds(0).contains(p))
            return ContextNames.THREE_COLOR_RAMP;
        if (getRampBounds(1).contains(p))
            return ContextNames.TWO_COLOR_RAMP;
        return null;
    }

    private void paintRamp(Graphics2D g, String name, Rectangle r, boolean three) {
        StyleElement e = style == null ? null : style.getStyleElement(name);
        // A missing element or attribute falls back to white, gray and black, so a preview without
        // a style still shows both ramps.
        Color start = e == null ? Color.white : e.getColorAttribute("fillGradientStartColor", Color.white);
        Color end = e == null ? Color.black : e.getColorAttribute("fillGradientEndColor", Color.black);
        Color[] colors = three ? new Color[] {start, e == null ? Color.gray : e.getColorAttribute("fillGradientNeutralColor", Color.gray), end}
                : new Color[] {start, end};
        float[] fractions = three ? new float[] {0f, 0.5f, 1f} : new float[] {0f, 1f};
        // Both end points have y 0, so the colour varies only across the width, from the ramp's
        // left edge to one pixel past its right edge.
        g.setPaint(new LinearGradientPaint(r.x, 0, r.x + r.width + 1, 0, fractions, colors));
        g.fill(r);
        g.setColor(rolloverEnabled && name.equals(highlightArea) ? new Color(255, 140, 0) : Color.gray);
        g.draw(r);
    }

    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D)g.create();
        g2.setColor(Color.white);
        g2.fillRect(0, 0, getWidth(), getHeight());
        paintRamp(g2, ContextNames.THREE_COLOR_RAMP, getRampBounds(0), true);
        paintRamp(g2, ContextNames.TWO_COLOR_RAMP, getRampBounds(1), false);
        g2.dispose();
    }
}
