/*
 * STAND-IN for the GL drawing channel's text box (see Channel).
 */
package com.ralnoro.graphics.util.gl;

public class Bbox
{
  public double xmin, xmax, ymin, ymax, zmin, zmax;
}
