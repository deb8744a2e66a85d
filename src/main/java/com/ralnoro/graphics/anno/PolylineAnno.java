/*
 * A polyline annotation that keeps its vertices as PointAndSpace entries in points and asks
 * container to turn them into screen positions on each paint. paint, or subpixelPaint when
 * subpixelRendering is set, rebuilds screenD (cached screen positions in vertex order) and region
 * (the hit-test outline), so handles, image map regions and getAllScreenPoints reflect the last
 * paint or setter call. move shifts screenD, writes each new position back through
 * container.update, and first saves the old positions in savedPoints for undoMove. The two paint
 * overloads with a box draw a scaled, optionally rotated copy fitted into a w by h area centred on
 * x,y.
 */
package com.ralnoro.graphics.anno;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

public class PolylineAnno extends AbstractLineAnno {

	public PolylineAnno() {
		super();
	}

	/**
	 * Vertices in drawing order; the setters store the given list itself, so later changes to that
	 * list change this annotation.
	 */
	protected ArrayList<PointAndSpace> points;

	public void setPointSet(ArrayList<PointAndSpace> list) {
		this.points = list;
	}

	public ArrayList<PointAndSpace> getAllPoints() {
		return this.points;
	}

	/**
	 * Returns the same list as getAllPoints.
	 */
	public ArrayList<PointAndSpace> getAllPointAndSpacePoints() {
		return this.points;
	}

	public void setAllPointAndSpacePoints(ArrayList<PointAndSpace> points) {
		this.points = points;
	}

	/**
	 * Returns a direction and hence cursor for a particular handle.
	 * 
	 */
	public int getHandleDirection(int handle) {
		
		// same direction for every handle
		return 9;
	}

	/**
	 * Moves all line points by a relative x and y offset.
	 * 
	 * @param handle the handle ID
	 * @param x the x offset
	 * @param y the y offset
	 * @param snapToGrid whether to snap to the grid
	 */
	public void move(int handle, int x, int y, boolean snapToGrid) {

		// Entry i of screenD is paired with entry i of points, since the paint methods add one
		// screen position per vertex in the same order.
		int i = 0;
		// savedPoints is reused and cleared here, so it holds only the positions from before this
		// move and undoMove reverts one step.
		if (savedPoints == null) {
			savedPoints = new ArrayList<Point2D.Double>();
		}
		else {
			savedPoints.clear();
		}
		for (Point2D.Double s : screenD) {
			savedPoints.add(new Point2D.Double(s.x, s.y));
			// The offset is applied to the cached screen position in place, and container.update
			// then writes that position back into the vertex; for example a vertex at (100,50)
			// moved by x=5, y=-3 ends at (105,47).
			s.x += x;
			s.y += y;
			container.update(points.get(i), dataDPIScaleFactor, s);
			i++;
		}
	}

	/**
	 * Returns a circular handle around each vertex of the line in device pixels.
	 */
	public Shape[] getHandles() {

		// With fewer than two screen positions (before any paint, or after one that stopped early)
		// an empty array is returned instead of handles.
		if (screenD != null && screenD.size() >= 2) {
			int size = screenD.size();
			Shape[] handles = new Shape[size];
			int index = 0;
			for (Point2D.Double p : screenD) {
				// An 8 pixel circle centred on the vertex: a vertex at (20,30) gets a bounding box
				// from (16,26) of size 8 by 8.
				handles[index++] = new Ellipse2D.Double(p.x - 4, p.y - 4, 8, 8);
			}
			return handles;
		}
		return new GeneralPath[0];
	}

	/**
	 * Call this method to set an offset into each data value in the x and y
	 * directions.
	 * 
	 * @param offset offset applied to the x and y coordinates of the
	 *        PointAndSpace of the Anno.
	 */
	public void setDiscreteOffset(double offset) {
		this.offset = offset;
		if (points == null)
			return;
		// Each vertex gets the same offset on both axes.
		for (int i = 0; i < points.size(); i++) {
			PointAndSpace p = points.get(i);
			p.xOffset = offset;
			p.yOffset = offset;
		}
	}

	/**
	 * Screen positions from before the latest move; null until move is first called.
	 */
	ArrayList<Point2D.Double> savedPoints = null;

