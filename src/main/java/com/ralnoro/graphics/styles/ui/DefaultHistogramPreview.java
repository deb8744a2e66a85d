package com.ralnoro.graphics.styles.ui;

import com.ralnoro.graphics.styles.ContextNames;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;

/**
 * Previews a style as a histogram of adjacent bins in the first data style with a fitted curve
 * (the Fit element) over them. The title can be the style's name, as in the style chooser.
 */
public class DefaultHistogramPreview extends DefaultBarPreview {

    private static final long serialVersionUID = 1L;

    /** Bin heights as fractions of the wall height. */
    private static final double[] BINS = {0.1, 0.3, 0.6, 0.85, 0.7, 0.4, 0.2, 0.08};

    private boolean useStyleNameAsTitle = false;

    public DefaultHistogramPreview() {
        super();
    }

    public void setUseStyleNameAsTitle(boolean b) {
        useStyleNameAsTitle = b;
        repaint();
    }

    protected String getTitle() {
        return (useStyleNameAsTitle && style != null) ? style.getDisplayName() : "Histogram";
    }

    protected void paintData(Graphics2D g, Rectangle wall) {
        String name = ContextNames.GRAPH_DATA_1;
        double bw = wall.width / (double)BINS.length;
        for (int i = 0; i < BINS.length; i++) {
            int bh = (int)(wall.height * BINS[i]);
            Rectangle bin = new Rectangle((int)(wall.x + bw * i), wall.y + wall.height - bh, (int)Math.ceil(bw), bh);
            region(g, bin, name, true);
            if (g != null) {
                g.setColor(getLineColor(name));
                g.setStroke(new BasicStroke(1));
                g.draw(bin);
            }
        }
        // A normal curve over the bins, peaking near their mode.
        GeneralPath curve = new GeneralPath();
        for (int x = 0; x <= wall.width; x += 2) {
            double z = (x - wall.width * 0.45) / (wall.width * 0.2);
            double y = wall.y + wall.height - wall.height * 0.85 * Math.exp(-z * z / 2);
            if (x == 0)
                curve.moveTo(wall.x + x, y);
            else
                curve.lineTo(wall.x + x, y);
        }
        region(g, new BasicStroke(6).createStrokedShape(curve), ContextNames.GRAPH_FIT_LINE, false);
        if (g != null) {
            setLine(g, ContextNames.GRAPH_FIT_LINE);
            g.draw(curve);
        }
    }
}
