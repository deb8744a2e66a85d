package com.ralnoro.graphics.anno;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextHitInfo;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.AttributedString;
import java.util.ArrayList;

/**
  * The LineAnno class represents a line annotation in the graphics annotation 
  * system. It is defined using a start and end position, and can display 
  * optional arrow heads at the ends of the line. A line annotation can also
  * draw a text label along the line or at one of its ends.
  * Line annotations require a graph container to work properly.
  */
public class LineAnno extends AbstractLineAnno
{
	/**
	  * Protected field used to define the start point.
	  */
	protected PointAndSpace 	p1 = new PointAndSpace(null, null, 
									1, 
									1, true, true);
	/**
	  * Protected field used to define the end point.
	  */
	protected PointAndSpace 	p2 = new PointAndSpace(null, null, 
									1, 
									1, true, true);

	/**
	  * Protected field used to determine the arrow direction.
	  */
	protected int	 		direction = 0;

	/**
	  * Protected field used to determine the arrow shape.
	  */
	protected int	 		shape = 0;

	/**
	  * Protected field used to determine the relative arrow scale.
	  * The default is 1.
	  */
	protected double	 	arrowScale = 1;

	/**
	  * Protected field used to determine if the line should be drawn with arrows.
	  * The default is false.
	  */
	protected boolean	 	arrow = false;

	/**
	  * Protected field used to store the device screen start point of the line.
	  */
	protected Point2D.Double	s1D;
	/**
	  * Protected field used to store the device screen end point of the line.
	  */
	protected Point2D.Double	s2D;

	/**
	 * Get whether the line is drawn with arrowheads or not. If this is set to
	 * true, then the line is drawn between the two points with arrowheads 
	 * pointed in the direction specified by arrowDirection.
	 * @return true if the line is drawn with arrowheads; false if not.
	 */
	public boolean isArrowHeads()
	{
		return arrow;
	}

	/**
	 * Set whether the line is drawn with arrowheads or not. If this is set to 
	 * true, then the line is drawn between the two points with arrowheads 
	 * pointed in the direction specified by arrowDirection.
	 * @param arrow Whether the line should be drawn with arrowheads.
	 */
	public void setArrowHeads(boolean arrow)
	{
		this.arrow = arrow;
	}

	/**
	 * Get the X value or raw coordinate value of the start point.
	 * @return The X value or coordinate of the starting point.
	 */
	public Object getX1()
	{
		return p1.x;
	}

	/**
	 * Set the X value or raw coordinate value of the start point.
	 * @param x1 The X value or coordinate of the starting point.
	 */
	public void setX1(Object x1)
	{
		p1.x = x1;
	}

	/**
	 * Get the Y value or raw coordinate value of the start point.
	 * @return The Y value or coordinate of the starting point.
	 */
	public Object getY1()
	{
		return p1.y;
	}

	/**
	 * Set the Y value or raw coordinate value of the start point.
	 * @param y The Y value or coordinate of the starting point.
	 */
	public void setY1(Object y)
	{
		p1.y = y;
	}

	/**
	 * Get the X coordinate space of the start point.
	 * @return The X coordinate space of the starting point.
	 */
	public int getX1Space()
	{
		return p1.xSpace;
	}

	/**
	 * Get the direction of a handle, derived from the direction of the text.
	 */

	public int getHandleDirection(int handle)
	{
		// Handle 9 comes back unchanged; other handles get a code from the label direction.
		if (handle==9)
			return handle;
		
		// Adjust the rotation to [0, 2pi]
		double rot = dir;
		while (rot<0)
		{
			rot += Math.PI*2;
		}
		while (rot>Math.PI*2)
		{
			rot -= Math.PI*2;
		}
		// Get one of the 8 positions
		int angle = (int)Math.round(rot*4/Math.PI);
		
		if (angle == 0 || angle == 8)
			return 2;
		else if (angle == 1)
			return 8;
		else if (angle == 2)
			return 3;
		else if (angle == 3)
			return 5;
		else if (angle == 4)
			return 1;
		else if (angle == 5)
			return 6;
		else if (angle == 6)
			return 4;
		else if (angle == 7)
			return 7;
		else 
			return 0;
	}

	/**
	 * Set the X coordinate space of the start point.
	 * @param xSpace The X coordinate space of the starting point.
	 */
	public void setX1Space(int xSpace)
	{
		p1.xSpace = xSpace;
	}

	/**
	 * Get the Y coordinate space of the start point.
	 * @return The Y coordinate space of the starting point.
	 */
	public int getY1Space()
	{
		return p1.ySpace;
	}

	/**
	 * Set the Y coordinate space of the start point.
	 * @param ySpace The Y coordinate space of the starting point.
	 */
	public void setY1Space(int ySpace)
	{
		p1.ySpace = ySpace;
	}


	/**
	 * Get the X value or raw coordinate value of the end point.
	 * @return The X value or coordinate of the ending point.
	 */
	public Object getX2()
	{
		return p2.x;
	}

	/**
	 * Set the X value or raw coordinate value of the end point.
	 * @param x The X value or coordinate value of the ending point.
	 */
	public void setX2(Object x)
	{
		p2.x = x;
	}

	/**
	 * Get the Y value or raw coordinate value of the end point.
	 * @return The Y value or coordinate value of the ending point.
	 */
	public Object getY2()
	{
		return p2.y;
	}

	/**
	 * Set the Y value or raw coordinate value of the end point.
	 * @param y The Y value or coordinate value of the ending point.
	 */
	public void setY2(Object y)
	{
		p2.y = y;
	}

	/**
	 * Get the X coordinate space of the end point.
	 * @return The X coordinate space of the ending point.
	 */
	public int getX2Space()
	{
		return p2.xSpace;
	}

	/**
	 * Set the X coordinate space of the end point.
	 * @param xSpace The X coordinate space of the ending point.
	 */
	public void setX2Space(int xSpace)
	{
		p2.xSpace = xSpace;
	}

	/**
	 * Get the Y coordinate space of the end point.
	 * @return The Y coordinate space of the ending point.
	 */
	public int getY2Space()
	{
		return p2.ySpace;
	}

	/**
	 * Set the Y coordinate space of the end point.
	 * @param ySpace The Y coordinate space of the ending point.
	 */
	public void setY2Space(int ySpace)
	{
		p2.ySpace = ySpace;
	}

	/**
	 * Get the arrow drawing direction. Valid values are:
	 * <ul>
	 * <li>0 - An arrow is drawn at the end of the line.
	 * <li>1 - An arrow is drawn at the start of the line.
	 * <li>2 - Arrows are drawn at both ends of the line.
	 * </ul>
	 * @return The arrow drawing direction.
	 */
	public int getArrowDirection()
	{
		return direction;
	}

	/**
	 * Set the arrow drawing direction. Valid values are:
	 * <ul>
	 * <li>0 - An arrow is drawn at the end of the line.
	 * <li>1 - An arrow is drawn at the start of the line.
	 * <li>2 - Arrows are drawn at both ends of the line.
	 * </ul>
	 * @param direction The direction to draw the arrow.
	 */
	public void setArrowDirection(int direction)
	{
		this.direction = direction;
	}

	/**
	 * Get the arrow shape. Valid values are:
	 * <ul>
	 * <li>0 - Open arrow.
	 * <li>1 - Closed arrow outline.
	 * <li>2 - Filled arrow.
	 * <li>3 - Filled arrow with a notched back edge.
	 * </ul>
	 * @return The arrow shape.
	 */
	public int getArrowShape()
	{
		return shape;
	}