	@Override
	public void undoMove() {

		// Restores only when the counts match, so index i pairs each saved position with its
		// vertex; clearing afterwards makes a second undo do nothing.
		if (savedPoints != null && savedPoints.size() == points.size()) {
			screenD.clear();
			for (int i = 0; i < savedPoints.size(); i++) {
				Point2D.Double s = savedPoints.get(i);
				screenD.add(s);
				container.update(points.get(i), dataDPIScaleFactor, s);
			}
			savedPoints.clear();
		}
	}

	@Override
	public void paint(Graphics2D g) {

		if (subpixelRendering) {
			subpixelPaint(g);
			return;
		}

		// A line needs at least two vertices and a container that reports itself valid.
		if (points == null || points.size() < 2 || !container.isValidContainer())
			return;

		PointAndSpace ps = points.get(0);

		Point2D.Double p = container.getScreenPoint(ps, dataDPIScaleFactor);
		if (p == null)
			return;
		Point pt = getPoint(p);
		// An Integer.MIN_VALUE on either axis from getPoint marks a vertex that cannot be placed;
		// the result is kept in the badData field and painting stops.
		badData = (pt.x == Integer.MIN_VALUE || pt.y == Integer.MIN_VALUE);
		if (badData)
			return;

		// p2 carries the previous vertex's integer position into the loop so each segment joins
		// the last one.
		Point p2 = getPoint(p);
		// Hints, composite and clip go on a copy so the caller's Graphics2D is untouched; the copy
		// is disposed on every exit after this line.
		Graphics2D gc = (Graphics2D) g.create();

		if (antialias)
			gc.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		else
			gc.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		if (antialiasText) {
			gc.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		}
		else {
			gc.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		}
		// transparency 0 draws opaque; a transparency of 0.25 draws with alpha 0.75.
		if (transparency != 0.0)
			gc.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) (1 - transparency)));
		// Clipping to the data box applies only when every vertex is in data space, as
		// isInDataSpace checks.
		if (clip && isInDataSpace()) {
			Rectangle c = container.getDataBoundingBox(); {
				gc.clip(c);
			}
		}

		gc.setColor(lineColor);
		gc.setStroke(stroke);
		region.reset();

		screenD.clear();
		// The first position is stored as a rounded copy, while later ones in the loop are stored
		// as returned by the container.
		screenD.add(new Point2D.Double(p2.getX(), p2.getY()));  // needed in case of handle move

		for (int i = 1; i < points.size(); i++) {

			Point p1 = p2;

			ps = points.get(i);

			p = container.getScreenPoint(ps, dataDPIScaleFactor);
			Point pp = getPoint(p);
			badData = (pp.x == Integer.MIN_VALUE || pp.y == Integer.MIN_VALUE);
			// A bad later vertex ends the paint, leaving the segments drawn so far and a partial
			// screenD and region.
			if (badData) {
				gc.dispose();
				return;
			}
			screenD.add(p);
			p2 = getPoint(p);
			gc.drawLine(p1.x, p1.y, p2.x, p2.y);

			Line2D.Double line = new Line2D.Double(p1.x, p1.y, p2.x, p2.y);
			// Each segment is joined to the previous one so region forms one connected outline.
			region.append(line, true);
		}

		Rectangle bounds = region.getBounds();
		// A purely vertical or horizontal line has zero width or height, so region is replaced by
		// a 2 pixel rectangle to give hit tests an area; bounds x=40 with width 0 becomes a
		// rectangle from x=39, 2 wide.
		if (bounds.width == 0) {
			region.reset();
			Rectangle r = new Rectangle(bounds.x-1, bounds.y, 2, bounds.height);
			region.append(r, false);
			bounds = r;
		}
		if (bounds.height == 0) {
			region.reset();
			Rectangle r = new Rectangle(bounds.x, bounds.y-1, bounds.width, 2);
			region.append(r, false);
			bounds = r;
		}
		boundsD = new Rectangle2D.Double(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());

		// Do we need to draw the text?
		drawText(gc, bounds);
		// Text bounds join the hit region only when a text anchor is set, so clicks on the label
		// also select the line.
		if (textBounds != null && textAnchor != 0) {
			region.append(textBounds, false);
		}
		gc.dispose();
	}

	/**
	 * Screen positions in vertex order, filled by the paint methods and the screen point setters
	 * and read by handles, image map regions and move.
	 */
	ArrayList<Point2D.Double> screenD = new ArrayList<Point2D.Double>();

	/**
	 * Same steps as paint, but keeps double coordinates, uses pure stroke control and draws the
	 * whole line as one GeneralPath, which also becomes region.
	 */
	public void subpixelPaint(Graphics2D g) {

		if (points == null || points.size() < 2 || !container.isValidContainer())
			return;

		PointAndSpace ps = points.get(0);

		Point2D.Double p = container.getScreenPoint(ps, dataDPIScaleFactor);
		if (p == null)
			return;
		Point pt = getPoint(p);
		badData = (pt.x == Integer.MIN_VALUE || pt.y == Integer.MIN_VALUE);
		if (badData)
			return;

		Point2D.Double p2 = p;
		Graphics2D gc = (Graphics2D) g.create();

		if (antialias)
			gc.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		else
			gc.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		if (antialiasText) {
			gc.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		}
		else {
			gc.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		}
		gc.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
		if (transparency != 0.0)
			gc.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) (1 - transparency)));
		if (clip && isInDataSpace()) {
			Rectangle c = container.getDataBoundingBox(); {
				gc.clip(c);
			}
		}

		gc.setColor(lineColor);
		gc.setStroke(stroke);
		region.reset();

		screenD.clear();
		// Unlike paint, the first position is the unrounded object returned by the container.
		screenD.add(p2);  // needed in case of handle move

		GeneralPath poly = new GeneralPath();
		poly.moveTo(p2.getX(), p2.getY());
		for (int i = 1; i < points.size(); i++) {
			ps = points.get(i);
			p2 = container.getScreenPoint(ps, dataDPIScaleFactor);
			Point pp = getPoint(p2);
			badData = (pp.x == Integer.MIN_VALUE || pp.y == Integer.MIN_VALUE);
			if (badData) {
				gc.dispose();
				return;
			}
			screenD.add(p2);
			poly.lineTo(p2.getX(), p2.getY());
		}
		gc.draw(poly);
		region.append(poly, false);

		Rectangle2D bbox = region.getBounds2D();
		boundsD = new Rectangle2D.Double(bbox.getX(), bbox.getY(), bbox.getWidth(), bbox.getHeight());
		// The same zero-width and zero-height widening as in paint, done in doubles.
		if (boundsD.getWidth() == 0) {
			region.reset();
			Rectangle2D.Double r = new Rectangle2D.Double(boundsD.getX()-1, boundsD.getY(), 2, boundsD.getHeight());
			region.append(r, false);
			boundsD = r;
		}
		if (boundsD.getHeight() == 0) {
			region.reset();
			Rectangle2D.Double r = new Rectangle2D.Double(boundsD.getX(), boundsD.getY()-1, boundsD.getWidth(), 2);
			region.append(r, false);
			boundsD = r;
		}

		// Do we need to draw the text?
		drawText(gc, boundsD);
		if (textBounds != null && textAnchor != 0) {
			region.append(textBounds, false);
		}
		gc.dispose();
	}

	/**
	 * True only when Constants.getSpace yields 2 for both axes of every vertex; an empty list
	 * gives true.
	 */
	public boolean isInDataSpace() {
		for (PointAndSpace p : points) {
			if (Constants.getSpace(p.xSpace) != 2 ||
				Constants.getSpace(p.ySpace) != 2)
				return false;
		}
		return true;
	}

	@Override
	public ArrayList<Point2D.Double> getAllScreenPoint2Ds() {

		return screenD;
	}

	public void setAllScreenPoint2Ds(ArrayList<Point2D.Double> sp) {

		// A list of a different length is ignored; otherwise each position is written back through
		// container.update and the given objects become screenD.
		if (points.size() != sp.size())
			return;

		screenD.clear();
		int len = points.size();
		for (int i = 0; i < len; i++) {
			PointAndSpace pp = points.get(i);
			Point2D.Double p = sp.get(i);
			container.update(pp, dataDPIScaleFactor, p);
			screenD.add(p);
		}
	}

	@Override
	public ArrayList<Point> getAllScreenPoints() {
		if (screenD == null)
			return null;
		// Each cached position is rounded through getPoint into a new list, so changes to it do
		// not reach screenD.
		ArrayList<Point> pts = new ArrayList<Point>();
		for (Point2D.Double p : screenD) {
			pts.add(getPoint(p));
		}
		return pts;
	}

	@Override
	public void setAllScreenPoints(ArrayList<Point> sp) {

		if (sp == null || points.size() != sp.size())
			return;

		screenD.clear();
		int len = points.size();
		for (int i = 0; i < len; i++) {
			PointAndSpace pp = points.get(i);
			// getPoint here turns each integer Point into a Point2D.Double before it is stored.
			Point2D.Double p = getPoint(sp.get(i));
			container.update(pp, dataDPIScaleFactor, p);
			screenD.add(p);
		}
	}

	@Override
	public void drawText(Graphics2D gc, int caret, boolean highlight, Color hc) {

		// Without lbm there is no text to draw.
		if (lbm == null) {
			return;
		}

		Color c = getTextColor();
		if (highlight) {
			gc.setColor(hc);
			gc.fill(textBounds);
			// Highlighted text uses the inverse colour so it stays readable over the fill;
			// (200,50,0) becomes (55,205,255).
			c = new Color(255 - c.getRed(), 255 - c.getGreen(), 255 - c.getBlue());
		}

		super.drawText(gc, highlight, c, caret);

		// The light gray border uses textBorder, and the previous stroke is restored so later
		// drawing is unchanged.
		Stroke save = gc.getStroke();
		gc.setColor(Color.LIGHT_GRAY);
		gc.setStroke(textBorder);
		gc.draw(textBounds);  // bounding rect of the text
		gc.setStroke(save);
	}

	@Override
	public int getCaretPosition(int x, int y) {
		// Returns -1 when the point lies outside the text bounds or no text bounds exist yet.
		if (textBounds == null || !textBounds.contains(x, y))
			return -1;
		return getCaret(new Point(x, y));
	}

	@Override
	public void paint(Graphics2D g2d, Color color, Color edgeColor, int x, int y, int w, int h) {

		// Starting at the extremes lets the first vertex set each minimum and maximum.
		int xmin = Integer.MAX_VALUE;
		int ymin = Integer.MAX_VALUE;
		int xmax = -Integer.MAX_VALUE;
		int ymax = -Integer.MAX_VALUE;

		int size = points.size();
		int[] xPoints = new int[size];
		int[] yPoints = new int[size];

		for (int i = 0; i < size; i++) {
			PointAndSpace ps = points.get(i);
			Point2D.Double p = container.getScreenPoint(ps, dataDPIScaleFactor);
			// Any vertex that cannot be placed aborts the whole copy before anything is drawn.
			if (p == null)
				return;
			Point pt = getPoint(p);
			badData = (pt.x == Integer.MIN_VALUE || pt.y == Integer.MIN_VALUE);
			if (badData)
				return;
			Point p2 = getPoint(p);
			xPoints[i] = p2.x;
			yPoints[i] = p2.y;

			xmin = Math.min(p2.x, xmin);
			ymin = Math.min(p2.y, ymin);
			xmax = Math.max(p2.x, xmax);
			ymax = Math.max(p2.y, ymax);
		}

		// get center of bounding rect
		int xc = (xmin+xmax)/2;
		int yc = (ymin+ymax)/2;

		// get scaling factors
		double sx = xmax > xmin ? ((double)w)/(xmax-xmin) : 1;
		double sy = ymax > ymin ? ((double)h)/(ymax-ymin) : 1;

		if (rotation == 0.0) {
			for (int i = 0; i < size; i++) {
				xPoints[i] = (int)((xPoints[i] - xc) * sx) + x;
				yPoints[i] = (int)((yPoints[i] - yc) * sy) + y;
			}
		}
		else {
			// Rotation is applied after scaling, about the box centre, and the result is then
			// moved to x,y.
			AffineTransform at = AffineTransform.getRotateInstance(-rotation);  // clockwise
			Point2D.Double pt = new Point2D.Double();
			Point2D.Double rotated = new Point2D.Double();
			for (int i = 0; i < size; i++) {
				pt.x = (xPoints[i] - xc) * sx;
				pt.y = (yPoints[i] - yc) * sy;
				at.transform(pt, rotated);
				xPoints[i] = (int)rotated.getX() + x;
				yPoints[i] = (int)rotated.getY() + y;
			}
		}

		Graphics2D gc = (Graphics2D) g2d.create();

		gc.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		gc.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
		gc.setColor(edgeColor);
		gc.setStroke(stroke);
		// Drawing is clipped to the w by h box centred on x,y.
		gc.setClip(x-w/2, y-h/2, w, h);
		for (int i = 1; i < size; i++) {
			gc.drawLine(xPoints[i-1], yPoints[i-1], xPoints[i], yPoints[i]);
		}
		gc.dispose();
	}  // paint

	/**
	 * Same fitting as the integer overload, but positions stay fractional and the line is drawn as
	 * one GeneralPath.
	 */
	public void paint(Graphics2D g2d, Color color, Color edgeColor, double x, double y, int w, int h) {

		double xmin = Integer.MAX_VALUE;
		double ymin = Integer.MAX_VALUE;
		double xmax = -Integer.MAX_VALUE;
		double ymax = -Integer.MAX_VALUE;

		int size = points.size();
		double[] xPoints = new double[size];
		double[] yPoints = new double[size];

		for (int i = 0; i < size; i++) {
			PointAndSpace ps = points.get(i);
			Point2D.Double p2 = container.getScreenPoint(ps, dataDPIScaleFactor);
			if (p2 == null)
				return;
			Point pt = getPoint(p2);
			badData = (pt.x == Integer.MIN_VALUE || pt.y == Integer.MIN_VALUE);
			if (badData)
				return;
			xPoints[i] = p2.getX();
			yPoints[i] = p2.getY();

			xmin = Math.min(p2.getX(), xmin);
			ymin = Math.min(p2.getY(), ymin);
			xmax = Math.max(p2.getX(), xmax);
			ymax = Math.max(p2.getY(), ymax);
		}

		// get center of bounding rect
		double xc = (xmin+xmax)/2;
		double yc = (ymin+ymax)/2;

		// get scaling factors
		double sx = xmax > xmin ? ((double)w)/(xmax-xmin) : 1;
		double sy = ymax > ymin ? ((double)h)/(ymax-ymin) : 1;

		if (rotation == 0.0) {
			for (int i = 0; i < size; i++) {
				xPoints[i] = (xPoints[i]-xc)*sx+x;
				yPoints[i] = (yPoints[i]-yc)*sy+y;
			}
		}
		else {
			AffineTransform at = AffineTransform.getRotateInstance(-rotation);  // clockwise
			Point2D.Double pt = new Point2D.Double();
			Point2D.Double rotated = new Point2D.Double();
			for (int i = 0; i < size; i++) {
				pt.x = (xPoints[i] - xc) * sx;
				pt.y = (yPoints[i] - yc) * sy;
				at.transform(pt, rotated);
				xPoints[i] = rotated.getX()+x;
				yPoints[i] = rotated.getY()+y;
			}
		}

		Graphics2D gc = (Graphics2D) g2d.create();

		gc.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		gc.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
		gc.setColor(edgeColor);
		gc.setStroke(stroke);
		// Halving with 2.0 keeps odd sizes centred: w=5 starts the clip at x-2.5, where the
		// integer overload uses x-2.
		gc.setClip(new Rectangle2D.Double(x-w/2.0, y-h/2.0, w, h));

		GeneralPath poly = new GeneralPath();
		poly.moveTo(xPoints[0], yPoints[0]);
		for (int i = 1; i < size; i++) {
			poly.lineTo(xPoints[i], yPoints[i]);
		}
		gc.draw(poly);

		gc.dispose();
	}  // paint

	@Override
	public Shape[] getImageMapRegions() {

		if (subpixelRendering) {
			return getSubpixelImageMapRegions();
		}

		if (screenD != null && screenD.size() >= 2) {
			Shape[] pathList = new Shape[screenD.size()-1];
			for (int i = 0; i < pathList.length; i++) {
				// Each pair of consecutive positions becomes a wide-line shape of the stroke
				// width, so n positions give n-1 regions; fewer than two give null.
				pathList[i] = LineAnno.makeWideLine(screenD.get(i), screenD.get(i+1), getLineStroke().getLineWidth());
			}
			return pathList;
		}
		return null;
	}

	/**
	 * Builds the same regions as the non-subpixel branch of getImageMapRegions.
	 */
	public Shape[] getSubpixelImageMapRegions() {

		if (screenD != null && screenD.size() >= 2) {
			Shape[] pathList = new Shape[screenD.size()-1];
			for (int i = 0; i < pathList.length; i++) {
				pathList[i] = LineAnno.makeWideLine(screenD.get(i), screenD.get(i+1), getLineStroke().getLineWidth());
			}
			return pathList;
		}
		return null;
	}
}
