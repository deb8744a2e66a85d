package com.ralnoro.graphics.util;

import java.awt.Color;

/**
 * A colour stop of a palette: the colour at a value, with a mask of flags.
 */
public class ColorVertex {

    public Color color;
    public double value;
    public int mask;

    public ColorVertex() {
    }
}