	/**
	 * Set the arrow shape. Valid values are:
	 * <ul>
	 * <li>0 - Open arrow.
	 * <li>1 - Closed arrow outline.
	 * <li>2 - Filled arrow.
	 * <li>3 - Filled arrow with a notched back edge.
	 * </ul>
	 * @param shape The arrow shape.
	 */
	public void setArrowShape(int shape)
	{
		this.shape = shape;
	}

	/**
	  * Get the arrow scale factor. Setting this to 2 would result in an arrow 
	  * that is twice as large (relatively) as it would normally be.
	  * @return the arrow scale factor
	  */
	public double getArrowScale()
	{
		return arrowScale;
	}

	/**
	  * Set the arrow scale factor. Setting this to 2 would result in an arrow 
	  * that is twice as large (relatively) as it would normally be.
	  * @param s The arrow scale factor
	  */
	public void setArrowScale(double s)
	{
		arrowScale = s;
	}

	/**
	 * Paint the line. The base implementation draws the line using the
	 * customizable properties of the annotation. It will not paint if the start
	 * or end point cannot be resolved, or if the start point is missing.
	 * @param g The Graphics2D object used to draw.
	 */
	public void paint(Graphics2D g)
	{
		// Subpixel mode repeats this whole method with double coordinates; a change here usually
		// needs the same change there.
		if (subpixelRendering)
		{
			subpixelPaint(g);
			return;
		}
		
		// Only the start point is checked here; an unresolved end point shows up as a null screen
		// point below.
		if (p1.x==null || p1.y==null)
			return;

		if (!container.isValidContainer())
			return;

		s1D = container.getScreenPoint(p1, dataDPIScaleFactor);
		s2D = container.getScreenPoint(p2, dataDPIScaleFactor);
		if (s1D==null || s2D==null)
		{
			return;
		}

		Point s1 = getPoint(s1D);
		Point s2 = getPoint(s2D);

		// A coordinate of Integer.MIN_VALUE counts as unresolvable. badData stays set after the
		// return.
		badData = s1.x==Integer.MIN_VALUE || s1.y==Integer.MIN_VALUE || 
			s2.x==Integer.MIN_VALUE || s2.y==Integer.MIN_VALUE;
		
		if (badData) return;

		// Hints, composite, clip and stroke changes all go on this copy, which is disposed at the
		// end, so the caller's Graphics2D keeps its state. The early returns above happen before
		// the copy exists.
		Graphics2D gc = (Graphics2D)g.create();

		if (antialias)
			gc.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
				RenderingHints.VALUE_ANTIALIAS_ON );
		else
			gc.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
				RenderingHints.VALUE_ANTIALIAS_OFF);
		if (antialiasText)
			gc.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		else
			gc.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);

		// Alpha is 1 - transparency, so 0.25 gives 75% opacity. AlphaComposite rejects alpha
		// outside 0..1, so transparency must stay in that range.
		if (transparency!=0)
			gc.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 
				(float)(1-transparency)));

		if (clip)
		{
			// Clip to the data area only when all four coordinate spaces resolve to 2, the same
			// test isInDataSpace uses. Mixed spaces draw unclipped.
			boolean flag = (Constants.getSpace(p1.xSpace)== 
					2 && Constants.getSpace(p1.ySpace)== 
					2 && Constants.getSpace(p2.xSpace)==
					2 && Constants.getSpace(p2.ySpace)== 
					2);
			if (flag)
			{
				Rectangle c = container.getDataBoundingBox();
				gc.clip(c);
			}
		}

		gc.setColor(lineColor);
		// Arrow heads use a plain stroke of the same width, so dashing in stroke does not break up
		// the heads. stroke itself is set back before the line is drawn.
		gc.setStroke(new BasicStroke(stroke.getLineWidth()));

		// region collects the arrow heads, the text box and the line band on every paint; boundsD
		// is taken from it afterwards.
		region.reset();

		// Draw the arrow
		if (arrow)
		{
			if (direction==1 || 
				direction==2)
			{
				// getArrow points at its second argument, so direction 1 or 2 puts a head on the
				// start point.
				GeneralPath ar = getArrow(s2, s1);
				if (ar!=null)
				{
					// Shapes 2 and 3 are filled; 0 and 1 are outlined.
					if (shape==2 || 
						shape==3)
						gc.fill(ar);
					else
						gc.draw(ar);
					region.append(ar, false);
				}
			}
			if (direction==0 || 
				direction==2)
			{
				GeneralPath ar = getArrow(s1, s2);
				if (ar!=null)
				{
					if (shape==2 || 
						shape==3)
						gc.fill(ar);
					else
						gc.draw(ar);
					region.append(ar, false);
				}
			}
		}
		gc.setStroke(stroke);
		// Adjust the points for the arrow

		Point pp[] = getAdjustedPoints(s1, s2);
		boolean needToClip = false;

		// The label is laid out as one line (width limit Integer.MAX_VALUE). as and lbm stay in
		// fields because drawText and getCaretPosition reuse them.
		if (label != null && label.length() > 0)
		{
			as = new AttributedString(label);
			if (font != null)
				as.addAttribute(TextAttribute.FONT, font);
			if (textColor != null)
				as.addAttribute(TextAttribute.FOREGROUND, textColor);
			frc = gc.getFontRenderContext();
			lbm = new LineBreakMeasurer(as.getIterator(), frc);
			lbm.setPosition(0);
			TextLayout tl = lbm.nextLayout((float)Integer.MAX_VALUE);
			float height = tl.getAscent() + tl.getDescent();
			float width = tl.getVisibleAdvance();

			// Only the along-the-line anchors (0, 3 and 4) rotate the text; end anchors 1 and 2
			// keep it level.
			if (textAnchor == 0 ||
			    textAnchor == 3 ||
			    textAnchor == 4)
				dir = calculateDir(s1, s2);
			else
				dir = 0;

			// First bring dir into [0, 2pi]. Then angles in (pi/2, 3pi/2) are turned by pi, so
			// rotated text never reads upside down. Example: 3pi/4 becomes 7pi/4, and pi becomes
			// 2pi.
			while (dir > 2*Math.PI)
				dir -= 2*Math.PI;
			while (dir < 0)
				dir += 2*Math.PI;

			if (dir > Math.PI/2d && dir <= Math.PI)
				dir += Math.PI;
			else if (dir > Math.PI && dir < 3*Math.PI/2d)
				dir -= Math.PI;

			float xo, yo;
			// Anchors 1 and 2 leave textAngle at 0; drawRotatedText sets it for the others.
			textAngle = 0;

			// True when the line is steeper than 45 degrees, that is |dx| < |dy|. The equal-y test
			// keeps horizontal lines false and avoids an integer division by zero. Integer
			// division gives the same answer, since the quotient is 0 exactly when |dx| < |dy|.
			boolean hcenter = (s1.y == s2.y) ? false : (Math.abs((s1.x-s2.x)/(s1.y-s2.y)) < 1);
			switch (textAnchor)
			{
				// Anchor 1 puts the label beside the start point, on the side away from the line,
				// with a gap of a tenth of the text height. Steep lines get it above or below,
				// others left or right. Screen y grows downward, so s1.y > s2.y means the start is
				// the lower point and the text goes under it.
				case 1:
					if (hcenter)
						xo = s1.x - width/2f;
					else if (s1.x > s2.x)
						xo = s1.x + .1f*height;
					else
						xo = s1.x - width - .1f*height;
					if (s1.y > s2.y)
						if (hcenter)
							yo = s1.y + .1f*height; 
						else
							yo = s1.y - .5f*height; 
					else 
						if (hcenter)
							yo = s1.y - 1.1f*height; 
						else
							yo = s1.y - .5f*height; 
	
					tl.draw(gc, xo, yo + tl.getAscent());
					textBounds = new Rectangle((int)xo, (int)yo, 
						(int)tl.getVisibleAdvance(), 
						(int)(tl.getAscent() + tl.getDescent()));
					break;
				// Anchor 2 mirrors anchor 1 around the end point.
				case 2:
					if (hcenter)
						xo = s2.x - width/2f;
					else if (s1.x > s2.x)
						xo = s2.x - width - .1f*height;
					else
						xo = s2.x + .1f*height;
					if (s1.y > s2.y)
						if (hcenter)
							yo = s2.y - 1.1f*height; 
						else
							yo = s2.y - .5f*height; 
					else 
						if (hcenter)
							yo = s2.y + .1f*height; 
						else
							yo = s2.y - .5f*height; 
	
					tl.draw(gc, xo, yo + tl.getAscent());
					textBounds = new Rectangle((int)xo, (int)yo, 
						(int)tl.getVisibleAdvance(), 
						(int)(tl.getAscent() + tl.getDescent()));
					break;
				// Anchors 3 and 4 shift the label 0.6 of its height above or below the line,
				// measured in the rotated frame.
				case 3:
					drawRotatedText(gc, pp[0], pp[1], dir, tl, -.6*height);
					break;
				case 4:
					drawRotatedText(gc, pp[0], pp[1], dir, tl, .6*height);
					break;
				// Any other anchor value centers the label on the line, and needToClip cuts the
				// label's box out of the line.
				default:
					drawRotatedText(gc, pp[0], pp[1], dir, tl, 0);
					// Clip text to region outside of text bounds
					needToClip = true;
			}
			region.append(textBounds, false);
		}
		else
			textBounds = null;

		// This is to account for round off errors when the line is vertical or
		// horizontal
		Shape cp = gc.getClip();
		// A band one pixel to each side of the line. It is added to region so the hit area and
		// bounds of a horizontal or vertical line are not zero wide.
		Polygon poly = new Polygon(
			new int[]{pp[0].x-1, pp[0].x+1, pp[1].x+1,pp[1].x-1},
			new int[]{pp[0].y-1, pp[0].y+1, pp[1].y+1,pp[1].y-1}, 
				4);

		// Even-odd filling the outer clip plus textBounds makes the text box a hole, so the line
		// stops at the label's border. With no clip set, the bounds of the line band stand in for
		// the outer area.
		if (needToClip)
		{
			GeneralPath gp = new GeneralPath(GeneralPath.WIND_EVEN_ODD); 
			if (cp == null)
				gp.append(poly.getBounds(), false);
			else
				gp.append(cp, false);
			gp.append(textBounds, false);
			gc.setClip(gp);
		}

		region.append(poly, false);

		Rectangle2D bounds = region.getBounds2D();
		boundsD = new Rectangle2D.Double(bounds.getX(), bounds.getY(), 
				bounds.getWidth(), bounds.getHeight());

		// Draw the line
		gc.drawLine(pp[0].x, pp[0].y, pp[1].x, pp[1].y);
		gc.dispose();
	}

	public void subpixelPaint(Graphics2D g)
	{
		if (p1.x==null || p1.y==null)
			return;

		if (!container.isValidContainer())
			return;

		s1D = container.getScreenPoint(p1, dataDPIScaleFactor);
		s2D = container.getScreenPoint(p2, dataDPIScaleFactor);
		if (s1D==null || s2D==null)
		{
			return;
		}

		Point s1 = getPoint(s1D);
		Point s2 = getPoint(s2D);

		badData = s1.x==Integer.MIN_VALUE || s1.y==Integer.MIN_VALUE || 
			s2.x==Integer.MIN_VALUE || s2.y==Integer.MIN_VALUE;
		
		if (badData) return;

		Graphics2D gc = (Graphics2D)g.create();

		if (antialias)
			gc.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
				RenderingHints.VALUE_ANTIALIAS_ON );
		else
			gc.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
				RenderingHints.VALUE_ANTIALIAS_OFF);
		if (antialiasText)
			gc.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		else
			gc.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		// Pure stroke control stops Java2D from adjusting line geometry toward whole pixels, which
		// would undo the subpixel positions.
		gc.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, 
				RenderingHints.VALUE_STROKE_PURE);

		if (transparency!=0)
			gc.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 
				(float)(1-transparency)));

		if (clip)
		{
			boolean flag = (Constants.getSpace(p1.xSpace)== 
					2 && Constants.getSpace(p1.ySpace)== 
					2 && Constants.getSpace(p2.xSpace)==
					2 && Constants.getSpace(p2.ySpace)== 
					2);
			if (flag)
			{
				Rectangle c = container.getDataBoundingBox();
				gc.clip(c);
			}
		}

		gc.setColor(lineColor);
		gc.setStroke(new BasicStroke(stroke.getLineWidth()));

		region.reset();

		// Draw the arrow
		if (arrow)
		{
			if (direction==1 || 
				direction==2)
			{
				GeneralPath ar = getArrow(s2D, s1D);
				if (ar!=null)
				{
					if (shape==2 || 
						shape==3)
						gc.fill(ar);
					else
						gc.draw(ar);
					region.append(ar, false);
				}
			}
			if (direction==0 || 
				direction==2)
			{
				GeneralPath ar = getArrow(s1D, s2D);
				if (ar!=null)
				{
					if (shape==2 || 
						shape==3)
						gc.fill(ar);
					else
						gc.draw(ar);
					region.append(ar, false);
				}
			}
		}
		gc.setStroke(stroke);
		// Adjust the points for the arrow

		Point2D.Double pp[] = getAdjustedPoints(s1D, s2D);
		boolean needToClip = false;

		if (label != null && label.length() > 0)
		{
			as = new AttributedString(label);
			if (font != null)
				as.addAttribute(TextAttribute.FONT, font);
			if (textColor != null)
				as.addAttribute(TextAttribute.FOREGROUND, textColor);
			frc = gc.getFontRenderContext();
			lbm = new LineBreakMeasurer(as.getIterator(), frc);
			lbm.setPosition(0);
			TextLayout tl = lbm.nextLayout((float)Integer.MAX_VALUE);
			float height = tl.getAscent() + tl.getDescent();
			float width = tl.getVisibleAdvance();

			if (textAnchor == 0 ||
			    textAnchor == 3 ||
			    textAnchor == 4)
				dir = calculateDir(s1D, s2D);
			else
				dir = 0;

			while (dir > 2*Math.PI)
				dir -= 2*Math.PI;
			while (dir < 0)
				dir += 2*Math.PI;

			if (dir > Math.PI/2d && dir <= Math.PI)
				dir += Math.PI;
			else if (dir > Math.PI && dir < 3*Math.PI/2d)
				dir -= Math.PI;

			float xo, yo;
			textAngle = 0;

			boolean hcenter = (s1D.y == s2D.y) ? false : (Math.abs((s1D.x-s2D.x)/(s1D.y-s2D.y)) < 1);
			switch (textAnchor)
			{
				case 1:
					if (hcenter)
						xo = (float)(s1D.x - width/2d);
					else if (s1D.x > s2D.x)
						xo = (float)(s1D.x + .1f*height);
					else
						xo = (float)(s1D.x - width - .1f*height);
					if (s1D.y > s2D.y)
						if (hcenter)
							yo = (float)(s1D.y + .1f*height); 
						else
							yo = (float)(s1D.y - .5f*height); 
					else 
						if (hcenter)
							yo = (float)(s1D.y - 1.1f*height); 
						else
							yo = (float)(s1D.y - .5f*height); 
	
					tl.draw(gc, xo, yo + tl.getAscent());
					textBounds = new Rectangle((int)xo, (int)yo, 
						(int)tl.getVisibleAdvance(), 
						(int)(tl.getAscent() + tl.getDescent()));
					break;
				case 2:
					if (hcenter)
						xo = (float)(s2D.x - width/2d);
					else if (s1D.x > s2D.x)
						xo = (float)(s2D.x - width - .1f*height);
					else
						xo = (float)(s2D.x + .1f*height);
					if (s1D.y > s2D.y)
						if (hcenter)
							yo = (float)(s2D.y - 1.1f*height); 
						else
							yo = (float)(s2D.y - .5f*height); 
					else 
						if (hcenter)
							yo = (float)(s2D.y + .1f*height); 
						else
							yo = (float)(s2D.y - .5f*height); 
	
					tl.draw(gc, xo, yo + tl.getAscent());
					textBounds = new Rectangle((int)xo, (int)yo, 
						(int)tl.getVisibleAdvance(), 
						(int)(tl.getAscent() + tl.getDescent()));
					break;
				case 3:
					drawRotatedText(gc, pp[0], pp[1], dir, tl, -.6*height);
					break;
				case 4:
					drawRotatedText(gc, pp[0], pp[1], dir, tl, .6*height);
					break;
				default:
					drawRotatedText(gc, pp[0], pp[1], dir, tl, 0);
					// Clip text to region outside of text bounds
					needToClip = true;
			}
			region.append(textBounds, false);
		}
		else
			textBounds = null;

		// This is to account for round off errors when the line is vertical or
		// horizontal
		Shape cp = gc.getClip();
		
		GeneralPath poly = new GeneralPath();
		poly.moveTo(pp[0].x-1, pp[0].y-1);
		poly.lineTo(pp[0].x+1, pp[0].y+1);
		poly.lineTo(pp[1].x+1, pp[1].y+1);
		poly.lineTo(pp[1].x-1, pp[1].y-1);
		poly.closePath();
		
		if (needToClip)
		{
			GeneralPath gp = new GeneralPath(GeneralPath.WIND_EVEN_ODD); 
			if (cp == null)
				gp.append(poly.getBounds(), false);
			else
				gp.append(cp, false);
			gp.append(textBounds, false);
			gc.setClip(gp);
		}

		region.append(poly, false);

		Rectangle2D bounds = region.getBounds2D();
		boundsD = new Rectangle2D.Double(bounds.getX(), bounds.getY(), 
				bounds.getWidth(), bounds.getHeight());

		// Draw the line
		gc.draw(new Line2D.Double(pp[0].x, pp[0].y, pp[1].x, pp[1].y));
		gc.dispose();
	}
	
	private void drawRotatedText(Graphics2D gc, Point s1, Point s2, double rot,
					TextLayout tl, double transY)
	{
		drawRotatedText(gc, new Point2D.Double(s1.x, s1.y), new Point2D.Double(s2.x, s2.y), rot, tl, transY);
	}

	private void drawRotatedText(Graphics2D gc, Point2D.Double s1, Point2D.Double s2, double rot,
					TextLayout tl, double transY)
	{
		// The text is centered on the midpoint of the given, already trimmed, line and rotated
		// about its own center. transY then moves it across the rotated baseline.
		float height = tl.getAscent() + tl.getDescent();
		float width = tl.getVisibleAdvance();
		AffineTransform at = gc.getTransform();
		float xo = (float)((s1.x + s2.x) / 2 - width/2f);
		float yo = (float)((s1.y + s2.y) / 2 - height/2f);
		textAngle = rot;
		gc.rotate(rot, xo+width/2f, yo+height/2f);
		// dirAnchor is the rotation center truncated to whole pixels.
		dirAnchor = new Point((int)(xo+width/2f), (int)(yo+height/2f));
		if (transY != 0)
		{
			gc.translate(0, transY);
			tl.draw(gc, xo, yo + tl.getAscent());
		}
		else
			tl.draw(gc, xo, yo + tl.getAscent());

		// textBounds is the label box padded by 0.2 of the text height on every side, offset by
		// transY and rotated like the text. Example: width 50 and height 10 give a 54 × 14 box
		// from (xo - 2, yo - 2 + transY).
		Rectangle2D rr = new Rectangle2D.Double(xo-.2*height, yo-.2*height+transY, width+height*.4, height*1.4);
		textBounds = AffineTransform.getRotateInstance(textAngle, dirAnchor.x, dirAnchor.y).createTransformedShape(rr);
		gc.setTransform(at);
	}
	//
	//	Calculate the points of the line adjusted for the arrow placement
	//
	private Point [] getAdjustedPoints(Point p1, Point p2)
	{
		double dx, dy, rot, x1;
		float al, aw;

		// Only closed and notched arrows (shape 1, 2 or 3) shorten the line. An open arrow (shape
		// 0) is drawn over the line's end, so the points come back unchanged. A trimmed end sits
		// on the arrow's back edge or notch instead of poking through the tip.
		if (arrow && shape != 0)
		{
			float penWidth = 
				(stroke==null) ? 2 : stroke.getLineWidth();
			// Arrow size grows with pen width and arrowScale. These formulas must stay equal to
			// the ones in getArrow, or the line and the head stop meeting. Example: width 1 and
			// scale 1 give a base of 10 and a length of 15.
			float arrowBase = (float) ((double) 2*penWidth*arrowScale + 8);
			float arrowLength = 1.5f*arrowBase;

			float fx = (float) p1.getX();
			float fy = (float) p1.getY();
			float x = (float) p2.getX();
			float y = (float) p2.getY();
	
			// A line shorter than one pixel (x and y differences summed) has no usable direction
			// to trim along.
			if (Math.abs(fx - x) + Math.abs(fy - y) < 1)
				// Not enough length in the line to draw an arrow!
				return new Point[]{p1, p2};

			switch (shape)
			{
				// For the notched arrow, width 1 and scale 1 give aw = 2 + 10 = 12 and al = 12/4 +
				// 15 = 18.
				case 3:
					aw = 2*penWidth+arrowBase;
					al = aw/4+arrowLength;
					break;
				default:
					aw = arrowBase;
					al = arrowLength;
			}
			// Adding pi reverses the line direction, so (dx, dy) points from p2 back toward p1.
			// The end point moves inward by x + dx and the start point by fx - dx.
			rot = Math.PI + calculateDir(p1, p2);
			// Shapes 1 and 2 trim the full arrow length (15 in the example). The notched shape
			// trims .75 of it (.75 × 18 = 13.5), the notch depth getArrow uses.
			switch (shape)
			{
				case 1:
				case 2:
					x1 = al;
					break;
				default:
					x1 = .75f*al;
			}
			dx = x1*Math.cos(rot);
			dy = x1*Math.sin(rot);

			// Direction 2 trims both ends and 1 only the start. 0 and any other value trim only
			// the end, matching which heads paint draws.
			if (direction==2)
				return new Point[]{
					new Point((int)(fx - dx), (int)(fy - dy)), 
					new Point((int)(x + dx), (int)(y + dy))};
			else if (direction==1)
				return new Point[]{
					new Point((int)(fx - dx), (int)(fy - dy)), 
					p2};
			else
				return new Point[]{
					p1, 
					new Point((int)(x + dx), (int)(y + dy))};
		}
		return new Point[] {p1, p2};
	}

	private Point2D.Double [] getAdjustedPoints(Point2D.Double p1, Point2D.Double p2)
	{
		// Same calculation in doubles for subpixel rendering; keep both versions in step.
		double dx, dy, rot, x1;
		float al, aw;

		if (arrow && shape != 0)
		{
			float penWidth = 
				(stroke==null) ? 2 : stroke.getLineWidth();
			float arrowBase = (float) ((double) 2*penWidth*arrowScale + 8);
			float arrowLength = 1.5f*arrowBase;

			float fx = (float) p1.getX();
			float fy = (float) p1.getY();
			float x = (float) p2.getX();
			float y = (float) p2.getY();
	
			if (Math.abs(fx - x) + Math.abs(fy - y) < 1)
				// Not enough length in the line to draw an arrow!
				return new Point2D.Double[]{p1, p2};

			switch (shape)
			{
				case 3:
					aw = 2*penWidth+arrowBase;
					al = aw/4+arrowLength;
					break;
				default:
					aw = arrowBase;
					al = arrowLength;
			}
			rot = Math.PI + calculateDir(p1, p2);
			switch (shape)
			{
				case 1:
				case 2:
					x1 = al;
					break;
				default:
					x1 = .75f*al;
			}
			dx = x1*Math.cos(rot);
			dy = x1*Math.sin(rot);

			if (direction==2)
				return new Point2D.Double[]{
					new Point2D.Double(fx - dx, fy - dy), 
					new Point2D.Double(x + dx, y + dy)};
			else if (direction==1)
				return new Point2D.Double[]{
					new Point2D.Double(fx - dx, fy - dy), 
					p2};
			else
				return new Point2D.Double[]{
					p1, 
					new Point2D.Double(x + dx, y + dy)};
		}
		return new Point2D.Double[] {p1, p2};
	}

	//
	//	Build the arrow head pointing at p2
	//
	private GeneralPath getArrow(Point p1, Point p2)
	{
		return getArrow(new Point2D.Double(p1.x, p1.y), new Point2D.Double(p2.x, p2.y));
	}

	private GeneralPath getArrow(Point2D.Double p1, Point2D.Double p2)
	{
		float al, aw;
		double rot;
		float penWidth = (stroke == null) ? 2f : stroke.getLineWidth();
		float scale =(float)(2d*penWidth*arrowScale + 8);
		float baseSize = 1.5f*scale;

		float fx = (float) p1.getX();
		float fy = (float) p1.getY();
		float x = (float) p2.getX();
		float y = (float) p2.getY();

		// Returns null for a line under one pixel long; paint then skips that head.
		if (Math.abs(fx - x) + Math.abs(fy - y) < 1)
			return null;
			// Not enough length in the line to draw an arrow!

		switch (shape)
		{
			case 3:
				aw = 2*penWidth+scale;
				al = aw/4+baseSize;
				break;
			default:
				aw = scale;
				al = baseSize;
		}

		GeneralPath ar = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 3);

		rot = Math.PI + calculateDir(p1, p2);

		// The head is built with its tip at (x, y) and its body along +x. It is then rotated by pi
		// plus the line direction, so the body lies back along the line toward p1.
		switch (shape)
		{
			case 0:
				ar.moveTo(x+al, y-aw/2);
				ar.lineTo(x, y);
				ar.lineTo(x+al, y+aw/2);
				break;
			case 1:
			case 2:
				ar.moveTo(x+al, y-aw/2);
				ar.lineTo(x, y);
				ar.lineTo(x+al, y+aw/2);
				ar.closePath();
				break;
			// The notched back edge dips in to .75 × al, the same depth getAdjustedPoints trims
			// the line to.
			default:
				ar.moveTo(x, y);
				ar.lineTo(x+al, y-aw/2);
				ar.lineTo(x+.75f*al, y);
				ar.lineTo(x+al, y+aw/2);
				ar.closePath();
				break;
		}
		AffineTransform r = AffineTransform.getRotateInstance(rot, x, y);

		ar.transform(r);
		return ar;
	}

	static double calculateDir(Point from, Point to)
	{
		return calculateDir(new Point2D.Double(from.x, from.y), new Point2D.Double(to.x, to.y));
	}

	static double calculateDir(Point2D from, Point2D to)
	{
		// Returns the screen angle from "from" to "to" in radians, in (-pi/2, 3pi/2], with y
		// growing downward. Equal points give 0. Example: (0,0) to (-1,-1) gives pi + pi/4 =
		// 5pi/4.
		double dx = to.getX() - from.getX();
		double dy = to.getY() - from.getY();
		double ang = 0;
		if (dx == 0)
		{
			if (dy > 0)
				ang = Math.PI/2;
			else if (dy < 0)
				ang = -Math.PI/2;
		}
		else if (dy == 0)
		{
			if (dx > 0)
				ang = 0;
			else if (dx < 0)
				ang = Math.PI;
		}
		else if ((dx>0 && dy>0) || (dx>0 && dy<0))
			ang = Math.atan(dy/dx);
		else if (dx<0 && dy>0)
			ang = Math.PI - Math.atan(-dy/dx);
		else 
			ang = Math.PI + Math.atan(dy/dx);
		return ang;
	}


	/**
		Returns if the X of the start point is primary or secondary

		@return true if the X of the start point is primary or false if it is secondary
	*/
	public boolean isX1Primary()
	{
		return p1.xPrimary;
	}

	/**
		Sets whether the X of the start point is primary or secondary

		@param primary true if the X of the start point is primary or false if it is secondary
	*/
	public void setX1Primary(boolean primary)
	{
		p1.xPrimary = primary;
	}

	/**
		Returns if the Y of the start point is primary or secondary

		@return true if the Y of the start point is primary or false if it is secondary
	*/
	public boolean isY1Primary()
	{
		return p1.yPrimary;
	}

	/**
		Sets whether the Y of the start point is primary or secondary

		@param primary true if the Y of the start point is primary or false if it is secondary
	*/
	public void setY1Primary(boolean primary)
	{
		p1.yPrimary = primary;
	}

	/**
		Returns if the X of the end point is primary or secondary

		@return true if the X of the end point is primary or false if it is secondary
	*/
	public boolean isX2Primary()
	{
		return p2.xPrimary;	
	}

	/**
		Sets whether the X of the end point is primary or secondary

		@param primary true if the X of the end point is primary or false if it is secondary
	*/
	public void setX2Primary(boolean primary)
	{
		p2.xPrimary = primary;	
	}

	/**
		Returns if the Y of the end point is primary or secondary

		@return true if the Y of the end point is primary or false if it is secondary
	*/	
	public boolean isY2Primary()
	{
		return p2.yPrimary;
	}

	/**
		Sets whether the Y of the end point is primary or secondary

		@param primary true if the Y of the end point is primary or false if it is secondary
	*/	
	public void setY2Primary(boolean primary)
	{
		p2.yPrimary = primary;
	}

	/**
		Set the offsets of both points in the discrete X and Y positions.

		@param discreteOffset The offset from the "actual" point.
	*/
	public void setDiscreteOffset(double discreteOffset)
	{
		// Sets the shared offset and all four per-axis offsets; the per-axis setters below leave
		// offset alone.
		offset = discreteOffset;
		p1.xOffset = discreteOffset;
		p1.yOffset = discreteOffset;
		p2.xOffset = discreteOffset;
		p2.yOffset = discreteOffset;
	}

	public void setX1DiscreteOffset(double discreteOffset)
	{
		p1.xOffset = discreteOffset;
	}

	public void setY1DiscreteOffset(double discreteOffset)
	{
		p1.yOffset = discreteOffset;
	}

	public double getX1DiscreteOffset()
	{
		return p1.xOffset;
	}

	public double getY1DiscreteOffset()
	{
		return p1.yOffset;
	}

	public void setX2DiscreteOffset(double discreteOffset)
	{
		p2.xOffset = discreteOffset;
	}

	public void setY2DiscreteOffset(double discreteOffset)
	{
		p2.yOffset = discreteOffset;
	}

	public double getX2DiscreteOffset()
	{
		return p2.xOffset;
	}

	public double getY2DiscreteOffset()
	{
		return p2.yOffset;
	}

	public double getDirection()
	{
		return dir;
	}

	public Point getDirectionAnchor()
	{
		return dirAnchor;
	}


	public boolean isInDataSpace()
	{	
		if (!isP1InDataSpace()) return false;
		if (!isP2InDataSpace()) return false;
		return true;
	}

	public boolean isP1InDataSpace()
	{	
		if (Constants.getSpace(p1.xSpace)==2 && 
			Constants.getSpace(p1.ySpace)==2) 
			return true;
		return false;
	}

	public boolean isP2InDataSpace()
	{	
		if (Constants.getSpace(p2.xSpace)==2 && 
			Constants.getSpace(p2.ySpace)==2) 
			return true;
		return false;
	}

	/**
	 * Returns the line between the last computed screen start and end points.
	 * @return The Line2D object representing this line, or an empty line if 
	 * the screen points have not been computed.
	 */
	public Line2D getLine()
	{
		if (s1D == null || s2D == null)
			return new Line2D.Double();
		return new Line2D.Double(s1D.x, s1D.y, s2D.x, s2D.y);
	}
	
	//
	// Input processing methods to support resizing and rotating
	//

	/** Return the handles that will be drawn around the danno if it is selected.
	 */
	public Shape [] getHandles()
	{
		if (s1D == null || s2D == null)
			return new GeneralPath[0];

		Shape [] handles = new Shape[2];

		// 8 × 8 circles centered on each endpoint. The array index is the handle id move expects:
		// 0 for the start, 1 for the end.
		handles[0] = new Ellipse2D.Double(s1D.x-4, s1D.y-4, 8, 8);
		handles[1] = new Ellipse2D.Double(s2D.x-4, s2D.y-4, 8, 8);

		return handles; 
	}

	/**
	 * adjustX and adjustY carry the gap between where the mouse has dragged a point and where
	 * snapping put it, so later drag deltas build on the unsnapped position. resetAdjusters clears
	 * them when the button is released.
	 */
	double adjustX = 0, adjustY = 0;
	double saveAdjustX = 0, saveAdjustY = 0;
	Point2D.Double saveS1 = null, saveS2 = null;

	/**
	 Move the handle, specified by the int, the number of pixels given 
	 in the x and y.

	 @param handle The handle id to move typically returned by the mouse listener
	 @param x The number of x pixels to move the handle
	 @param y The number of y pixels to move the handle
	 @param snapToGrid When true, LineAnno is dragged at 15 degree increments
	 */
	public void move(int handle, int x, int y, boolean snapToGrid)
	{
		if (s1D==null || s2D==null) 
		{
			s1D = container.getScreenPoint(p1, dataDPIScaleFactor);
			s2D = container.getScreenPoint(p2, dataDPIScaleFactor);
		}
		// Saves the state undoMove restores; only one step is kept.
		saveAdjustX = adjustX;
		saveAdjustY = adjustY;
		saveS1 = (s1D==null) ? null : new Point2D.Double(s1D.getX(), s1D.getY());
		saveS2 = (s2D==null) ? null : new Point2D.Double(s2D.getX(), s2D.getY());
		switch (handle)
		{
			// Handle 0 drags the start about a fixed end, and handle 1 the end about a fixed
			// start. Handle 11 stretches both ends symmetrically about the midpoint, and any other
			// id moves the whole line.
			case 0: // Start point
				// Set the start point
				s1D.x += (x + adjustX);
				s1D.y += (y + adjustY);
				if (snapToGrid)
				{
					// Snapping keeps the length and rounds the angle about the fixed end to a
					// multiple of 15 degrees, so 37 degrees becomes 30.
					double dist = s1D.distance(s2D);
					double angle = Math.toDegrees(Math.atan2(s1D.y-s2D.y, s1D.getX()-s2D.getX()));
					double modangle = Math.round(angle/15)*15;
					double x1 = dist * Math.cos( Math.toRadians(modangle));
					double y1 = dist * Math.sin( Math.toRadians(modangle));
					Point2D.Double as = new Point2D.Double(s2D.getX() + x1, s2D.getY() + y1);
					adjustX = Math.round(s1D.getX() - as.getX());
					adjustY = Math.round(s1D.getY() - as.getY());
					s1D = as;
				}
				// The point is read back from the container after the update, so the cached screen
				// point matches what p1 now resolves to.
				container.update(p1, dataDPIScaleFactor, s1D);
				s1D = container.getScreenPoint(p1, dataDPIScaleFactor);
				break;
			case 1: // End point
				// Move the end point
				s2D.x += (x + adjustX);
				s2D.y += (y + adjustY);
				if (snapToGrid)
				{
					double dist = s2D.distance(s1D);
					double angle = Math.toDegrees(Math.atan2(s2D.getY()-s1D.getY(), s2D.getX()-s1D.getX()));
					double modangle = Math.round(angle/15)*15;
					double x1 = dist * Math.cos( Math.toRadians(modangle));
					double y1 = dist * Math.sin( Math.toRadians(modangle));
					Point2D.Double as = new Point2D.Double(s1D.getX() + x1, s1D.getY() + y1);
					adjustX = Math.round(s2D.getX() - as.getX());
					adjustY = Math.round(s2D.getY() - as.getY());
					s2D = as;
				}
				container.update(p2, dataDPIScaleFactor, s2D);
				s2D = container.getScreenPoint(p2, dataDPIScaleFactor);
				break;
			case 11:
				// Move the update points
				s1D.x -= (x - adjustX);
				s1D.y -= (y - adjustY);
				s2D.x += (x - adjustX);
				s2D.y += (y - adjustY);
				if (snapToGrid)
				{
					double dist = s2D.distance(s1D);
					double angle = Math.toDegrees(Math.atan2(s2D.getY()-s1D.getY(), s2D.getX()-s1D.getX()));
					double modangle = Math.round(angle/15)*15;
					double x1 = dist * Math.cos( Math.toRadians(modangle));
					double y1 = dist * Math.sin( Math.toRadians(modangle));
					// Half the snap correction goes to each end so the midpoint stays put.
					adjustX = Math.round((x1 - (s2D.getX()-s1D.getX()))/2);
					adjustY = Math.round((y1 - (s2D.getY()-s1D.getY()))/2);
					s1D.x -= adjustX;
					s1D.y -= adjustY;
					s2D.x += adjustX;
					s2D.y += adjustY;
				}
				container.update(p1, dataDPIScaleFactor, s1D);
				container.update(p2, dataDPIScaleFactor, s2D);
				break;
			default:
				// A whole-line move applies the raw delta and ignores snapping and the adjusters.
				s1D.x += x;
				s1D.y += y;
				container.update(p1, dataDPIScaleFactor, s1D);
				s1D = container.getScreenPoint(p1, dataDPIScaleFactor);
				s2D.x += x;
				s2D.y += y;
				container.update(p2, dataDPIScaleFactor, s2D);
				s2D = container.getScreenPoint(p2, dataDPIScaleFactor);
		}
	}

	public void undoMove()
	{
		// The saved copies are cleared after use, so a second call only reapplies the saved
		// adjusters.
		adjustX = saveAdjustX;
		adjustY = saveAdjustY;
		if (saveS1 != null)
		{
			s1D = saveS1;
			container.update(p1, dataDPIScaleFactor, s1D);
			s1D = container.getScreenPoint(p1, dataDPIScaleFactor);
		}
		if (saveS2 != null)
		{
			s2D = saveS2;
			container.update(p2, dataDPIScaleFactor, s2D);
			s2D = container.getScreenPoint(p2, dataDPIScaleFactor);
		}
		saveS1 = null;
		saveS2 = null;
	}
	
	/**
	 *  Reset adjusters when mouse button is released.
	 */
	public void resetAdjusters()
	{
		adjustX = 0;
		adjustY = 0;
	}

	/**
	  Scale the danno from its center, the number of pixels given in x and y in a 
	  northwest and southeast fashion

	  @param x The number of x pixels to expand
	  @param y The number of y pixels to expand
 	  @param snapToGrid When true, LineAnno is dragged at 15 degree increments
	  */

	public void scaleFromCenter(int x, int y, boolean snapToGrid)
	{
		// The midpoint stays fixed. When snapping, the end is put on a 15 degree ray from the
		// midpoint at its dragged distance, and the start is mirrored through the midpoint.
		double xo = (s1D.x + s2D.x)/2d;
		double yo = (s1D.y + s2D.y)/2d;
		
		if (snapToGrid)
		{
			Point2D.Double ns = new Point2D.Double(s2D.x + x + adjustX, s2D.y + y + adjustY);
			double dist = ns.distance(xo, yo);
			
			double angle = Math.toDegrees(Math.atan2(ns.y-yo, ns.x-xo));
			double modangle = Math.round(angle/15)*15;
			double x1 = dist * Math.cos( Math.toRadians(modangle));
			double y1 = dist * Math.sin( Math.toRadians(modangle));

			s2D = new Point2D.Double(xo + x1, yo + y1);
			adjustX = Math.round(ns.x - s2D.x);
			adjustY = Math.round(ns.y - s2D.y);
			s1D = new Point2D.Double(xo - x1, yo - y1);
		}
		else
		{
			s1D = new Point2D.Double(s1D.x - x, s1D.y - y);
			s2D = new Point2D.Double(s2D.x + x, s2D.y + y);
		}
		container.update(p1, dataDPIScaleFactor, s1D);
		container.update(p2, dataDPIScaleFactor, s2D);
	}

	/** 
	 * Returns the screen coordinate points related to this annotation.  
	 */
	public ArrayList<Point2D.Double>  getAllScreenPoint2Ds()
	{
		ArrayList<Point2D.Double> points = new ArrayList<Point2D.Double>();
		points.add(s1D);
		points.add(s2D);

		return points;
	}

	/** Sets the screen points related to this annotation.  This is used
	 *	for shape scaling and rotation.
	 *
	 *	@param points The list of point related to this annotation
	 */
	public void setAllScreenPoints(ArrayList<Point> points)
	{
		// Lists of any size other than two are ignored.
		if (points.size() != 2)
			return;

		s1D = getPoint(points.get(0));
		s2D = getPoint(points.get(1));

		container.update(p1, dataDPIScaleFactor, s1D);
		container.update(p2, dataDPIScaleFactor, s2D);
	}
	
	/** 
	 * Returns the screen coordinate points related to this annotation.  
	 */
	public ArrayList<Point>  getAllScreenPoints()
	{
		ArrayList<Point> points = new ArrayList<Point>();
		points.add(getPoint(s1D));
		points.add(getPoint(s2D));

		return points;
	}

	/** Sets the screen points related to this annotation.  This is used
	 *	for shape scaling and rotation.
	 *
	 *	@param points The list of point related to this annotation
	 */
	public void setAllScreenPoint2Ds(ArrayList<Point2D.Double> points)
	{
		if (points.size() != 2)
			return;

		// Stores the given point objects themselves, so later moves also change the caller's
		// points.
		s1D = points.get(0);
		s2D = points.get(1);

		container.update(p1, dataDPIScaleFactor, s1D);
		container.update(p2, dataDPIScaleFactor, s2D);
	}

	/**
	 * Returns the points in a list that related to this annotation.
	 * This is used for rotation.
	 */
	public ArrayList<PointAndSpace>  getAllPointAndSpacePoints()
	{
		// Returns the live p1 and p2 objects; changing them changes this annotation.
		ArrayList<PointAndSpace> points = new ArrayList<PointAndSpace>();
		points.add(p1);
		points.add(p2);

		return points;
	}

	/**
	 * Sets the points in a list that related to this annotation.
	 * This is used for rotation.
	 *
	 * @param points The list of points related to this annotation
	 */
	public void setAllPointAndSpacePoints(ArrayList<PointAndSpace> points)
	{
		if (points.size() != 2)
			return;

		p1 = points.get(0);
		p2 = points.get(1);
	}

	/**
	 * Set by paint from the line for anchors 0, 3 and 4 (0 otherwise); read by getHandleDirection,
	 * drawText and getCaretPosition.
	 */
	private double dir;
	private Point dirAnchor;
	private FontRenderContext frc = null;

	/**
	 * Utility to draw the caret for the text editor.
	 * @param gc The Graphics2D object used to draw the text
	 * @param caret The position of the caret
	 * @param highlight Whether the text is in highlight mode or not
	 * @param hc The color to use if in highlight mode
	 */
	public void drawText(Graphics2D gc, int caret, boolean highlight, Color hc)
	{
		// Uses the layout, textBounds and dir left by the last paint; nothing happens before a
		// label has been painted.
		if (lbm == null)
			return;
		Color c = getTextColor();
			
		if (highlight)
		{
			gc.setColor(hc);
			gc.fill(textBounds);
			// Highlighted text is drawn in the inverse color, so (255, 0, 0) becomes (0, 255,
			// 255).
			c = new Color(255-c.getRed(), 255-c.getGreen(), 255-c.getBlue());
		}
		if (c != null)
		{
			as.addAttribute(TextAttribute.FOREGROUND, c);
			lbm = new LineBreakMeasurer(as.getIterator(), gc.getFontRenderContext());
		}

		lbm.setPosition(0);
		TextLayout tl = lbm.nextLayout((float)Integer.MAX_VALUE);
		float height = tl.getAscent() + tl.getDescent();
		float width = tl.getVisibleAdvance();
		Point s1 = getPoint(s1D);
		Point s2 = getPoint(s2D);

		Point pp[] = getAdjustedPoints(s1, s2);

		float xo = (pp[0].x + pp[1].x) / 2 - width/2f;
		float yo = (pp[0].y + pp[1].y) / 2 - height/2f;
		AffineTransform at = gc.getTransform();

		boolean hcenter = (s1.y == s2.y) ? false : (Math.abs((s1.x-s2.x)/(s1.y-s2.y)) < 1);
		switch (textAnchor)
		{
			case 1:
				if (hcenter)
					xo = s1.x - width/2f;
				else if (s1.x > s2.x)
					xo = s1.x + .1f*height;
				else
					xo = s1.x - width - .1f*height;
				if (s1.y > s2.y)
					if (hcenter)
						yo = s1.y + .1f*height; 
					else
						yo = s1.y - .5f*height; 
				else 
					if (hcenter)
						yo = s1.y - 1.1f*height; 
					else
						yo = s1.y - .5f*height; 
				break;
			case 2:
				if (hcenter)
					xo = s2.x - width/2f;
				else if (s1.x > s2.x)
					xo = s2.x - width - .1f*height;
				else
					xo = s2.x + .1f*height;
				if (s1.y > s2.y)
					if (hcenter)
						yo = s2.y - 1.1f*height; 
					else
						yo = s2.y - .5f*height; 
				else 
					if (hcenter)
						yo = s2.y + .1f*height; 
					else
						yo = s2.y - .5f*height; 
				break;
			// Same rotate-then-offset order as drawRotatedText, so the caret and text line up with
			// the painted label.
			case 3:
				if (dir != 0)
		 			gc.rotate(dir, xo+width/2f, yo+height/2f);
				gc.translate(0, -.6*height);
				break;
			case 4:
				if (dir != 0)
		 			gc.rotate(dir, xo+width/2f, yo+height/2f);
				gc.translate(0, .6*height);
				break;
			default:
				if (dir != 0)
		 			gc.rotate(dir, xo+width/2f, yo+height/2f);
		}
		// The text is redrawn only when highlighted; otherwise only the caret and the light gray
		// border go over the painted label.
		if (highlight)
			tl.draw(gc, xo, yo + tl.getAscent());
		if (caret != -1)
			drawCaret(gc, caret, xo, yo + tl.getAscent(), tl);
		gc.setTransform(at);
		Stroke save = gc.getStroke();
		gc.setColor(Color.LIGHT_GRAY);
		gc.setStroke(textBorder);
		gc.draw(textBounds);
		gc.setStroke(save);
	}

	/**
	 * Identifies the character at the given X and Y position.
	 * @param x The X position of the mouse
	 * @param y The Y position of the mouse
	 * @return the position of the caret in the text
	 */
	public int getCaretPosition(int x, int y)
	{
		// Points outside the painted label box return -1.
		if (textBounds == null || !textBounds.contains(x, y))
			return -1;
		if (lbm == null || label == null)
			return -1;
		lbm.setPosition(0);
		TextLayout tl = lbm.nextLayout((float)Integer.MAX_VALUE);
		float height = tl.getAscent() + tl.getDescent();
		float width = tl.getVisibleAdvance();

		Point s1 = getPoint(s1D);
		Point s2 = getPoint(s2D);
		Point pp[] = getAdjustedPoints(s1, s2);

		float xo = (pp[0].x + pp[1].x) / 2 - width/2f;
		float yo = (pp[0].y + pp[1].y) / 2 - height/2f;
		Point2D p = new Point2D.Double(x, y);
		boolean hcenter = (s1.y == s2.y) ? false : (Math.abs((s1.x-s2.x)/(s1.y-s2.y)) < 1);
		
		switch (textAnchor)
		{
			case 1:
				if (hcenter)
					xo = s1.x - width/2f;
				else if (s1.x > s2.x)
					xo = s1.x + .1f*height;
				else
					xo = s1.x - width - .1f*height;
				if (s1.y > s2.y)
					if (hcenter)
						yo = s1.y + .1f*height; 
					else
						yo = s1.y - .5f*height; 
				else 
					if (hcenter)
						yo = s1.y - 1.1f*height; 
					else
						yo = s1.y - .5f*height; 
				break;
			case 2:
				if (hcenter)
					xo = s2.x - width/2f;
				else if (s1.x > s2.x)
					xo = s2.x - width - .1f*height;
				else
					xo = s2.x + .1f*height;
				if (s1.y > s2.y)
					if (hcenter)
						yo = s2.y - 1.1f*height; 
					else
						yo = s2.y - .5f*height; 
				else 
					if (hcenter)
						yo = s2.y + .1f*height; 
					else
						yo = s2.y - .5f*height; 
				break;
			// Maps the mouse point back by the opposite offset and the negative angle, so
			// hitTestChar gets coordinates near the unrotated layout.
			case 3:
				if (dir != 0)
		 			p = AffineTransform.getRotateInstance(-dir, xo+width/2f, yo+height/2f).transform(p, p);
				AffineTransform.getTranslateInstance(0, .6*height).transform(p, p);
				break;
			case 4:
				if (dir != 0)
		 			p = AffineTransform.getRotateInstance(-dir, xo+width/2f, yo+height/2f).transform(p, p);
				AffineTransform.getTranslateInstance(0, -.6*height).transform(p, p);
				break;
			default:
				if (dir != 0)
            		p = AffineTransform.getRotateInstance(-dir, xo+width/2f, yo+height/2f).transform(p, p);
				break;
		}
		int size = label.length();
		// nextLayout gives null when no text is left, and then the caret goes to the end.
		if (tl == null)
			return size;
		
		TextHitInfo thi = tl.hitTestChar((float)p.getX() - xo, (float)p.getY() - yo);

		int caret = 0;
		if (thi != null)
			caret = thi.getInsertionIndex();

		// The caret never passes the label's length.
		if (caret > size) caret = size;
		return caret;
	}

	public Shape [] getImageMapRegions()
	{
		if(subpixelRendering)
		{
			// makeWideLine returns null for a zero-length line, so the array can hold a null
			// region.
			return new Shape[] { makeWideLine(s1D, s2D, getLineStroke().getLineWidth() ) };
		}
		else
		{
			return new Shape[] { makeWideLine(getPoint(s1D), getPoint(s2D), getLineStroke().getLineWidth() ) };
		}
	}

	public static GeneralPath makeWideLine ( Point s1D, Point s2D, double lw )
	{
		// Builds a rectangle lw wide centered on the line, using the unit perpendicular (-dy,
		// dx)/dist. Example: (0,0) to (10,0) with lw 4 gives corners (0,2), (10,2), (10,-2) and
		// (0,-2). The last lineTo closes back to the first corner.
		double dx = s2D.x-s1D.x;
		double dy = s2D.y-s1D.y;
		double dist = Math.sqrt( dx*dx + dy*dy );
		if ( dist == 0 ) { return null; }
		double hlw = lw/2.0;
		double udx = -dy/dist; // unit perpendicular to line
		double udy =  dx/dist;
		GeneralPath poly = new GeneralPath();
		poly.moveTo((float)(s1D.x + hlw*udx), (float)(s1D.y + hlw*udy));
		poly.lineTo((float)(s2D.x + hlw*udx), (float)(s2D.y + hlw*udy));
		poly.lineTo((float)(s2D.x - hlw*udx), (float)(s2D.y - hlw*udy));
		poly.lineTo((float)(s1D.x - hlw*udx), (float)(s1D.y - hlw*udy));
		poly.lineTo((float)(s1D.x + hlw*udx), (float)(s1D.y + hlw*udy));
		return poly;
	}

	public static GeneralPath makeWideLine ( Point2D s1D, Point2D s2D, double lw )
	{
		double dx = s2D.getX()-s1D.getX();
		double dy = s2D.getY()-s1D.getY();
		double dist = Math.sqrt( dx*dx + dy*dy );
		if ( dist == 0 ) { return null; }
		double hlw = lw/2.0;
		double udx = -dy/dist; // unit perpendicular to line
		double udy =  dx/dist;
		GeneralPath poly = new GeneralPath();
		poly.moveTo((float)(s1D.getX() + hlw*udx), (float)(s1D.getY() + hlw*udy));
		poly.lineTo((float)(s2D.getX() + hlw*udx), (float)(s2D.getY() + hlw*udy));
		poly.lineTo((float)(s2D.getX() - hlw*udx), (float)(s2D.getY() - hlw*udy));
		poly.lineTo((float)(s1D.getX() - hlw*udx), (float)(s1D.getY() - hlw*udy));
		poly.lineTo((float)(s1D.getX() + hlw*udx), (float)(s1D.getY() + hlw*udy));
		return poly;
	}

}
