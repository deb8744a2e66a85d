/*
 * Abstract rectangular annotation whose position is an anchor point and whose size is a width and
 * height, each stored in the space-tagged PointAndSpace and SizeAndSpace forms that the container
 * converts to and from screen pixels. computeBounds asks the container for the screen anchor and
 * size, then places the box around the anchor according to the anchor code, caching anchorScreen
 * and boundsD for the getters, handles and hit tests. Dragging goes through move(handle, x, y,
 * snap): the mouse delta is rotated into the box's unrotated frame, rounded or snapped, turned
 * into deltas for the left/top and right/bottom edges, and passed to the private move. That method
 * shifts the screen anchor, grows tempSize, writes both back with container.update and recomputes
 * the bounds. resetAdjusters clears the rounding remainders and captures tempSize and the aspect
 * ratio used by snapped resizing; undoMove rolls back the latest step.
 */
package com.ralnoro.graphics.anno;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**
 * The <code>AreaAnno</code> class is the abstract class for rectangular annotations.
 */
abstract public class AreaAnno extends DisplayAnno {

  /**
   * Anchor code: 1 to 8 put the left-middle, right-middle, top-middle, bottom-middle, top-left,
   * bottom-left, bottom-right or top-right of the box on the anchor point; 0 and any other value
   * centre the box on it.
   */
  protected int anchor = 0;
  /**
   * Default size is 10 by 10 in its own units; computeBounds converts it to pixels with
   * linearScaleFactor.
   */
  protected SizeAndSpace size = new SizeAndSpace(10, 10, 1, 1, true, true);
  protected PointAndSpace anchorPoint = new PointAndSpace(50.0, 50.0, 1, 1, true, true);
  /**
   * Radians. Handles, the centre and the text are drawn rotated by the negative of this angle
   * about anchorScreen.
   */
  protected double rotationAngle = 0;
  /**
   * Cached screen position of the anchor, set by computeBounds, the private move and
   * setAllScreenPoint2Ds; null until one of these runs.
   */
  protected Point2D.Double anchorScreen;

  public Point2D.Double getAnchorScreen2D() {
    return anchorScreen;
  }

  public Point getAnchorScreen() {
    return getPoint(anchorScreen);
  }

  public PointAndSpace getAnchorPoint() {
    return anchorPoint;
  }

  public SizeAndSpace getSize() {
    return size;
  }

  public int getAnchor() {
    return anchor;
  }

  public void setAnchor(int anchor) {
    this.anchor = anchor;
  }

  /**
   * Return the width in primary space (or data space).
   * @return width in current units
   */
  public double getWidth() {
    // Raw width in its own units, not pixels; getScreenWidth gives the rounded pixel width of the
    // cached bounds.
    return size.width;
  }

  public int getScreenWidth() {
    // Reads the cached boundsD, so computeBounds must have run first.
    return (int) Math.round(boundsD.width);
  }

  /**
   * Set the width in the specified units
   * @param width  The width to set.
   */
  public void setWidth(double width) {
    // Changes only the stored value; boundsD keeps the old size until computeBounds runs again.
    size.width = width;
  }

  /**
   * Return the width space constant (e.g. POINT).
   * @return  The width space.
   */
  public int getWidthSpace() {
    return size.widthSpace;
  }

  /**
   * Set the width space to the specified value.
   * @param widthSpace  The width space to set.
   */
  public void setWidthSpace(int widthSpace) {
    size.widthSpace = widthSpace;
  }

  public int getScreenHeight() {
    return (int) Math.round(boundsD.height);
  }

  /**
   * Return the height in primary space (or data space).
   * @return height in current units
   */
  public double getHeight() {
    return size.height;
  }

  /**
   * Set the height in the specified units.
   * @param height  The height to set.
   */
  public void setHeight(double height) {
    size.height = height;
  }

  /**
   * Return the height space constant (e.g. POINT).
   * @return  The height space.
   */
  public int getHeightSpace() {
    return size.heightSpace;
  }

  /**
   * Set the height space to the specified value.
   * @param heightSpace  The height space to set.
   */
  public void setHeightSpace(int heightSpace) {
    size.heightSpace = heightSpace;
  }

  public Object getX() {
    return anchorPoint.x;
  }

  public void setX(Object x) {
    // Kept as Object because the container converts it, so it need not be numeric.
    anchorPoint.x = x;
  }

