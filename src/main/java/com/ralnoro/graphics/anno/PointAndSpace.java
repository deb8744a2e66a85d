package com.ralnoro.graphics.anno;

/**
 * A single annotation point. Each coordinate is an Object and carries its own space, so x and y
 * may be in different spaces.
 */
public class PointAndSpace {
    public Object x;
    public Object y;
    public int xSpace; // coordinate space of x
    public int ySpace; // coordinate space of y
    public boolean xPrimary;
    public boolean yPrimary;
    
    // Offsets used on discrete axes
    public double xOffset;
    public double yOffset;
    
    public PointAndSpace() {}
    
    public PointAndSpace(Object x, Object y, int xSpace, int ySpace, boolean xPrimary, boolean yPrimary) {
	this.x = x;
	this.y = y;
	this.xSpace = xSpace;
	this.ySpace = ySpace;
	this.xPrimary = xPrimary;
	this.yPrimary = yPrimary;
    }
}
