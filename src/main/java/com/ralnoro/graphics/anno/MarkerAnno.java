/*
 * Draws a marker symbol centered on an anchor point, with an optional one-line label, and records
 * the screen area the drawing covers. paint, or subpixelPaint when subpixelRendering is set,
 * converts the size and anchor to screen units through the container and builds boundsD. It then
 * applies rotation, transparency and optional clipping to the data box, hands the symbol to
 * Markers.draw and hands the label to drawText. Each successful paint rebuilds region from the
 * marker box plus textBounds, then rotates region to match what was drawn. anchorScreen, boundsD,
 * textBounds, lbm and as are left behind for getHandles and the caret-drawing drawText, so those
 * only give results after a paint. The size setters write the same value to width and height, so
 * the marker stays square.
 */
package com.ralnoro.graphics.anno;

import com.ralnoro.graphics.util.Markers;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;

/**
 * Annotation that draws a marker symbol centered on an anchor point, with an optional text label.
 * The marker size defaults to 7 units; width and height are always kept equal.
 * The symbol property selects the kind of marker drawn (see {@link Markers}).
 */
public class MarkerAnno extends AreaAnno {

   /**
    * Marker color; paint and subpixelPaint pass it to Markers.draw for both color arguments.
    */
   protected Color markerColor;
   
   public Color getColor() {
      return markerColor;
   }

   public void setColor(Color color) {
      this.markerColor = color;
   }

   /**
    * Gets the symbol code.
    * @return The symbol.
    * @see Markers
    */
   public int getSymbol() {
      return symbol;
   }

   /**
    * Sets the symbol code selecting the marker to draw in the box.
    * @param symbol The symbol.
    * @see Markers
    */
   public void setSymbol(int symbol) {
      this.symbol = symbol;
   }

   /**
    * Set the width of this marker. This affects both the height and width of this marker annotation.
    * @param width The width.
    */
   @Override
   public void setWidth(double width) {
      // Both dimensions take the value, so setWidth(10) yields a 10 by 10 marker.
      size.width = width;
      size.height = width;
   }

   /**
    * Does nothing.
    * @param widthSpace The type of space from which the width value is measured.
    */
   @Override
   public void setWidthSpace(int widthSpace) {
      // do nothing
   }

   /**
    * Gets the height of the annotation.
    * @return The height.
    */
   @Override
   public double getHeight() {
      return size.height;
   }

   /**
    * Sets the marker height and width size.
    * @param height The height value.
    */
   @Override
   public void setHeight(double height) {
      // Mirrors setWidth: setHeight(12) makes the marker 12 by 12.
      size.height = height;
      size.width = height;
   }

   /**
    * Sets the size of the box, width and height.
    * @param ss The size.
    */
   public void setSize(int ss) {
      // Integer overload with the same square rule: setSize(9) makes width and height both 9.
      size.height = ss;
      size.width = ss;
   }

   /**
    * Gets the space type of the height value.
    * @return The height space type value
    */
   @Override
   public int getHeightSpace() {
      return size.heightSpace;
   }

   /**
    * the symbol of the marker
    */
   protected int symbol = 1;

   /**
    * Constructor
    */
   public MarkerAnno() {
      super();
      // Default marker is 7 by 7; getMarkerEdgeWidth measures sizes against this same 7.
      size = new SizeAndSpace(7.0, 7.0, 0, 0, true, true);
      // The anchor starts with null coordinates, so both paint methods return at once, drawing
      // nothing, until a position is assigned.
      anchorPoint = new PointAndSpace(null, null, 1, 1, true, true);
      // The value 4 is none of the cases 0, 1, 2 or 3 in drawText, so it takes the default
      // branch's last arm and the label is placed below the marker box.
      textAnchor = 4;
   }

