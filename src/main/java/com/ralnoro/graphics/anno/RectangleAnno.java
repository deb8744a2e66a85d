package com.ralnoro.graphics.anno;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.RoundRectangle2D;

/**
 * Rectangle annotation, optionally with rounded corners. It paints with integer pixel bounds, or
 * with double precision when subpixelRendering is set.
 */
public class RectangleAnno extends AreaAnno {

   /**
    * Fraction of the shorter side, not pixels. For example, 0.2 on a 100x40 box gives an arc width
    * and height of 8.
    */
   private double cornerRadius = 0.0;

   public RectangleAnno() {
   }

   public double getCornerRadius() {
      return cornerRadius;
   }

   public void setCornerRadius(double cornerRadius) {
      this.cornerRadius = cornerRadius;
   }

   public void paint(Graphics2D g) {
      
      // subpixel rendering is handled separately
   	if (subpixelRendering) {
   		// subpixelPaint repeats the anchor, container and bounds checks itself, so it must return
   		// here before the integer path runs.
   		subpixelPaint(g);
   		return;
   	}
		   	
      if (anchorPoint.x == null || anchorPoint.y == null)
         return;

      if (!container.isValidContainer())
         return;

      // check to see if we should display
      if (computeBounds() == null)
         return;

      // Paints on a copy so that hints, rotation, composite and clip never reach the caller's
      // context. The copy is disposed at the end.
      Graphics2D gc = (Graphics2D) g.create();

      // set rendering hints
      if (antialias)
         gc.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      else
         gc.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
      if (antialiasText)
         gc.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
      else
         gc.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);

      // The angle is negated, so a positive rotationAngle turns the shape counterclockwise on the
      // y-down screen.
      if (rotationAngle != 0.0)
         gc.rotate(-rotationAngle, anchorScreen.x, anchorScreen.y); // rotation about the anchor