  public Object getY() {
    return anchorPoint.y;
  }

  public void setY(Object y) {
    anchorPoint.y = y;
  }

  @Override
  public void setDiscreteOffset(double discreteOffset) {
    // Applies the same offset to both axes; the two setters below change one axis each.
    anchorPoint.xOffset = discreteOffset;
    anchorPoint.yOffset = discreteOffset;
  }

  public void setXDiscreteOffset(double discreteOffset) {
    anchorPoint.xOffset = discreteOffset;
  }

  public void setYDiscreteOffset(double discreteOffset) {
    anchorPoint.yOffset = discreteOffset;
  }
  
  public double getXDiscreteOffset() {
    return anchorPoint.xOffset;
  }
  
  public double getYDiscreteOffset() {
    return anchorPoint.yOffset;
  }
  
  public int getXSpace() {
    return anchorPoint.xSpace;
  }

  public void setXSpace(int space) {
    anchorPoint.xSpace = space;
  }

  public int getYSpace() {
    return anchorPoint.ySpace;
  }

  public void setYSpace(int space) {
    anchorPoint.ySpace = space;
  }


  /**
   * Return the rotation angle in radians.
   * @return rotations about the anchor point
   */
  public double getRotationAngle() {
    return rotationAngle;
  }

  /**
   * Set the rotation about the anchor point, in radians
   * @param rotationAngle  The rotation angle.
   */
  public void setRotationAngle(double rotationAngle) {
    this.rotationAngle = rotationAngle;
  }
  
  protected Rectangle2D.Double computeBounds() {
    // The size uses linearScaleFactor while the anchor uses dataDPIScaleFactor. A null size leaves
    // boundsD and anchorScreen unchanged and returns null.
    Point2D.Double sz = container.getScreenSize(size, linearScaleFactor);
    if (sz == null) return null;
    anchorScreen = container.getScreenPoint(anchorPoint, dataDPIScaleFactor);
    Point pt = getPoint(anchorScreen);
    // An Integer.MIN_VALUE coordinate marks an anchor that cannot be placed; badData is set and
    // the old boundsD is kept.
    badData = (pt.x == Integer.MIN_VALUE || pt.y == Integer.MIN_VALUE);
    if (badData) return null;
    double xo=0, yo=0, width, height;
    // Absolute values keep the rectangle's width and height positive even when the stored size is
    // negative; the anchor code alone decides which side the box lies on.
    width = Math.abs(sz.getX());
    height = Math.abs(sz.getY());
    // place the box relative to the anchor point
    switch (anchor) {
      case 1:
        xo = anchorScreen.getX();
        yo = anchorScreen.getY() - height/2;
        break;
      case 2:
        xo = anchorScreen.getX() - width;
        yo = anchorScreen.getY() - height/2;
        break;
      case 3:
        xo = anchorScreen.getX() - width/2;
        yo = anchorScreen.getY();
        break;
      case 4:
        xo = anchorScreen.getX() - width/2;
        yo = anchorScreen.getY() - height;
        break;
      // Example: anchorScreen (100, 200) with a 40 by 20 size gives the box (100, 200, 40, 20),
      // the anchor at its top-left.
      case 5:
        xo = anchorScreen.getX();
        yo = anchorScreen.getY();
        break;
      case 6:
        xo = anchorScreen.getX();
        yo = anchorScreen.getY() - height;
        break;
      case 7:
        xo = anchorScreen.getX() - width;
        yo = anchorScreen.getY() - height;
        break;
      case 8:
        xo = anchorScreen.getX() - width;
        yo = anchorScreen.getY() ;
        break;
      // Example: anchorScreen (100, 200) with a 40 by 20 size gives the box (80, 190, 40, 20),
      // centred on the anchor.
      default:
        xo = anchorScreen.getX() - width/2;
        yo = anchorScreen.getY() - height/2;
    }
    boundsD = new Rectangle2D.Double(xo, yo, width, height);
    return boundsD;
  }

  public boolean isXPrimary() {
    return anchorPoint.xPrimary;
  }

  /**
   * The width follows the x axis's primary flag so that position and size share one axis.
   */
  public void setXPrimary(boolean primary) {
    anchorPoint.xPrimary = primary;
    size.widthPrimary = primary;
  }

  public boolean isYPrimary() {
    return anchorPoint.yPrimary;
  }

  public void setYPrimary(boolean primary) {
    anchorPoint.yPrimary = primary;
    size.heightPrimary = primary;
  }
  
