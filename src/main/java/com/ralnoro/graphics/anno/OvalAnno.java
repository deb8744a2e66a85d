/*
 * Paints an oval annotation inside the bounds that computeBounds prepares, using whole-pixel
 * bounds by default or the fractional boundsD when subpixelRendering is set. Both paths follow the
 * same order: return early when the anchor is unset or the container is invalid, set up a copy of
 * the graphics, rotate about anchorScreen, apply transparency and optional data-space clipping,
 * fill and stroke the oval, then rebuild the hit-test region from the oval and the text bounds.
 * The region is built unrotated and then rotated by the same angle as the drawing, so hit testing
 * lines up with the drawn pixels.
 */
package com.ralnoro.graphics.anno;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;

/**
 * This class implements an oval annotation.
 * 
 */

public class OvalAnno extends AreaAnno {

    @Override
    public void paint(Graphics2D g) {
	// The subpixel path repeats every step with doubles, so the integer code below runs only when
	// subpixel rendering is off.
	if (subpixelRendering) {
	    subpixelPaint(g);
	    return;
	}
	
	if (anchorPoint.x == null || anchorPoint.y == null || !container.isValidContainer())
	    return;
	
	// boundsD is read later in this method, so painting stops here when computeBounds yields null,
	// leaving region as it was after the previous paint.
	if (computeBounds() == null)
	    return;
	
	// All hints, rotation, composite and clip changes go to this copy, which is disposed at the
	// end, so the caller's Graphics2D keeps its state.
	Graphics2D gc = (Graphics2D) g.create();
	
	if (antialias)
	    gc.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	else
	    gc.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	
	if (antialiasText)
	    gc.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	else
	    gc.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);

	// From here on everything, including the text, is drawn in a frame rotated by the negative
	// angle about the anchor's screen point.
	if (rotationAngle != 0.0)
	    gc.rotate(-rotationAngle, anchorScreen.x, anchorScreen.y);

	// Alpha is one minus transparency: a transparency of 0.25 draws at alpha 0.75 over what is
	// already painted, while 0 keeps the default composite.
	if (transparency != 0.0)
	    gc.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) (1.0 - transparency)));
	
	if (clip) {
	    // Clipping happens only when both anchor coordinates are in space 2, the space the code
	    // marks as data space; an anchor with any other space is never clipped.
	    boolean flag = (Constants.getSpace(anchorPoint.xSpace) == 2 && Constants.getSpace(anchorPoint.ySpace) == 2);
	    if (flag) { // in data space
		Rectangle c = container.getDataBoundingBox();
		// gc is already rotated by the negative angle, so the data box is first rotated by the
		// positive angle; the two rotations cancel and the clip lands on the unrotated data area.
		if (rotationAngle != 0.0) {
		    AffineTransform at = AffineTransform.getRotateInstance(rotationAngle, anchorScreen.x, anchorScreen.y);
		    gc.clip(at.createTransformedShape(c));
		} else
		    gc.clip(c);
	    }
	}
	
	// getBounds widens the fractional bounds outward to whole pixels, so the integer oval can be
	// slightly larger than boundsD.
	Rectangle bounds = boundsD.getBounds();
	
	if (background) {
	    gc.setColor(backgroundColor);
	    gc.setStroke(borderStroke);
	    gc.fillOval(bounds.x, bounds.y, bounds.width, bounds.height);
	}
	
	if (border) {
	    gc.setColor(borderColor);
	    gc.setStroke(borderStroke);
	    gc.drawOval(bounds.x, bounds.y, bounds.width, bounds.height);
	}

	Ellipse2D.Double oval = new Ellipse2D.Double(bounds.x, bounds.y, bounds.width, bounds.height);
	// region is cleared and rebuilt on every paint so hit testing follows the latest geometry
	// rather than accumulating old shapes.
	region.reset();
	region.append(oval, false);
	
	drawText(gc, bounds);
	
        if (textBounds != null && textAnchor != 0) // Reference line traditional (textAnchor==0) won't be checked in appending
	    region.append(textBounds, false);
        
	// The region and text bounds were built in unrotated coordinates, so they get the same
	// negative rotation as the drawing to match what appears on screen.
	if (rotationAngle != 0) {
	    AffineTransform at = AffineTransform.getRotateInstance(-rotationAngle, anchorScreen.x, anchorScreen.y);
	    region.transform(at);
	    textBounds = at.createTransformedShape(textBounds);
	}
	
	gc.dispose();
    }
    
    /**
     * Paints the oval with subpixel precision.
     */
    public void subpixelPaint(Graphics2D g) {
	if (anchorPoint.x == null || anchorPoint.y == null || !container.isValidContainer())
	    return;
	    
	if (computeBounds() == null)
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
	
	// Pure stroke control stops the renderer from snapping strokes to pixel positions, which would
	// undo the fractional placement of the oval.
	gc.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);

	if (rotationAngle != 0.0) {
	    gc.rotate(-rotationAngle, anchorScreen.getX(), anchorScreen.getY());
	}

	if (transparency != 0.0)
	    gc.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) (1.0 - transparency)));

	if (clip) {
	    boolean flag = (Constants.getSpace(anchorPoint.xSpace) == 2 && Constants.getSpace(anchorPoint.ySpace) == 2);
	    if (flag) { // in data space
		Rectangle c = container.getDataBoundingBox();
		if (rotationAngle != 0) {
		    AffineTransform at = AffineTransform.getRotateInstance(rotationAngle, anchorScreen.getX(), anchorScreen.getY());
		    gc.clip(at.createTransformedShape(c));
		} else
		    gc.clip(c);
	    }
	}

	// The ellipse is built straight from boundsD, keeping fractional position and size instead of
	// the rounded rectangle used by paint.
	Ellipse2D.Double oval = new Ellipse2D.Double(boundsD.x, boundsD.y, boundsD.width, boundsD.height);
	
	if (background) {
	    gc.setColor(backgroundColor);
	    gc.setStroke(borderStroke);
	    gc.fill(oval);
	}
	
	if (border) {
	    gc.setColor(borderColor);
	    gc.setStroke(borderStroke); 
	    gc.draw(oval);
	}
	
	region.reset();
        region.append(oval, false);
	
	drawText(gc, boundsD);
	
        if (textBounds != null && textAnchor != 0) // Reference line traditional (textAnchor==0) won't be checked in appending
	    region.append(textBounds, false);
        
	if (rotationAngle != 0) {
            AffineTransform at = AffineTransform.getRotateInstance(-rotationAngle, anchorScreen.getX(), anchorScreen.getY());
	    region.transform(at);
	    textBounds = at.createTransformedShape(textBounds);
	}

	gc.dispose();
    } 
}
