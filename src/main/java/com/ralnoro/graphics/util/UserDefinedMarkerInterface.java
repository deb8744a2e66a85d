/*
 * Declares the contract for custom chart markers: offsets, per-axis scales and a rotation, each
 * with a getter and setter, and two paint methods that draw a w by h marker at an integer or
 * fractional point.
 */
package com.ralnoro.graphics.util;

import java.awt.Color;
import java.awt.Graphics2D;

public interface UserDefinedMarkerInterface
{
    public double getMarkerOffsetX();
    public void setMarkerOffsetX(double offset);
    public double getMarkerOffsetY();
    public void setMarkerOffsetY(double offset);
    public double getMarkerScaleX();
    public void setMarkerScaleX(double scale);
    public double getMarkerScaleY();
    public void setMarkerScaleY(double scale);
    public double getMarkerRotation();
    public void setMarkerRotation(double angle);
    public void paint(Graphics2D gc,Color color,Color edgeColor,int x, int y, int w, int h);
    public void paint(Graphics2D gc,Color color,Color edgeColor,double x, double y, int w, int h);
}
// End of UserDefinedMarkerInterface