  @Override
  public boolean isInDataSpace() {
     // Both axes must map to space 2; one axis alone is not enough.
     return (Constants.getSpace(anchorPoint.xSpace) == 2 
          && Constants.getSpace(anchorPoint.ySpace) == 2);
  }

  /**
   * Remainders carried from one move call to the next, so that small mouse steps add up instead of
   * being lost to rounding or snapping; adjustRot holds the part of the rotation removed by
   * snapping.
   */
  double adjustRot=0, adjustX=0, adjustY=0;
  /**
   * Values from before the latest move, restored by undoMove.
   */
  double saveAdjustRot=0, saveAdjustX=0, saveAdjustY=0;
  /**
   * Pixel size and screen anchor from before the latest private move; undoMove uses and then
   * clears them.
   */
  Point2D.Double saveSize = null, saveAnchor=null;
  @Override
  public void move(int handle, int x, int y, boolean snapToGrid) {
    // Saved before any early return, so undoMove can still restore the rotation remainder.
    saveAdjustRot = adjustRot; 
    // When no drag base exists yet, the bounds are computed here; a box with zero width or height
    // is replaced by a 3 by 3 box at the anchor so later sizes and ratios start from nonzero
    // values.
    if (tempSize == null || anchorScreen == null) {
      computeBounds();
      if (boundsD.getWidth() == 0 || boundsD.getHeight() == 0)
        boundsD.setFrame(anchorScreen.getX(), anchorScreen.getY(), 3, 3);
      tempSize = new Point2D.Double(boundsD.getWidth(), boundsD.getHeight());
    }
    // Rotates the screen delta into the box's unrotated frame. Example: a rotation of pi/2 turns
    // the delta (10, 0) into (0, 10).
    AffineTransform at = AffineTransform.getRotateInstance(rotationAngle, 0, 0);
    Point2D pi = at.transform(new Point2D.Double(x, y), null);
    // In snap mode the edge handles 1 to 4 are ignored, and the corner handles 5 to 8 and 11
    // resize while keeping the aspect ratio captured by resetAdjusters.
    if (snapToGrid) {
      switch(handle) {
        case 1:
        case 2:
        case 3:
        case 4:
          return;  // currently ignore these motions if we are in snap-to-grid mode
        case 5:
        case 6:
        case 7:
        case 8:
        case 11:
        {
          // Target size is the base size plus the rotated delta plus the remainder carried from
          // earlier calls.
          double nw = tempSize.getX() + pi.getX() + (snapToGrid ? adjustX : 0);
          double nh = tempSize.getY() + pi.getY() + (snapToGrid ? adjustY : 0);
          // Below 3 pixels in either direction, the raw, unrotated x and y are only added to the
          // remainders and nothing moves.
          if (Math.abs(nw) < 3 || Math.abs(nh) < 3) {// minimum grid width or height = 3
            adjustX += x;
            adjustY += y;
            return;
          }
          saveAdjustX = adjustX;
          saveAdjustY = adjustY;
          // Example: with aspectRatio 2, nw 120 and nh 50, the ratio 2.4 is too wide, so nw
          // becomes 100, adjustX carries 20 and adjustY becomes 0.
          double na = nw/nh;
          if (na > aspectRatio) {
            adjustX = nw - nh*aspectRatio;
            nw = nh*aspectRatio;
            adjustY = 0;
          } else {
            adjustY = nh - nw/aspectRatio;
            nh = nw/aspectRatio;
            adjustX = 0;
          }
          // The delta is rewritten so that it reaches the constrained size from the base size.
          pi.setLocation(nw - tempSize.getX() , nh - tempSize.getY() );
        }
        break;
      }
    } else {
      // Free mode: the delta plus its remainder is rounded to an even number of pixels, and the
      // rest is kept. Example: xx 7 gives halfx round(3.5) = 4, a delta of 8 and adjustX -1.
      double xx = pi.getX() + adjustX;
      double yy = pi.getY() + adjustY;
      int halfx = (int)Math.round(xx/2);
      int halfy = (int)Math.round(yy/2);
      pi.setLocation(halfx*2, halfy*2);
      saveAdjustX = adjustX;
      saveAdjustY = adjustY;
      adjustX = xx - halfx*2;
      adjustY = yy - halfy*2;
    }
    Point2D.Double end = null, start=null;
    switch(handle) {
      case 0: {
        // Turns pi radians per box width of mouse travel, with the sign taken from x. Example:
        // width 100, x 10, y -5 gives theta 15*pi/100, subtracted because x is positive.
        double theta = (Math.abs(x)+Math.abs(y))*Math.PI/boundsD.getWidth();
        if (x > 0)
          rotationAngle -= theta;
        else 
          rotationAngle += theta;
        // The previous remainder is folded back in, then whole degrees modulo 15 are removed and
        // kept in adjustRot; a remainder above 8 rounds up instead. Example: 40 degrees gives 10,
        // so rot becomes -5 and the angle becomes 45 degrees.
        if (snapToGrid) {
          rotationAngle += adjustRot;
          double rot = (int)Math.toDegrees(rotationAngle) % 15;
          if (rot > 8) rot = rot - 15;
          adjustRot = Math.toRadians(rot);
          rotationAngle -= adjustRot;
        }
        while (rotationAngle < 0) rotationAngle += Math.PI*2;
        while (rotationAngle > Math.PI*2) rotationAngle -= Math.PI*2;
        // Rotation alone changes neither the anchor nor the size, so the private move is skipped.
        return;
      }
      // start is the delta for the left and top edges and end the delta for the right and bottom
      // edges. Handles 1 to 8 are left, right, top, bottom, top-left, bottom-left, bottom-right
      // and top-right; 11 moves opposite edges symmetrically; any other id translates the whole
      // box.
      case 1: start = new Point2D.Double(pi.getX(), 0); break;
      case 2: end = new Point2D.Double(pi.getX(), 0); break;
      case 3: start = new Point2D.Double(0, pi.getY()); break;
      case 4: end = new Point2D.Double(0, pi.getY()); break;
      case 5: start = new Point2D.Double(pi.getX(), pi.getY()); break;
      case 6: start = new Point2D.Double(pi.getX(), 0);
              end = new Point2D.Double(0, pi.getY());
              break;
      case 7: end = new Point2D.Double(pi.getX(), pi.getY()); break;
      case 8: start = new Point2D.Double(0, pi.getY());
              end = new Point2D.Double(pi.getX(), 0); 
              break;
      case 11:
        end = new Point2D.Double(pi.getX(), pi.getY());
        start = new Point2D.Double(-pi.getX(), -pi.getY());
        break;
      default:
        start = end = new Point2D.Double(pi.getX(), pi.getY());
        break;
    }
    move(start, end);
  }

