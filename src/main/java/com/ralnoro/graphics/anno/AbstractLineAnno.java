package com.ralnoro.graphics.anno;

import java.awt.BasicStroke;
import java.awt.Color;

/**
 * Base of the line annotations: the line's stroke and colour, and the discrete offset applied to
 * its data points.
 */
public abstract class AbstractLineAnno extends AbstractAnno {

    protected BasicStroke stroke = new BasicStroke(1);
    protected Color lineColor = Color.black;
    protected double offset = 0;

    public AbstractLineAnno() {
        super();
    }

    public BasicStroke getLineStroke() {
        return stroke;
    }
}