      // set the transparency
      if (transparency != 0.0)
         gc.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) (1.0 - transparency)));

      // clip to the plot area if the anchor is in data space
      if (clip) {
         // only clip if anchored to data space
         boolean flag = Constants.getSpace(anchorPoint.xSpace) == 2 &&
                         Constants.getSpace(anchorPoint.ySpace) == 2;
         if (flag) {
            // get the clipping region - which is the bounding rectangle
            Rectangle c = container.getDataBoundingBox();

            if (rotationAngle != 0.0) {
               // transform the clip bounds with the current rotation
               AffineTransform at = AffineTransform.getRotateInstance(rotationAngle, anchorScreen.x, anchorScreen.y);
               // The clip is set in rotated user space. Rotating by +angle cancels the context's
               // -angle, so the unrotated data box is what gets clipped.
               gc.clip(at.createTransformedShape(c));
            } else
               gc.clip(c);
         }
      }

      int arc = 0;
      // This is the smallest integer rectangle that encloses boundsD.
      Rectangle bounds = boundsD.getBounds();
      // The int cast truncates. 0.004 on a 100-pixel side gives 0.4, which becomes 0, so a plain
      // rectangle is drawn.
      if (cornerRadius != 0.0)
         arc = (int) (cornerRadius * Math.min(bounds.width, bounds.height));

      if (background) {
         gc.setColor(backgroundColor);
         if (arc != 0)
            gc.fillRoundRect(bounds.x, bounds.y, bounds.width, bounds.height, arc, arc);
         else
            gc.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
      }
      if (border) {
         gc.setColor(borderColor);
         gc.setStroke(borderStroke);
         if (arc != 0)
            gc.drawRoundRect(bounds.x, bounds.y, bounds.width, bounds.height, arc, arc);
         else
            gc.drawRect(bounds.x, bounds.y, bounds.width, bounds.height);
      }

      // define the annotation region
      region.reset();
      // The region is built in rotated user space and mapped to screen space below.
      region.append(bounds, false);

      // draw the text
      // in the same area
      drawText(gc, bounds);
      // add the text area in with the region for processing the clicks
      if (textBounds != null && textAnchor != 0)
         region.append(textBounds, false);

      // if the image is rotated
      // transform all shapes from rotated to standard orientation
      // and save the transformed shapes
      if (rotationAngle != 0.0) {
         // Maps the hit region and text bounds from rotated user space back to screen coordinates,
         // so clicks match what is drawn.
         AffineTransform at = AffineTransform.getRotateInstance(-rotationAngle, anchorScreen.x, anchorScreen.y);
         region.transform(at);
         textBounds = at.createTransformedShape(textBounds);
      }
      gc.dispose();
      
   }

   
   /**
    * Draw the rectangle with subpixel precision.
    * @param g the graphics context to draw into
    */
   public void subpixelPaint(Graphics2D g) {
   	// paint only if the anchor point is set and
   	// the container is valid
   	if (anchorPoint.x == null || anchorPoint.y == null)
         return;
      if (!container.isValidContainer())
         return;
      if (computeBounds() == null)
         return;
      
      Graphics2D gc = (Graphics2D) g.create();

      // set rendering hints
      if (antialias)
         gc.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      else
         gc.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
      if (antialiasText)
         gc.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
      else
         gc.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
      // Pure stroke control keeps strokes at fractional coordinates instead of snapping them to
      // pixels.
      gc.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
      
      // rotate current cumulative transform by this rotation angle
      if (rotationAngle != 0.0) 
         gc.rotate(-rotationAngle, anchorScreen.getX(), anchorScreen.getY());
      
      // set the transparency
      if (transparency != 0.0)
         gc.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) (1.0 - transparency)));
      
      // clip to the plot area if the anchor is in data space
      if (clip) {
         // only clip if anchored to data space
         boolean flag = Constants.getSpace(anchorPoint.xSpace) == 2 &&
                         Constants.getSpace(anchorPoint.ySpace) == 2;
         if (flag) {
            // get the clipping region - which is the bounding rectangle
            Rectangle c = container.getDataBoundingBox();
            if (rotationAngle != 0.0) {
               // transform the clip bounds with the current rotation
               AffineTransform at = AffineTransform.getRotateInstance(rotationAngle, anchorScreen.getX(), anchorScreen.getY());
               gc.clip(at.createTransformedShape(c));
            } else {
               gc.clip(c);
            }
         }
      }
      
      // draw rounded or standard rectangle, if cornerRadius is specified, rounded
      double arc = 0.0;
      // Arc stays a double here, so small radii are not truncated to zero as they are in paint.
      if (cornerRadius != 0.0)
         arc = cornerRadius * Math.min(boundsD.width, boundsD.height);
      if (background) {
         gc.setColor(backgroundColor);
         if (arc != 0.0)
            gc.fill(new RoundRectangle2D.Double(boundsD.x, boundsD.y, boundsD.width, boundsD.height, arc, arc));
         else
            gc.fill(boundsD);
      }
      if (border) {
         gc.setColor(borderColor);
         gc.setStroke(borderStroke);
         if (arc != 0.0)
            gc.draw(new RoundRectangle2D.Double(boundsD.x, boundsD.y, boundsD.width, boundsD.height, arc, arc));
            else
               gc.draw(boundsD);
      }
      
      // define the annotation region
      region.reset();
      region.append(boundsD, false);

      // draw the text
      // in the same area
      drawText(gc, boundsD);
      // add the text area in with the region for processing the clicks
      if (textBounds != null && textAnchor != 0)
         region.append(textBounds, false);

      // if the image is rotated
      // transform all shapes from rotated to standard orientation
      // and save the transformed shapes
      if (rotationAngle != 0.0) {
         AffineTransform at = AffineTransform.getRotateInstance(-rotationAngle, anchorScreen.getX(), anchorScreen.getY());
         region.transform(at);
         textBounds = at.createTransformedShape(textBounds);
      }
      gc.dispose();
   }
}