  /**
   * Applies pixel deltas for the left/top edges (start) and the right/bottom edges (end); a null
   * delta counts as zero.
   */
  private void move(Point2D start, Point2D end) {
    // With no cached bounds, the region outline is rebuilt from fresh bounds and rotated about the
    // anchor like the drawing.
    if (boundsD == null) {
      computeBounds();
      region.reset();
      region.append(boundsD, false);
      if (rotationAngle != 0)
        region.transform(AffineTransform.getRotateInstance(-rotationAngle, 
                                         anchorScreen.getX(), anchorScreen.getY()));
    }
    if (tempSize == null) tempSize = new Point2D.Double(boundsD.getWidth(), boundsD.getHeight());
    // Snapshot for undoMove, taken before any change.
    saveSize = new Point2D.Double(tempSize.getX(), tempSize.getY());
    saveAnchor = new Point2D.Double(anchorScreen.getX(), anchorScreen.getY());
    int x1=0, y1=0, x2=0, y2=0;
    if (start != null) {
      // Deltas are rounded to even pixels, so the halved sums used for middle anchors below stay
      // exact in integer division. Example: 5 becomes round(2.5)*2 = 6.
      x1 = ((int)Math.round(start.getX()/2))*2;
      y1 = ((int)Math.round(start.getY()/2))*2;
    }
    if (end != null) {
      x2 = ((int)Math.round(end.getX()/2))*2;
      y2 = ((int)Math.round(end.getY()/2))*2;
    }
    double xo = anchorScreen.getX();
    double yo = anchorScreen.getY();
    // The anchor moves with the edges it lies on. Example: the centre anchor with start (-4, -2)
    // and end (4, 2) stays put while the size grows by 8 by 4.
    switch (anchor) {
      case 1:
        anchorScreen = new Point2D.Double(xo + x1, yo + (y1 + y2)/2);
        break;
      case 2:
        anchorScreen = new Point2D.Double(xo + x2, yo + (y1 + y2)/2);
        break;
      case 3:
        anchorScreen = new Point2D.Double(xo + (x1 + x2)/2, yo + y1);
        break;
      case 4:
        anchorScreen = new Point2D.Double(xo + (x1 + x2)/2, yo + y2);
        break;
      case 5:
        anchorScreen = new Point2D.Double(xo + x1, yo + y1);
        break;
      case 6:
        anchorScreen = new Point2D.Double(xo + x1, yo + y2);
        break;
      case 7:
        anchorScreen = new Point2D.Double(xo + x2, yo + y2);
        break;
      case 8:
        anchorScreen = new Point2D.Double(xo + x2, yo + y1);
        break;
      default:
        anchorScreen = new Point2D.Double(xo + (x1 + x2)/2, yo + (y1 + y2)/2);
    }
    // The new screen anchor and size are written back into their space forms, and the bounds are
    // recomputed from those, so the result reflects the container's conversion.
    container.update(anchorPoint, dataDPIScaleFactor, anchorScreen);
    double w = tempSize.getX(), h = tempSize.getY();
    // Width grows by the right-edge delta minus the left-edge delta. Example: base 40 with x1 -6
    // and x2 4 gives 50.
    tempSize = new Point2D.Double(w + x2 - x1, h + y2 - y1);
    container.update(size, linearScaleFactor, tempSize);
    computeBounds();
  }
  