   /**
    * Renders the annotation on the specified <code>Graphics2D</code> object. The annotation must be
    * associated with a container prior to calling this method. After return, the
    *<code>region</code> field will be updated with the bounds of the drawn Annotation.
    *
    * @param gc the graphics object.
    */
   @Override
   public void paint(Graphics2D gc) {
      // The subpixel path does all the work on its own, so nothing below runs in that mode.
      if (subpixelRendering == true) {
         subpixelPaint(gc);
         return;
      }

      // With no anchor coordinate nothing is drawn, and region keeps whatever the previous paint
      // left in it.
      if (anchorPoint.x == null || anchorPoint.y == null) {
         return;
      }
      // The screen size may come back negative on either axis; the sign is dealt with after the
      // corner is computed.
      Point2D.Double sz = container.getScreenSize(size, linearScaleFactor);
      if (sz == null) {
         return;
      }
      anchorScreen = container.getScreenPoint(anchorPoint, dataDPIScaleFactor);
      if (anchorScreen == null) {
         return;
      }
      // getPoint reports an unusable coordinate as Integer.MIN_VALUE; the result is kept in
      // badData, and a bad value stops the paint before anything is drawn.
      Point pt = this.getPoint(anchorScreen);
      Point szPt = this.getPoint(sz);
      badData = pt.x == Integer.MIN_VALUE || pt.y == Integer.MIN_VALUE || szPt.x == Integer.MIN_VALUE || szPt.y == Integer.MIN_VALUE;
      if (badData == true) {
         return;
      }
      // Rendering hints, rotation, composite and clip are set on this copy, so the caller's
      // graphics keep their state; the copy is disposed at the end.
      Graphics2D gc2 = (Graphics2D)gc.create();
      if (antialias) {
         gc2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      } else {
         gc2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
      }
      if (antialiasText) {
         gc2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
      } else {
         gc2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
      }
      // Top-left corner is half the size back from the anchor: anchor (100, 50) with size 7 by 7
      // gives xo 96.5 and yo 46.5.
      double xo = anchorScreen.x - sz.getX() / 2.0;
      double yo = anchorScreen.y - sz.getY() / 2.0;
      // A negative size gives the same box as a positive one: with sz.x -7, xo is 100 + 3.5 =
      // 103.5, then sz.x becomes 7 and xo becomes 96.5.
      if (sz.getX() < 0) {
         sz.x *= -1;
         xo -= sz.getX();
      }
      if (sz.getY() < 0) {
         sz.y *= -1;
         yo -= sz.getY();
      }
      boundsD = new Rectangle2D.Double(xo, yo, sz.getX(), sz.getY());
      // Rotating by the negated angle about the anchor spins the marker and label around the
      // marker's center.
      if (rotationAngle != 0) {
         gc2.rotate(-rotationAngle, anchorScreen.x, anchorScreen.y);
      }
      // Transparency 0 leaves the default opaque composite; 0.25 draws at alpha 0.75.
      if (transparency != 0) {
         gc2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float)(1.0 - transparency)));
      }

      //clip the marker if the annotation point is in data-space
      if (clip == true) {
         // Space code 2 on both axes is the data-space test that isInDataSpace also uses; only
         // such markers are clipped to the data box.
         boolean flag = (Constants.getSpace(anchorPoint.xSpace) == 2) && (Constants.getSpace(anchorPoint.ySpace) == 2);
         if (flag == true) {
            Rectangle c = container.getDataBoundingBox();
            // The clip shape is turned by the positive angle because gc2 is already turned by the
            // negative one, so the clip lands on the unrotated data box on screen.
            if (rotationAngle != 0) {
               AffineTransform at = AffineTransform.getRotateInstance(rotationAngle, anchorScreen.x, anchorScreen.y);
               gc2.clip(at.createTransformedShape(c));
            } else {
               gc2.clip(c);
            }
         }
      }
      // Integer bounds feed region and the Rectangle overload of drawText.
      Rectangle bounds = boundsD.getBounds();

      // The smaller side, rounded, is the marker size; the setters keep both sides equal, so 7 by
      // 7 gives 7.
      int msize = (int)Math.round(Math.min(Math.abs(sz.getX()), Math.abs(sz.getY())));
      // Bold symbols get weight 2; every other symbol gets 0, which selects the thinnest edge rule
      // in getMarkerEdgeWidth.
      int edgeWeight = Markers.isBold(symbol) ? 2 : 0;
      int edgeSize = getMarkerEdgeWidth(msize, edgeWeight);
      Markers.draw(gc2,markerColor,markerColor, symbol,msize, (int)Math.round(anchorScreen.x), (int)Math.round(anchorScreen.y), false, edgeWeight, edgeSize);

      // region is rebuilt on every paint rather than added to, so it only describes the latest
      // drawing.
      region.reset();
      region.append(bounds, false);
      // drawText sets textBounds as a side effect, and the next lines read that field.
      drawText(gc2, bounds);
      // With textAnchor 0 the label sits over the marker, and its bounds are not added to region.
      if (textBounds != null && textAnchor != 0) {
        region.append(textBounds, false);
      }
      // region and textBounds were built in unrotated coordinates; the negated-angle transform
      // moves them to where the rotated drawing appears.
      if (rotationAngle != 0) {
         AffineTransform at = AffineTransform.getRotateInstance(-rotationAngle, anchorScreen.x, anchorScreen.y);
         region.transform(at);
         textBounds = at.createTransformedShape(textBounds);
      }
      gc2.dispose();  // release resources
   }
      
   /**
    * Double-precision counterpart of paint, with the same early exits and setup. It keeps the box,
    * the marker size and the anchor unrounded and passes them to the double overloads of
    * Markers.draw and drawText.
    */
   public void subpixelPaint(Graphics2D gc) {
      Graphics2D gc2 = null;
      double width, height;
      double angle = 0.0;
      java.awt.geom.Point2D.Double sz;
      double xo = 0D, yo = 0D;
      double msize;
      int edgeWeight;
      int edgeSize;

      if (anchorPoint.x == null || anchorPoint.y == null) {
         return;
      }
      sz = container.getScreenSize(size, linearScaleFactor);
      if (sz == null) {
         return;
      }
      anchorScreen = container.getScreenPoint(anchorPoint, dataDPIScaleFactor);
      if (anchorScreen == null) {
         return;
      }
      Point pt = this.getPoint(anchorScreen);
      Point szPt = this.getPoint(sz);
      badData = pt.x == Integer.MIN_VALUE || pt.y == Integer.MIN_VALUE || szPt.x == Integer.MIN_VALUE || szPt.y == Integer.MIN_VALUE;
      if (badData == true) {
         return;
      }
      gc2 = (Graphics2D) gc.create();
      if (antialias) {
         gc2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      } else {
         gc2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
      }
      if (antialiasText) {
         gc2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
      } else {
         gc2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
      }
      // Pure stroke control stops strokes from being normalized to pixel positions, so fractional
      // geometry is kept.
      gc2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
      width = sz.getX();
      height = sz.getY();
      xo = anchorScreen.getX() - width / 2D;
      yo = anchorScreen.getY() - height / 2D;
      if (width < 0D) {
         width *= -1D;
         xo -= width;
      }
      if (height < 0D) {
         height *= -1D;
         yo -= height;
      }
      boundsD = new Rectangle2D.Double(xo, yo, width, height);
      // angle is always 0.0 here, so this is the same test as in paint.
      if (rotationAngle != angle) {
         gc2.rotate(-rotationAngle, anchorScreen.getX(), anchorScreen.getY());
      }
      if (transparency != 0) {
         gc2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float)(1.0 - transparency)));
      }

      //clip the marker if the annotation point is in data-space
      if (clip == true) {
         boolean flag = (Constants.getSpace(anchorPoint.xSpace) == 2) && (Constants.getSpace(anchorPoint.ySpace) == 2);
         if (flag == true) {
            Rectangle c = container.getDataBoundingBox();
            if (rotationAngle != 0) {
               AffineTransform at = AffineTransform.getRotateInstance(rotationAngle, anchorScreen.getX(), anchorScreen.getY());
               gc2.clip(at.createTransformedShape(c));
            } else {
               gc2.clip(c);
            }
         }
      }

      // Unlike paint, the size is not rounded, so a 7.4 by 7.4 box gives a marker size of 7.4.
      msize = Math.min(Math.abs(width), Math.abs(height));
      edgeWeight = Markers.isBold(symbol) ? 2 : 0;
      // The edge width is still an int because getMarkerEdgeWidth truncates its result.
      edgeSize = getMarkerEdgeWidth(msize, edgeWeight);
      Markers.draw(gc2,markerColor,markerColor, symbol, msize, anchorScreen.getX(), anchorScreen.getY(), false, edgeWeight, edgeSize, true, null);
      region.reset();
      // region gets the exact double box rather than integer bounds.
      region.append(boundsD, false);
      drawText(gc2, boundsD);
      if (textBounds != null && textAnchor != 0) {
         region.append(textBounds, false);
      }
      if (rotationAngle != angle) {
         AffineTransform at = AffineTransform.getRotateInstance(-rotationAngle, anchorScreen.getX(), anchorScreen.getY());
         region.transform(at);
         Shape tmpBounds = at.createTransformedShape(textBounds);
         textBounds = tmpBounds;
      }
      gc2.dispose();  // release resources
   }
   
   /**
    * Returns whether the anchor point is in data space on both axes.
    * @return The in data-space flag.
    */
   @Override
   public boolean isInDataSpace() {
      // Same test that decides clipping in both paint methods: space code 2 on both axes.
      return ((Constants.getSpace(anchorPoint.xSpace) == 2) && (Constants.getSpace(anchorPoint.ySpace) == 2));
   }

  /**
   * Returns the handles of this annotation.  The handles are in Screen coordinates.
   * @return The handles represented by ellipses.
   */
  @Override
  public Shape[] getHandles(){
    // Before a paint has set anchorScreen and boundsD there is nothing to place handles on, so an
    // empty array is returned.
    if (anchorScreen == null || boundsD == null) {
      return new GeneralPath[0];
    }
    // This transform is applied only to the rotation handle built below.
    AffineTransform at = AffineTransform.getRotateInstance(-rotationAngle, anchorScreen.x, anchorScreen.y);
    // The array has nine slots; slots 1 to 4 are filled with empty paths, so only the rotation and
    // corner handles have a shape.
    GeneralPath[] handles = new GeneralPath[9];
    // Rotation handle: an 8 pixel circle centered 20 pixels above the middle of the top edge, with
    // a line from 16 pixels above the top down to the box center.
    Ellipse2D ee = new Ellipse2D.Double(boundsD.x + boundsD.width / 2 - 4, boundsD.y - 24, 8, 8);
    Line2D ll = new Line2D.Double(boundsD.x + boundsD.width / 2, boundsD.y - 16, boundsD.x + boundsD.width / 2, boundsD.y + boundsD.height / 2);
    handles[0] = new GeneralPath();
    handles[0].append(ee.getPathIterator(at), false);
    handles[0].append(ll.getPathIterator(at), false);
    // Slots 5, 8, 6 and 7 are 8 pixel circles centered on the top-left, top-right, bottom-left and
    // bottom-right corners of boundsD.
    ee = new Ellipse2D.Double(boundsD.x - 4, boundsD.y - 4, 8, 8);
    handles[5] = new GeneralPath(ee);
    ee = new Ellipse2D.Double(boundsD.x + boundsD.width - 4, boundsD.y - 4, 8, 8);
    handles[8] = new GeneralPath(ee);
    ee = new Ellipse2D.Double(boundsD.x - 4, boundsD.y + boundsD.height - 4, 8, 8);
    handles[6] = new GeneralPath(ee);
    ee = new Ellipse2D.Double(boundsD.x + boundsD.width - 4, boundsD.y + boundsD.height - 4, 8, 8);
    handles[7] = new GeneralPath(ee);
    handles[3] = new GeneralPath();
    handles[2] = new GeneralPath();
    handles[1] = new GeneralPath();
    handles[4] = new GeneralPath();
    return handles;
  }
      
   
   /**
    * Computes the edge width of a marker from its size and boldness.
    * @param size The size of the marker in pixels
    * @param weight The weight of the boldness of the marker.
    * @return The width of the edge.
    */
   public static int getMarkerEdgeWidth(double size, int weight) {
      // Size is measured in multiples of the default 7, so a 35 pixel marker has ratio 5.
      double ratio = size / 7.0;
      double width;
      // Weight 2, bold: a 35 pixel marker gives 2 + 3^0.7, about 4.16, and returns 4; ratios up to
      // 2, sizes up to 14, stay at 2.
      if (weight == 2) {
         double power = .7;
         double minWidth = 2.0;

         if (ratio <= 2.0) {
            width = minWidth;
         } else {
            width = minWidth + Math.pow((ratio - 2.0), power);
         }
      } else if (weight == 1) {
         double power = .65;
         double minWidth = 1.0;
         if (ratio <= 2) {
            width = minWidth;
         } else {
            width = minWidth + Math.pow((ratio - 2.0), power);
         }
      } else {
         double power = 0.5;
         double minWidth = 1.0;

         if (ratio <= 3.0) {
            width = minWidth;
         } else {
            width = minWidth + Math.pow((ratio - 3.0), power);
         }
      }
      // The cast truncates toward zero rather than rounding.
      return (int)width;
   }

   /**
    * Overrides Anno method.  Draws the specified label text in the bounds, positioned
    * per the <code>anchor</code> value.  Constants.alignment is ignored.
    * @param gc The graphics context.
    * @param bounds The bounding rectangle.
    * @return The text bounds that cover label text.
    */
   @Override
   protected Shape drawText(Graphics2D gc, Rectangle bounds) {
      // textBounds and lbm are cleared first; lbm left null tells the caret-drawing drawText that
      // there is no label to redraw.
      textBounds = null;
      lbm = null;
      // A null or empty label draws nothing and returns null textBounds, and paint then adds
      // nothing for the text to region.
      if (label != null && label.length() > 0) {
         as = new AttributedString(label);
         if (font != null) {
            as.addAttribute(TextAttribute.FONT, font);
         }
         if (textColor != null) {
            as.addAttribute(TextAttribute.FOREGROUND, textColor);
         }
         // The measurer is rebuilt from the styled string each time; nextLayout with
         // Integer.MAX_VALUE as the wrapping width asks for the label as a single layout line.
         lbm = new LineBreakMeasurer(as.getIterator(), gc.getFontRenderContext());
         lbm.setPosition(0);
         // These starting values are overwritten in every branch by the measured text size.
         float width = bounds.width, height = bounds.height;
         // Cases 1 and 2 put the label on the left or right side, rotated to read upward; the
         // default branch handles 0 (centered), 3 (above) and any other value (below).
         switch (textAnchor) {
            case 1:
               TextLayout tl = lbm.nextLayout(Integer.MAX_VALUE);
               // Padding is 20 percent of the line height: ascent 10 and descent 3 give height 13
               // and vspace 2.6.
               height = tl.getAscent() + tl.getDescent();
               float vspace = .2f * height;
               width = tl.getVisibleAdvance();
               // After the rotation the descent points right, toward the box, so the baseline sits
               // descent plus vspace left of the box. bounds.height / 2 is integer division, so
               // with y 46, height 7 and text width 40, yo is 46 + 3 + 20 = 69.
               float xo = bounds.x - tl.getDescent() - vspace;
               float yo = bounds.y + bounds.height / 2 + width / 2.0f;
               this.textBounds = new Rectangle((int)(bounds.x - height), (int)(yo - width - vspace), (int)(height + 2 * vspace), (int)(width + 2 * vspace));
               gc.rotate(-Math.PI / 2.0, xo, yo);
               // Font and color are read back from the styled string built above, so drawString
               // uses the font and textColor added to it.
               AttributedCharacterIterator iter = as.getIterator(attributes);
               gc.setFont((Font) iter.getAttribute(TextAttribute.FONT));
               gc.setColor((Color) iter.getAttribute(TextAttribute.FOREGROUND));
               gc.drawString(iter, xo, yo);
               gc.rotate(Math.PI / 2.0, xo, yo);
               this.textAngle = -Math.PI / 2.0;
               break;
            case 2:
               tl = lbm.nextLayout(Integer.MAX_VALUE);
               height = tl.getAscent() + tl.getDescent();
               vspace = .2f * height;
               width = tl.getVisibleAdvance();
               // On the right side the ascent points left, toward the box, so the baseline is
               // ascent plus vspace past the box's right edge.
               xo = bounds.x + bounds.width + tl.getAscent() + vspace;
               yo = bounds.y + bounds.height / 2 + width / 2.0f;
               textBounds = new Rectangle(bounds.x + bounds.width, (int)(yo - width - vspace), (int)(height + 2 * vspace), (int)(width + 2 * vspace));
               gc.rotate(-Math.PI / 2.0, xo, yo);
               iter = as.getIterator(attributes);
               gc.setFont((Font) iter.getAttribute(TextAttribute.FONT));
               gc.setColor((Color) iter.getAttribute(TextAttribute.FOREGROUND));
               gc.drawString(iter, xo, yo);
               gc.rotate(Math.PI / 2.0, xo, yo);
               this.textAngle = -Math.PI / 2.0;
               break;
            default:
               tl = lbm.nextLayout(Integer.MAX_VALUE);
               height = tl.getAscent() + tl.getDescent();
               vspace = .2f * height;
               width = tl.getVisibleAdvance();
               // Horizontally centered on the box for the 0, 3 and below placements.
               xo = bounds.x + bounds.width / 2 - width / 2.0f;
               if (textAnchor == 0) {
                  // textAnchor 0 centers the text vertically on the box; 3 puts the text bottom
                  // vspace above the box top; any other value puts the text top vspace below the
                  // box bottom.
                  yo = bounds.y + bounds.height / 2 - height / 2.0f + tl.getAscent();
               } else if (textAnchor == 3) {
                  yo = bounds.y - height - vspace + tl.getAscent();
               } else {
                  yo = bounds.y + bounds.height + vspace + tl.getAscent();
               }
               // The stored bounds pad the text by vspace on every side.
               textBounds = new Rectangle((int)(xo - vspace), (int)(yo - tl.getAscent() - vspace), (int)(width + 2 * vspace), (int)(height + 2 * vspace));
               iter = as.getIterator(attributes);
               gc.setFont((Font) iter.getAttribute(TextAttribute.FONT));
               gc.setColor((Color) iter.getAttribute(TextAttribute.FOREGROUND));
               gc.drawString(iter, xo , yo);
               this.textAngle = 0;
         }
      } else {
         textBounds = null;
         textAngle = 0;
      }
      return textBounds;
   }      

   /**
    * Overrides Anno method.  Draws the specified label text in the bounds, positioned
    * per the <code>anchor</code> value.  Constants.alignment is ignored.
    * @param gc The graphics context.
    * @param bounds The bounding rectangle.
    * @return The text bounds that cover label text.
    */
   @Override
   protected Shape drawText(Graphics2D gc, Rectangle2D bounds) {
      // Same layout rules as the Rectangle overload, kept in float and double arithmetic for
      // subpixelPaint; the left and right cases store a Rectangle2D.Double.
      textBounds = null;
      lbm = null;
      if (label != null && label.length() > 0) {
         as = new AttributedString(label);
         if (font != null) {
            as.addAttribute(TextAttribute.FONT, font);
         }
         if (textColor != null) {
            as.addAttribute(TextAttribute.FOREGROUND, textColor);
         }
         lbm = new LineBreakMeasurer(as.getIterator(), gc.getFontRenderContext());
         lbm.setPosition(0);
         float width = (float) bounds.getWidth(), height = (float) bounds.getHeight();
         switch (textAnchor) {
            case 1:
               TextLayout tl = lbm.nextLayout(Integer.MAX_VALUE);
               height = tl.getAscent() + tl.getDescent();
               float vspace = .2f * height;
               width = tl.getVisibleAdvance();
               float xo = (float) bounds.getX() - tl.getDescent() - vspace;
               // No integer division here, so a 7 pixel tall box is split as 3.5 rather than 3.
               float yo = (float) (bounds.getY() + bounds.getHeight() / 2) + width / 2.0f;
               textBounds = new Rectangle2D.Double(bounds.getX() - height, yo - width - vspace, (height + 2 * vspace), (width + 2 * vspace));
               gc.rotate(-Math.PI / 2.0, xo, yo);
               AttributedCharacterIterator iter = as.getIterator(attributes);
               gc.setFont((Font) iter.getAttribute(TextAttribute.FONT));
               gc.setColor((Color) iter.getAttribute(TextAttribute.FOREGROUND));
               gc.drawString(iter, xo, yo);
               gc.rotate(Math.PI / 2.0, xo, yo);
               this.textAngle = -Math.PI / 2.0;
               break;
            case 2:
               tl = lbm.nextLayout(Integer.MAX_VALUE);
               height = tl.getAscent() + tl.getDescent();
               vspace = .2f * height;
               width = tl.getVisibleAdvance();
               xo = (float) (bounds.getX() + bounds.getWidth()) + tl.getAscent() + vspace;
               yo = (float) (bounds.getY() + bounds.getHeight() / 2) + width / 2.0f;
               textBounds = new Rectangle2D.Double((bounds.getX() + bounds.getWidth()), (yo - width - vspace), (height + 2 * vspace), (width + 2 * vspace));
               gc.rotate(-Math.PI / 2.0, xo, yo);
               iter = as.getIterator(attributes);
               gc.setFont((Font) iter.getAttribute(TextAttribute.FONT));
               gc.setColor((Color) iter.getAttribute(TextAttribute.FOREGROUND));
               gc.drawString(iter, xo, yo);
               gc.rotate(Math.PI / 2.0, xo, yo);
               this.textAngle = -Math.PI / 2.0;
               break;
            default:
               tl = lbm.nextLayout(Integer.MAX_VALUE);
               height = tl.getAscent() + tl.getDescent();
               vspace = .2f * height;
               width = tl.getVisibleAdvance();
               xo = (float) (bounds.getX() + bounds.getWidth() * .5 - width * .5);
               if (textAnchor == 0) {
                  yo = (float) (bounds.getY() + bounds.getHeight() * .5 - height / 2.0f) + tl.getAscent();
               } else if (textAnchor == 3) {
                  yo = (float) bounds.getY() - height - vspace + tl.getAscent();
               } else {
                  yo = (float) (bounds.getY() + bounds.getHeight()) + vspace + tl.getAscent();
               }
               // This branch stores an integer Rectangle, so its padded text box is truncated like
               // the integer overload's.
               textBounds = new Rectangle((int)(xo - vspace), (int)(yo - tl.getAscent() - vspace), (int)(width + 2 * vspace), (int)(height + 2 * vspace));
               iter = as.getIterator(attributes);
               gc.setFont((Font) iter.getAttribute(TextAttribute.FONT));
               gc.setColor((Color) iter.getAttribute(TextAttribute.FOREGROUND));
               gc.drawString(iter, xo , yo);
               this.textAngle = 0;
         }
      } else {
         textBounds = null;
         textAngle = 0;
      }
      return textBounds;
   }
   
   /**
    * Redraws the label and/or a caret from the as, lbm and boundsD left by the last paint. redraw
    * chooses whether the text is drawn, a caret of -1 means no caret, and a non-null c is a
    * temporary foreground color.
    */
   @Override
   public void drawText(Graphics2D gc, boolean redraw, Color c, int caret) {
      // A null measurer means the last drawText found no label, so there is nothing to redraw.
      if (lbm == null) {
         return;
      }
      // Positions are computed from the flipIfNeeded result using the same formulas as the two
      // label-placing drawText methods.
      Rectangle2D.Double bounds = flipIfNeeded(boundsD);
      if (redraw == true && c != null) {
         // The override color is applied to the whole string, and the measurer is rebuilt because
         // it was created from the old attributes.
         as.addAttribute(TextAttribute.FOREGROUND, c);
         lbm = new LineBreakMeasurer(as.getIterator(), gc.getFontRenderContext());
      }
      lbm.setPosition(0);
      float width = (float) bounds.width, height = (float) bounds.height;
      switch (textAnchor) {
         case 1:
            TextLayout tl = lbm.nextLayout(Integer.MAX_VALUE);
            height = tl.getAscent() + tl.getDescent();
            float vspace = .2f * height;
            width = tl.getVisibleAdvance();
            float xo = (float) (bounds.x - tl.getDescent() - vspace);
            float yo = (float) (bounds.y + bounds.height / 2.0 + width / 2.0f);
            // rotate at the bottom-left
            gc.rotate(-Math.PI / 2.0, xo, yo);
            if (redraw == true) {
               AttributedCharacterIterator iter = as.getIterator(attributes);
               gc.setFont((Font) iter.getAttribute(TextAttribute.FONT));
               gc.setColor((Color) iter.getAttribute(TextAttribute.FOREGROUND));
               gc.drawString(iter, xo, yo);
            }
            // The caret is drawn while the graphics are still rotated, so it follows the vertical
            // text.
            if (caret != -1) {
               drawCaret(gc, caret, xo, yo, tl);
            }
            // Undoes the rotation so the caller's graphics are left unrotated.
            gc.rotate(Math.PI / 2.0, xo, yo);
            break;
         case 2:
            tl = lbm.nextLayout(Integer.MAX_VALUE);
            height = tl.getAscent() + tl.getDescent();
            vspace = .2f * height;
            width = tl.getVisibleAdvance();
            xo = (float) (bounds.x + bounds.width + tl.getAscent() + vspace);
            yo = (float) (bounds.y + bounds.height / 2.0 + width / 2.0f);
            gc.rotate(-Math.PI / 2.0, xo, yo);
            if (redraw == true) {
               AttributedCharacterIterator iter = as.getIterator(attributes);
               gc.setFont((Font) iter.getAttribute(TextAttribute.FONT));
               gc.setColor((Color) iter.getAttribute(TextAttribute.FOREGROUND));
               gc.drawString(iter, xo, yo);
            }
            if (caret != -1) {
               drawCaret(gc, caret, xo, yo, tl);
            }
            gc.rotate(Math.PI / 2.0, xo, yo);
            break;
         default:
            tl = lbm.nextLayout(Integer.MAX_VALUE);
            height = tl.getAscent() + tl.getDescent();
            vspace = .2f * height;
            width = tl.getVisibleAdvance();
            xo = (float) (bounds.x + bounds.width / 2.0 - width / 2.0f);
            if (textAnchor == 0) {
               yo = (float) (bounds.y + bounds.height / 2.0 - height / 2.0f + tl.getAscent());
            } else if (textAnchor == 3) {
               yo = (float) (bounds.y - height - vspace + tl.getAscent());
            } else {
               yo = (float) (bounds.y + bounds.height + vspace + tl.getAscent());
            }
            if (redraw == true) {
               AttributedCharacterIterator iter = as.getIterator(attributes);
               gc.setFont((Font) iter.getAttribute(TextAttribute.FONT));
               gc.setColor((Color) iter.getAttribute(TextAttribute.FOREGROUND));
               gc.drawString(iter, xo, yo);
            }
            if (caret != -1) {
               drawCaret(gc, caret, xo, yo, tl);
            }
      }
      // Any non-null c is followed by putting textColor back and rebuilding the measurer, even
      // when redraw is false, so the override lasts for this call only.
      if(c != null) {
         as.addAttribute(TextAttribute.FOREGROUND, textColor);
         lbm = new LineBreakMeasurer(as.getIterator(), gc.getFontRenderContext());
      }
   }
  
   @Override
   public void resetAdjusters() {
      // After the superclass reset a negative height is flipped: -7 becomes 7. Width is left as it
      // is.
      super.resetAdjusters();
      if (size.height < 0) {
         size.height *= -1;
      }
   }
}
