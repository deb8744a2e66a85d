/*
 * Draws a closed polygon annotation through a list of PointAndSpace control points and keeps
 * screenD, a parallel list holding each point's screen position. Each paint converts every point
 * through container, refills screenD, fills and strokes the shape, and rebuilds boundsD and the
 * hit-test region; handles, move, undo and the screen-point accessors all work on screenD, so they
 * reflect the last paint or edit. Edits to screen positions are written back into the matching
 * data points with container.update, index by index, so points and screenD must stay the same
 * length. Two further paint overloads draw a scaled, optionally rotated copy of the polygon
 * centred in a given box.
 */
package com.ralnoro.graphics.anno;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Annotation drawn as a polygon through multiple control points
 *
 */

public class PolygonAnno extends DisplayAnno {
    /**
     * points holds the positions as stored in their coordinate spaces; screenD.get(i) is the
     * screen position of points.get(i) as of the last paint or screen-point edit.
     */
    protected ArrayList<PointAndSpace> points; // all data
    protected ArrayList<Point2D.Double> screenD = new ArrayList<Point2D.Double>();
    
    /**
     * The given list is kept by reference, not copied, so later changes the caller makes to it
     * show up in this annotation.
     */
    public void setPointSet(ArrayList<PointAndSpace> pts) {
        this.points = pts;
    }
    
    @Override
    public int getHandleDirection(int handleID) {
        // Every handle reports the same direction value 9, whatever handleID is passed.
        return 9;
    } 
    
    public ArrayList<PointAndSpace> getAllPoints() {
        return points;
    }
    
    @Override
    public ArrayList<PointAndSpace> getAllPointAndSpacePoints() {
        return points;
    }
    
    @Override
    public void setAllPointAndSpacePoints(ArrayList<PointAndSpace> points) {
        this.points = points;
    }
    
    /**
     * One offset is applied to both axes of every point; a null point list leaves nothing to
     * change.
     */
    @Override
    public void setDiscreteOffset(double offset) {
        if (points == null) {
            return;
        }
        for (int i=0; i<points.size(); i++) {
            PointAndSpace pas = points.get(i);
            pas.xOffset=offset;
            pas.yOffset=offset;
        }  
    }
    
    /**
     * Screen positions from just before the latest move; null until the first move, and cleared by
     * undoMove.
     */
    ArrayList<Point2D.Double> savedPoints = null;
    
    // Moves all points by the given offset, saving the old positions for undoMove
    @Override
    public void move(int handle, int x, int y, boolean snapToGrid) {
        // Earlier saved positions are discarded, so only the most recent move can be undone.
        if (savedPoints == null)
            savedPoints = new ArrayList<Point2D.Double>();
        else
            savedPoints.clear();
            
        // The loop walks screenD, so before the first paint nothing moves; e.g. a point at (10,
        // 20) moved by (5, -3) becomes (15, 17), and its data point is recomputed from that.
        // handle and snapToGrid are not used.
        for (int i=0; i<screenD.size(); i++) {
            Point2D.Double s = screenD.get(i);
            savedPoints.add(new Point2D.Double(s.x, s.y));
            s.x += x;
            s.y += y;
            // update the data point from the new screen point
            container.update(points.get(i), dataDPIScaleFactor, s);
        }
    }
    
    @Override
    public void undoMove() {
        // Undo runs only when the saved count matches the point count; because savedPoints is
        // cleared at the end, a second undoMove in a row stops here.
        if (savedPoints == null || savedPoints.size() != points.size()) {
            return;
        }
        
        // The saved objects themselves become the new screenD entries, and each data point is
        // recomputed from its restored position.
        screenD.clear();
        for (int i=0; i<savedPoints.size(); i++) {
            Point2D.Double s = savedPoints.get(i);
            screenD.add(s);
            // update the data point from the restored screen point
            container.update(points.get(i), dataDPIScaleFactor, s);
        }
        savedPoints.clear();   
    } 
   