  @Override
  public void undoMove() {
    // Only one step can be undone: the saved anchor and size are cleared below, so a second call
    // just resets the remainders and recomputes.
    adjustRot = saveAdjustRot;
    adjustX = saveAdjustX;
    adjustY = saveAdjustY;
    if (saveAnchor != null) {
      anchorScreen = saveAnchor;
      container.update(anchorPoint, dataDPIScaleFactor, anchorScreen);
    }
    if (saveSize != null) {
      tempSize = saveSize;
    container.update(size, linearScaleFactor, tempSize);
    }
    computeBounds();
    saveSize = null;
    saveAnchor = null;
  }

  Point2D.Double tempSize = null;
  double aspectRatio;
  @Override
  public void resetAdjusters() {
    // Starts a fresh drag: clears the remainders and takes the current pixel size as the base.
    adjustX = adjustY = adjustRot = 0;
    if (boundsD == null) computeBounds();
    tempSize = new Point2D.Double(boundsD.getWidth(), boundsD.getHeight());
    // The ratio is taken only when both sides exceed 2 pixels, which avoids zero and rounding
    // trouble on tiny boxes.
    if (tempSize.x > 2 && tempSize.y > 2)
      aspectRatio = tempSize.x/tempSize.y; 
    else
      aspectRatio = 1.0; // avoid rounding and zero problems
  }

  @Override
  public Shape[] getHandles()  {
    // With no screen anchor nothing can be placed, so no handles are returned.
    if (anchorScreen == null) return new GeneralPath[0];
    if (boundsD == null) computeBounds();
    Rectangle2D.Double r = flipIfNeeded(boundsD);
    AffineTransform at = AffineTransform.getRotateInstance(-rotationAngle, 
                                   anchorScreen.getX(), anchorScreen.getY());
    // Indexed by the handle ids that move uses: 0 is the rotation knob, a circle 24 pixels above
    // the top centre with a stem to the anchor; 1 to 8 are 8-pixel circles on the edges and
    // corners.
    GeneralPath[] handles = new GeneralPath[9];
    for (int i=0; i<handles.length; i++) {
      handles[i] = new GeneralPath();
    }
    Ellipse2D ee = new Ellipse2D.Double(r.x + r.width/2 - 4, r.y-24 , 8, 8);
    Line2D ll1 = new Line2D.Double(r.x + r.width/2, r.y-16 , r.x + r.width/2, r.y);
    Line2D ll2 = new Line2D.Double(r.x + r.width/2, r.y, anchorScreen.getX(), anchorScreen.getY());
    handles[0].append(ee.getPathIterator(at), false);
    handles[0].append(ll1.getPathIterator(at), false);
    handles[0].append(ll2.getPathIterator(at), false);
    ee = new Ellipse2D.Double(boundsD.x - 4, boundsD.y - 4 , 8, 8);
    handles[5].append(ee.getPathIterator(at), false);
    ee = new Ellipse2D.Double(boundsD.x + boundsD.width/2 - 4, boundsD.y - 4 , 8, 8);
    handles[3].append(ee.getPathIterator(at), false);// NORTH
    ee = new Ellipse2D.Double(boundsD.x + boundsD.width - 4, boundsD.y - 4 , 8, 8);
    handles[8].append(ee.getPathIterator(at), false);
    ee = new Ellipse2D.Double(boundsD.x + boundsD.width - 4, boundsD.y + boundsD.height/2 - 4 , 8, 8);
    handles[2].append(ee.getPathIterator(at), false);
    ee = new Ellipse2D.Double(boundsD.x - 4, boundsD.y + boundsD.height/2 - 4 , 8, 8);
    handles[1].append(ee.getPathIterator(at), false);
    ee = new Ellipse2D.Double(boundsD.x - 4, boundsD.y + boundsD.height - 4 , 8, 8);
    handles[6].append(ee.getPathIterator(at), false);// SW
    ee = new Ellipse2D.Double(boundsD.x + boundsD.width/2 - 4, boundsD.y + boundsD.height - 4 , 8, 8);
    handles[4].append(ee.getPathIterator(at), false);//SOUTH
    ee = new Ellipse2D.Double(boundsD.x + boundsD.width - 4, boundsD.y + boundsD.height - 4 , 8, 8);
    handles[7].append(ee.getPathIterator(at), false);//SE
    return handles;
  }

