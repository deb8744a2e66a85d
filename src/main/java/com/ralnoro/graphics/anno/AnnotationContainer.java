package com.ralnoro.graphics.anno;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

/**
 * Container supported by annotations must implement this interface.
 */
public interface AnnotationContainer {
  /**
   * Return a point on the screen corresponding to the input point.
   * @param ps point in PointAndSpace representation
   * @param dpiScale default DPI scaling factor
   * @return the screen point equivalent to ps
   */
  public Point2D.Double getScreenPoint(PointAndSpace ps, double dpiScale);

  /**
   * Return a size on the screen corresponding to the input size object.
   * @param ss size in SizeAndSpace representation
   * @param dpiScale default DPI scaling factor
   * @return the screen size equivalent to ss
   */
  public Point2D.Double getScreenSize(SizeAndSpace ss, double dpiScale);
  
  /**
   * getScreenPoint and getScreenSize may each be given its own DPI scale, and each update overload
   * must invert the matching conversion at the same scale. AreaAnno treats a null getScreenSize
   * result as "no bounds yet". It reads a Integer.MIN_VALUE coordinate from getScreenPoint, as
   * converted by getPoint, as bad data.
   */
  public Rectangle getDataBoundingBox();
  
  /**
   * Update the container such that pointAndSpace has the
   * screen point indicated by screenPnt.
   * @param pointAndSpace point in PointAndSpace representation
   * @param dpiScale default DPI scaling factor
   * @param screenPnt the new location of pointAndSpace on the screen
   */
  public void update(PointAndSpace pointAndSpace, double dpiScale, Point2D.Double screenPnt);

  /**
   * Update the container such that sizeAndSpace has the
   * screen size indicated by screenSize.
   * @param sizeAndSpace size in SizeAndSpace representation
   * @param dpiScale default DPI scaling factor
   * @param screenSize the new size of sizeAndSpace on the screen
   */
  public void update(SizeAndSpace sizeAndSpace, double dpiScale, Point2D.Double screenSize);

  /**
   * Verify which graphics implementation this is.
   * @return true if the graphics container is described by this
   */
  public boolean isValidContainer();

  /**
   * Does the container support graph-space data?
   * @return true if so, false if not
   */
  public boolean isDataValueSupported();

  /**
   * Does the container support wall-space data?
   * @return true if so, false if not
   */
  public boolean isWallSpaceSupported();
  
  /**
   * Return the viewing rectangle.
   * @return rectangle on screen view
   */
  public Rectangle getBounds();
  
  /**
   * If possible, returns the graph block rectangle.
   * @return the graph block rectangle, if known.
   */
  public Rectangle getGraphBounds();
  
  public void repaint();
  
  /**
   * AreaAnno never calls this or repaint itself.
   */
  public Container getPrimaryContainer();
}