    @Override
    public void paint(Graphics2D g) {
        if (subpixelRendering) {
            subpixelPaint(g);
            return;
        }
        
        // Fewer than three points cannot form a polygon, so nothing is drawn and screenD and
        // region keep their previous contents.
        if (points == null || points.size() < 3 || !container.isValidContainer())
            return;
            
        Graphics2D gc = (Graphics2D) g.create();
        
        if (antialias)
            gc.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        else
            gc.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        
        if (antialiasText)
            gc.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        else
            gc.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        
	// Clipping needs every point in data space, and here the data box is applied without any
	// rotation.
	if (clip && isInDataSpace()) { 
	    Rectangle c = container.getDataBoundingBox();
	    gc.clip(c);
	}

	if (transparency != 0.0)
	    gc.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) (1.0 - transparency)));
        
        int size = points.size();
        int[] xPoints = new int[size];
        int[] yPoints = new int[size];
        
        // screenD is rebuilt from scratch; if a point fails partway, it holds only the points
        // before it and nothing is drawn.
        screenD.clear();
        for (int i=0; i<size; i++) {
            PointAndSpace ps = points.get(i);
            Point2D.Double p2 = container.getScreenPoint(ps, dataDPIScaleFactor);
            if (p2 == null) {
                gc.dispose();
                return;
            }
            Point pt = getPoint(p2);
            // A coordinate equal to Integer.MIN_VALUE from getPoint marks a point that cannot be
            // placed; badData stays set and the paint stops.
            badData = pt.x == Integer.MIN_VALUE || pt.y== Integer.MIN_VALUE;
            if (badData) {
                gc.dispose();
                return;
            }
            screenD.add(p2);
            // Each coordinate is rounded to the nearest pixel, e.g. 10.5 becomes 11 and 10.4
            // becomes 10.
            xPoints[i] = (int) Math.round(p2.x);
            yPoints[i] = (int) Math.round(p2.y);
        }
        
        if (background) {
            gc.setColor(backgroundColor);
            gc.fillPolygon(xPoints, yPoints, size);
        }
        
        if (border) {
            gc.setColor(borderColor);
            gc.setStroke(borderStroke); 
            gc.drawPolygon(xPoints, yPoints, size);
        }
        
        region.reset();
        Polygon polygon = new Polygon(xPoints, yPoints, size);
        Rectangle bounds = polygon.getBounds();
        boundsD = new Rectangle2D.Double(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
        
        // When all points lie on one vertical or horizontal line the polygon has no area to hit,
        // so a 2-pixel-thick rectangle centred on that line is used instead.
        if (bounds.width != 0 && bounds.height != 0) 
            region.append(polygon, false);
        else {
            if (bounds.width == 0) {
                region.reset();
                // E.g. points along x = 50 from y = 10 to y = 40 give bounds (50, 10, 0, 30),
                // which becomes the rectangle (49, 10, 2, 30).
                Rectangle r = new Rectangle(bounds.x - 1, bounds.y, 2, bounds.height); //don't start at x = 0
                region.append(r, false);
                bounds = r;
            } 
            if (bounds.height == 0) {
                region.reset();
                Rectangle r = new Rectangle(bounds.x, bounds.y - 1, bounds.width, 2); // don't start at y = 0
                region.append(r, false);
                bounds = r;
            }
            // bounds now holds the widened rectangle, which is also what drawText lays the text
            // out against.
            region.append(bounds, false);
        }

        drawText(gc, bounds);
        
        if (textBounds != null && textAnchor != 0) // Reference line traditional (textAnchor==0) won't be checked in appending
	    region.append(textBounds, false);
        
        gc.dispose();
    }

    public void subpixelPaint(Graphics2D g) {
        if (points == null || points.size() < 3 || !container.isValidContainer())
            return;
            
        Graphics2D gc = (Graphics2D) g.create();
        
         if (antialias)
            gc.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        else
            gc.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        
        if (antialiasText)
            gc.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        else
            gc.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
            
        // Pure stroke control keeps the fractional vertices from being snapped to pixel positions
        // when the border is drawn.
        gc.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        
	if (clip && isInDataSpace()) { // in data space
	    Rectangle c = container.getDataBoundingBox();
	    gc.clip(c);
	}

	if (transparency != 0.0)
	    gc.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) (1.0 - transparency)));
        
        int size = points.size();
        screenD.clear();
        
        // A GeneralPath keeps the double screen coordinates that paint rounds to integers.
        GeneralPath polygon = new GeneralPath();
        for (int i=0; i<size; i++) {
            PointAndSpace ps = points.get(i);
            Point2D.Double p2 = container.getScreenPoint(ps, dataDPIScaleFactor);
            if (p2 == null) {
                gc.dispose();
                return;
            }
            Point pt = getPoint(p2);
            badData = pt.x == Integer.MIN_VALUE || pt.y== Integer.MIN_VALUE;
            if (badData) {
                gc.dispose();
                return;
            }
            screenD.add(p2);
            if (i == 0)
                polygon.moveTo (p2.getX(), p2.getY());
            else
                polygon.lineTo (p2.getX(), p2.getY());
        }
        polygon.closePath();
    
        if (background) {
            gc.setColor(backgroundColor);
            gc.fill(polygon);
        }
        
        if (border) {
            gc.setColor(borderColor);
            gc.setStroke(borderStroke);
            gc.draw(polygon);
        }
        
        region.reset();
        // boundsD takes the exact fractional bounds of the path rather than whole-pixel bounds.
        boundsD = new Rectangle2D.Double(polygon.getBounds2D().getX(), (polygon.getBounds2D().getY()),
            polygon.getBounds2D().getWidth(), polygon.getBounds2D().getHeight());
        
        if (boundsD.getWidth() != 0 && boundsD.getHeight() != 0) 
            region.append(polygon, false);
        else {
            if (boundsD.getWidth() == 0) {
                region.reset();
                // Same widening as in paint with doubles: bounds (50.5, 10, 0, 30) become (49.5,
                // 10, 2, 30).
                Rectangle2D.Double r = new Rectangle2D.Double(boundsD.getX() - 1, boundsD.getY(), 2, boundsD.getHeight()); //don't start at x = 0
                region.append(r, false);
                boundsD = r;
            } 
            if (boundsD.getHeight() == 0) {
                region.reset();
                Rectangle2D.Double r = new Rectangle2D.Double(boundsD.getX(), boundsD.getY() - 1, boundsD.getWidth(), 2); // don't start at y = 0
                region.append(r, false);
                boundsD = r;
            }
            region.append(boundsD, false);
        }
        
        drawText(gc, boundsD);
        
        if (textBounds != null && textAnchor != 0) // Reference line traditional (textAnchor==0) won't be checked in appending
	    region.append(textBounds, false);
        
        gc.dispose();
    }
    
    @Override
    public boolean isInDataSpace() {
	// Returns false as soon as any point has a coordinate outside space 2; an empty list returns
	// true.
	boolean flag = true; // if all points are in data space
	Iterator<PointAndSpace> k = points.iterator();
	while (k.hasNext()) {
	    PointAndSpace p = k.next();
	    flag = (flag && (Constants.getSpace(p.xSpace) == 2 && Constants.getSpace(p.ySpace) == 2));
	    if (!flag)
		return false;
	}
	return true;
    }

    @Override
    public Shape[] getHandles() {
        // Handles appear only once screenD holds at least two points; each is an 8-pixel circle
        // centred on its point, e.g. (100, 50) gives the ellipse (96, 46, 8, 8).
        if (screenD == null || screenD.size() < 2)
            return new GeneralPath[0];
                
        int size = screenD.size();
        Shape[] handles = new Shape[size];
        int index = 0;
        for (Point2D.Double p : screenD) {
            handles[index] = new Ellipse2D.Double(p.x - 4, p.y - 4, 8, 8);
            index++;
        }     
        return handles;
    }
        
    @Override
    public ArrayList<Point2D.Double> getAllScreenPoint2Ds() {
        return screenD;
    }
    
    /**
     * The given Point2D objects themselves become screenD's entries, and each updates its data
     * point; a list of a different length is ignored.
     */
    @Override
    public void setAllScreenPoint2Ds(ArrayList<Point2D.Double> sp) {
        // If sizes don't match, return
        if (points.size() != sp.size())
            return;
        
        screenD.clear();
        int len = points.size();
        for (int i=0; i<len; i++) {
            PointAndSpace pp = points.get(i);
            Point2D.Double p = sp.get(i);
            container.update(pp, dataDPIScaleFactor, p);
            screenD.add(p);
        }
    }
    
    @Override
    public ArrayList<Point> getAllScreenPoints() {
        // Returns null only when screenD is null; otherwise each stored position is converted with
        // getPoint into a new list.
        if (screenD == null)
            return null;
        
        ArrayList<Point> pts = new ArrayList<Point>();
        for (Point2D.Double p : screenD)
            pts.add(getPoint(p));
        return pts;
    }
    
    @Override
    public void setAllScreenPoints(ArrayList<Point> sp) {
        // If sizes don't match, return
        if (sp == null || points.size() != sp.size())
            return;
        
        // Each Point is converted to a Point2D.Double, written back into its data point and stored
        // in screenD; sp must match points in length.
        screenD.clear();
        int len = points.size();
        for (int i=0; i<len; i++) {
            PointAndSpace pp = points.get(i);
            Point2D.Double p = getPoint(sp.get(i));
            container.update(pp, dataDPIScaleFactor, p);
            screenD.add(p);
        }
    }
    
    // Draw text
    @Override
    public void drawText(Graphics2D gc, int caret, boolean highlight, Color hc) { 
        // With no lbm there is nothing to draw, so textBounds is neither filled nor framed.
        if (lbm == null)
            return;

        Color c = getTextColor();

        if (highlight) {
            gc.setColor(hc);
            gc.fill(textBounds);
            // Highlighted text uses the inverse of each channel, e.g. (200, 30, 0) becomes (55,
            // 225, 255), so it stays readable on the highlight fill.
            c = new Color(255 - c.getRed(), 255 - c.getGreen(), 255 - c.getBlue());
        }

        super.drawText(gc, highlight, c, caret);
        
        // The light grey frame around the text uses textBorder, so the current stroke is saved and
        // put back for later drawing.
        Stroke save = gc.getStroke();
        gc.setColor(Color.LIGHT_GRAY);
        gc.setStroke(textBorder);
        gc.draw(textBounds);
        gc.setStroke(save);
    }
    
    @Override
    public int getCaretPosition(int x, int y) {
        // Only a position inside textBounds yields a caret; anywhere else, including inside the
        // polygon, returns -1.
        if (textBounds == null || !textBounds.contains(x, y)) // check textBounds only
            return -1;
        return getCaret(new Point(x, y));
    }

    @Override
    public void paint(Graphics2D g2d, Color color, Color edgeColor, int x, int y, int w, int h) {
    	// Extremes start at opposite ends of the int range so the first point replaces all four.
    	int xmin = Integer.MAX_VALUE;
    	int ymin = Integer.MAX_VALUE;
    	int xmax = -Integer.MAX_VALUE;
    	int ymax = -Integer.MAX_VALUE;
        int size = points.size();
        int[] xPoints = new int[size];
        int[] yPoints = new int[size];
        
        for (int i=0; i<size; i++) {
            PointAndSpace ps = points.get(i);
            // A missing or unplaceable point stops the preview before any graphics copy is made;
            // this overload never changes screenD, region or boundsD.
            Point2D.Double p = container.getScreenPoint(ps, dataDPIScaleFactor);
            if (p == null)
                return;
            Point p2 = getPoint(p);
            badData = p2.x == Integer.MIN_VALUE || p2.y== Integer.MIN_VALUE;
            if (badData)
                return;
            xPoints[i] = p2.x;
            yPoints[i] = p2.y;
            xmin = Math.min(p2.x, xmin);
            ymin = Math.min(p2.y, ymin);
            xmax = Math.max(p2.x, xmax);
            ymax = Math.max(p2.y, ymax);
        } 
        
        // Center of the polygon's bounding box
        int xc = (xmin + xmax)/2;
        int yc = (ymin + ymax)/2;
        
        // The scales fit the polygon's bounding box to w by h: a 200-pixel-wide polygon with w =
        // 50 gives sx = 0.25, and a zero span keeps a scale of 1 instead of dividing by zero.
        double sx, sy;
        sx = (xmax > xmin) ? (double) w / (xmax-xmin) : 1.0;
        sy = (ymax > ymin) ? (double) h / (ymax-ymin) : 1.0;
        
        // Each point is offset from the box centre, scaled and shifted so (x, y) becomes the
        // centre: with xmin 0, xmax 200, sx 0.25, the point at 200 lands at x + 25.
        if (rotation == 0) {
            for (int i=0; i<size; i++) {
                xPoints[i] = (int) ((xPoints[i] - xc) * sx) + x;
                yPoints[i] = (int) ((yPoints[i] - yc) * sy) + y;
            }
        } else {
            // The centred, scaled point is rotated by the negative rotation about the origin,
            // which is the polygon's centre, before it is shifted to (x, y).
            AffineTransform at = AffineTransform.getRotateInstance(-rotation);
            Point2D.Double pt = new Point2D.Double();
            Point2D.Double rotated = new Point2D.Double();
            for (int i=0; i<size; i++) {
                pt.x = (xPoints[i] - xc) * sx;
                pt.y = (yPoints[i] - yc) * sy;
                // Rotate the point around the polygon center
                at.transform(pt, rotated);
                // The cast truncates toward zero, so rotated coordinates can be up to a pixel off
                // from rounding.
                xPoints[i] = (int) rotated.getX() + x;
                yPoints[i] = (int) rotated.getY() + y;
            }
        }
        
        Graphics2D gc = (Graphics2D) g2d.create();
        gc.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // The clip is a w by h box centred on (x, y); integer division makes it start half a pixel
        // left and above centre for odd sizes.
        gc.setClip(x - w/2, y - h/2, w, h);
        
        if (background) {
            gc.setColor(color);
            gc.fillPolygon(xPoints, yPoints, size);
        }
        
        if (border) {
            gc.setColor(edgeColor);
            gc.setStroke(borderStroke); 
            gc.drawPolygon(xPoints, yPoints, size);
        }
        
        gc.dispose();   
    }
    
    @Override
    public void paint(Graphics2D g2d, Color color, Color edgeColor, double x, double y, int w, int h) {
    	// Extremes start outside any real coordinate so the first point replaces all four.
    	double xmin = Integer.MAX_VALUE;
    	double ymin = Integer.MAX_VALUE;
    	double xmax = -Integer.MAX_VALUE;
    	double ymax = -Integer.MAX_VALUE;
        int size = points.size();
        double[] xPoints = new double[size];
        double[] yPoints = new double[size];
        
        for (int i=0; i<size; i++) {
            PointAndSpace ps = points.get(i);
            Point2D.Double p2 = container.getScreenPoint(ps, dataDPIScaleFactor);
            if (p2 == null)
                return;
            Point pt = getPoint(p2);
            badData = pt.x == Integer.MIN_VALUE || pt.y== Integer.MIN_VALUE;
            if (badData)
                return;
            xPoints[i] = p2.getX();
            yPoints[i] = p2.getY();
            xmin = Math.min(p2.getX(), xmin);
            ymin = Math.min(p2.getY(), ymin);
            xmax = Math.max(p2.getX(), xmax);
            ymax = Math.max(p2.getY(), ymax);
        } 
        
        // Center of the polygon's bounding box
        double xc = (xmin + xmax)/2;
        double yc = (ymin + ymax)/2;
        double sx, sy;
        // w is an int but the span is a double, so this is floating-point division with no
        // truncation.
        sx = (xmax > xmin) ? w / (xmax-xmin) : 1.0;
        sy = (ymax > ymin) ? h / (ymax-ymin) : 1.0;
        
        if (rotation == 0) {
            for (int i=0; i<size; i++) {
                xPoints[i] = (xPoints[i] - xc)*sx + x;
                yPoints[i] = (yPoints[i] - yc)*sy + y;
            }
        } else {
            AffineTransform at = AffineTransform.getRotateInstance(-rotation);
            Point2D.Double pt = new Point2D.Double();
            Point2D.Double rotated = new Point2D.Double();
            for (int i=0; i<size; i++) {
                pt.x = (xPoints[i] - xc) * sx;
                pt.y = (yPoints[i] - yc) * sy;
                at.transform(pt, rotated);
                xPoints[i] = rotated.getX() + x;
                yPoints[i] = rotated.getY() + y;
            }
        }
        
        Graphics2D gc = (Graphics2D) g2d.create();
        gc.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        gc.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        // Dividing by 2.0 keeps the half pixel, so an odd-sized clip box stays exactly centred on
        // (x, y).
        gc.setClip(new Rectangle2D.Double(x - w/2.0, y - h/2.0, w, h));

        GeneralPath poly = new GeneralPath();
        // The path starts at the first transformed point and closePath joins the last point back
        // to it.
        poly.moveTo(xPoints[0], yPoints[0]);
        for (int i=1; i< size; i++)
            poly.lineTo(xPoints[i], yPoints[i]);
        poly.closePath();
        
        if (background) {
            gc.setColor(color);
            gc.fill(poly);
        }
        
        if (border) {
            gc.setColor(edgeColor);
            gc.setStroke(borderStroke); 
            gc.draw(poly);
        }
        
        gc.dispose();
    }   
}