  @Override
  public Point2D getCenter() {
    // Centre of the cached bounds, rotated about the anchor in the same way as the drawing.
    Point2D p = new Point2D.Double(boundsD.getCenterX(), boundsD.getCenterY());
    if (rotationAngle == 0) return p;
    else {
      AffineTransform at = AffineTransform.getRotateInstance(-rotationAngle,
               anchorScreen.getX(), anchorScreen.getY());
      return at.transform(p, null);
    }
  }
  
  @Override
  public void scaleFromCenter(int x, int y, boolean snapToGrid) {
    // Works like handle 11 in move but without rounding remainders: the rotated delta moves the
    // right/bottom edges and its negation moves the left/top edges.
    AffineTransform at = AffineTransform.getRotateInstance(rotationAngle, 0, 0);
    Point2D end = at.transform(new Point2D.Double(x, y), null);
    Point2D start = at.transform(new Point2D.Double(-x, -y), null);
    move(start, end);
  }

  @Override
  public ArrayList<Point2D.Double> getAllScreenPoint2Ds() {
    // Top-left and bottom-right corners of the cached, unrotated bounds.
    ArrayList<Point2D.Double> points = new ArrayList<Point2D.Double>();
    points.add(new Point2D.Double(boundsD.x, boundsD.y));
    points.add(new Point2D.Double(boundsD.x + boundsD.width, boundsD.y + boundsD.height));
    return points;
  }

  @Override
  public ArrayList<PointAndSpace> getAllPointAndSpacePoints() {
    return null;
  }

  @Override
  public void setAllPointAndSpacePoints(ArrayList<PointAndSpace> points) {
  }

  @Override
  public void setAllScreenPoint2Ds(ArrayList<Point2D.Double> points) {
    // Needs exactly two points, a corner and its opposite; the anchor is chosen from them by the
    // same anchor codes computeBounds uses. boundsD is not recomputed here.
    if (points.size() != 2) return;
    Point2D.Double s1 = points.get(0), s2 = points.get(1);
    switch (anchor) {
      case 1:
        anchorScreen = new Point2D.Double(s1.x, (s1.y + s2.y)/2);
        break;
      case 2:
        anchorScreen = new Point2D.Double(s2.x, (s1.y + s2.y)/2);
        break;
      case 3:
        anchorScreen = new Point2D.Double((s1.x + s2.x)/2, s1.y);
        break;
      case 4:
        anchorScreen = new Point2D.Double((s2.x + s1.x)/2, s2.y);
        break;
      case 5:
        anchorScreen = new Point2D.Double(s1.x, s1.y);
        break;
      case 6:
          anchorScreen = new Point2D.Double(s1.x, s2.y);
          break;
      case 7:
          anchorScreen = new Point2D.Double(s2.x, s2.y);
          break;
      case 8:
          anchorScreen = new Point2D.Double(s2.x, s1.y);
          break;
      default:
      anchorScreen = new Point2D.Double((s1.x + s2.x)/2, (s1.y + s2.y)/2);
    }
    container.update(anchorPoint, dataDPIScaleFactor, anchorScreen);
    // Swapped points give a negative size, which computeBounds turns into positive width and
    // height.
    Point2D.Double sz = new Point2D.Double(s2.x - s1.x, s2.y - s1.y);
    container.update(size, linearScaleFactor, sz);
  }

