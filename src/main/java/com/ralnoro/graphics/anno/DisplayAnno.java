package com.ralnoro.graphics.anno;

import java.awt.BasicStroke;
import java.awt.Color;

/**
 * Base of the annotations that have an area: an optional border, drawn with borderStroke in
 * borderColor, and an optional background fill in backgroundColor.
 */
public abstract class DisplayAnno extends AbstractAnno {

    protected boolean border = true;
    protected BasicStroke borderStroke = new BasicStroke(1);
    protected Color borderColor = Color.black;
    protected boolean background = false;
    protected Color backgroundColor = Color.white;

    public void setBorder(boolean border) {
        this.border = border;
    }

    public void setBackground(boolean background) {
        this.background = background;
    }

    public void setBackgroundColor(Color c) {
        backgroundColor = c;
    }
}