  @Override
  public int getHandleDirection(int handleID) {
    // The rotation handle 0 and id 9 are returned unchanged.
    if (handleID == 0) return 0;
    if (handleID == 9) return 9;
    double normalizedRot = rotationAngle;
    while (normalizedRot < 0) normalizedRot += Math.PI*2;
    while (normalizedRot > Math.PI*2) normalizedRot -= Math.PI*2;
    // Rotation in eighths of a turn. Unrotated, every handle maps to itself; each extra eighth
    // moves it to the next direction. Example: pi/2 gives 2, so handle 1 becomes 6 and maps to 4.
    int angle = (int)Math.round(normalizedRot*4/Math.PI);
    // rotate the handle's direction by the annotation's rotation, in eighths of a turn
    switch (handleID) {
      case 1: angle += 4; break;
      case 3: angle += 2; break;
      case 4: angle += 6; break;
      case 5: angle +=3; break;
      case 6: angle +=5; break;
      case 7: angle +=7; break;
      case 8: angle +=1; break;
    }
    // The normalized rotation is never negative, so angle ends up between 0 and 7.
    angle = angle % 8;
    if (angle == 0) return 2;
    if (angle == 1) return 8;
    if (angle == 2) return 3;
    if (angle == 3) return 5;
    if (angle == 4) return 1;
    if (angle == 5) return 6;
    if (angle == 6) return 4;
    if (angle == 7) return 7;
    return 0;
  }

  @Override
  public void drawText(Graphics2D gc, int caret, boolean highlight, Color hc) {
    // Nothing is drawn when lbm is null.
    if (lbm == null) return;
    Color c = getTextColor();
    if (highlight) {
        gc.setColor(hc);
        gc.fill(textBounds);
        // Highlighted text uses the RGB complement of the highlight colour.
        c = new Color(255 - hc.getRed(), 255 - hc.getGreen(), 255 - hc.getBlue());
    }
    AffineTransform saveAT = gc.getTransform();
    // Text is drawn in the rotated frame; the transform is restored first so that the gray border
    // is drawn around textBounds in screen coordinates.
    if (rotationAngle != 0) gc.rotate(-rotationAngle, anchorScreen.getX(), anchorScreen.getY());
    drawText(gc, highlight, c, caret);
    gc.setTransform(saveAT);
    Stroke save = gc.getStroke();
    gc.setColor(Color.LIGHT_GRAY);
    gc.setStroke(textBorder);
    gc.draw(textBounds);
    gc.setStroke(save);
  }
  
  @Override
  public int getCaretPosition(int x, int y){
    // Hit-tests in screen coordinates, then rotates the point by +rotationAngle back into the
    // unrotated text frame before getCaret.
    if (textBounds == null || !textBounds.contains(x, y)) return -1;
    Point2D p = new Point2D.Double(x, y);
    if (rotationAngle != 0) {
      AffineTransform at = AffineTransform.getRotateInstance(rotationAngle,
               anchorScreen.getX(), anchorScreen.getY());
      p = at.transform(p, p);
    }
    return getCaret(p);
  }
  
  @Override
  protected int getPad() {
      // Pad equals the border stroke width when the border is on, otherwise 0.
      int pad = border ? (int)borderStroke.getLineWidth():0;
      return pad;
  }

  @Override
  public ArrayList<Point> getAllScreenPoints() {
    ArrayList<Point> points = new ArrayList<Point>();
    // Integer bounds of the cached double rectangle.
    Rectangle bounds = boundsD.getBounds();
    points.add(new Point(bounds.x, bounds.y));
    points.add(new Point(bounds.x + bounds.width, bounds.y + bounds.height));
    return points;
  }

  @Override
  public void setAllScreenPoints(ArrayList<Point> points) {
    if (points == null) return;
    ArrayList<Point2D.Double> pts = new ArrayList<Point2D.Double>();
    // Each point is converted with getPoint, then handled exactly like setAllScreenPoint2Ds.
    for (Point p : points) pts.add(getPoint(p));
    setAllScreenPoint2Ds(pts);
  }
  
}
