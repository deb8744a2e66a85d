/*
 * Lays out and paints a wrapped, optionally rotated text annotation, and supports caret placement
 * and text highlighting for editing it. setTextLayout must run first on each paint: it builds the
 * LineBreakMeasurer, measures the lines, and stores the rectangles rawTextBoundsD, borderBoundsD
 * and boundsD. The private drawText and getTextBounds then walk the same measurer from position 0
 * to place baselines line by line. paint or subpixelPaint finishes by storing region and
 * textBounds rotated into screen space, which getCaretPosition and the public drawText methods
 * later read. The measurer lbm is shared state, so it is repositioned to 0 before each walk.
 */
package com.ralnoro.graphics.anno;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Insets;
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
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.text.CharacterIterator;

/**
 * Text annotation whose size comes from its wrapped lines rather than a set height; integer and
 * subpixel variants of painting and image-map regions differ only in whether coordinates are
 * rounded.
 */
public class TextAnno extends AreaAnno {

    /**
     * Styled text to lay out; null makes both paint methods return before drawing anything.
     */
    private AttributedString text;
    /**
     * Padding between the border stroke and the text; setTextLayout reads its fields, so it must
     * not be null.
     */
    private Insets margins = new Insets(0, 0, 0, 0);
    private Rectangle2D.Double rawTextBoundsD;    //bounding rect of the text on screen
    private Rectangle2D.Double borderBoundsD;     //border bounds of this object (wider than rawTextBoundsD by border width and margins)

    /**
     * Width available to each line, computed in setTextLayout and rounded by callers unless
     * subpixel rendering is on.
     */
    float wrappingWidthD;        //the wrapping width

    /**Get the text of this object.
      */
    public AttributedString getText() {
        return text;
    }

    /**Set the text of this object.
     * @param text The text to set.
      */
    public void setText(AttributedString text) {
        this.text = text;
    }

    /**Not supported.
      */
    public double getHeight() {
        // NaN here because the height is not stored; setTextLayout derives it from the ascent,
        // descent and leading of the laid-out lines.
        return Double.NaN; 
    }

    /**Not supported.
      */
    public void setHeight(double height) { 
    }

    /**Not supported.
      */
    public int getHeightSpace() {
        return -1;
    }

    /**Not supported.
      */
    public void setHeightSpace(int heightSpace) {
    }


    /**
     * Integer-pixel paint path; the subpixel path is a separate method so that fills and borders
     * use the unrounded rectangles.
     */
    public void paint (Graphics2D g)
    {
        if (subpixelRendering) {
            subpixelPaint(g);
            return;
        }

        if (text == null) return;
        // Draws on a copy so the rotation, clip, composite and hints set below do not leak into
        // the caller's Graphics2D; the copy is disposed on every exit path.
        Graphics2D gc = (Graphics2D) g.create();

        // rendering hints (antialias, text antialias)
        if (antialias)
             gc.setRenderingHint (RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        else
             gc.setRenderingHint (RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

        if (antialiasText)
             gc.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
       else
             gc.setRenderingHint (RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);

        // Layout also computes the anchor and all bounds; if the size or anchor cannot be mapped
        // to the screen, nothing is painted and region and textBounds keep their previous values.
        if (!setTextLayout(gc)) {
            gc.dispose();
            return;
        }

        if (rotationAngle != 0.0)
        {
                // Rotates about the anchor point so the text box pivots around the spot it is
                // attached to.
                gc.rotate( -rotationAngle, anchorScreen.x, anchorScreen.y);
        }

        // Transparency
        if (transparency != 0.0)
              gc.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) (1.0 - transparency)));

        if (clip) {
            // Clipping to the container's data area applies only when both coordinate spaces of
            // the anchor resolve to 2.
            boolean flag = (Constants.getSpace(anchorPoint.xSpace) == 2) &&
                    (Constants.getSpace(anchorPoint.ySpace) == 2);
            if (flag) {
                Rectangle c = container.getDataBoundingBox();
                if (rotationAngle != 0.0)
                {
                    // The graphics is already rotated by -rotationAngle, so the screen-aligned
                    // data box is rotated by +rotationAngle into user space; the two cancel and
                    // the clip lands on the unrotated box.
                    AffineTransform at = AffineTransform.getRotateInstance( rotationAngle, anchorScreen.x, anchorScreen.y);
                    gc.clip(at.createTransformedShape(c));
                } else
                    gc.clip(c);
            }
        }

        // The integer path snaps the border box to whole pixels; the background and border share
        // the same rectangle.
        Rectangle borderBounds = borderBoundsD.getBounds();
        // Fill background
        if (background) {
            gc.setColor(backgroundColor);
            gc.fillRect(borderBounds.x, borderBounds.y, borderBounds.width, borderBounds.height);
        }
        // Draw border
        if (border)
        {
             gc.setColor(borderColor);
             gc.setStroke(borderStroke);
             gc.drawRect(borderBounds.x, borderBounds.y, borderBounds.width, borderBounds.height);
        }
        // Draw the text
        if (validText)
            drawText(gc, true, -1);

        //now the region Shape and textBounds are rotated
        region.reset();
        // region holds the full wrapping box (boundsD), not just the measured text, so hit areas
        // cover the whole wrap width.
        region.append(boundsD.getBounds(), false);
        if (rotationAngle != 0.0) {
            // Unlike the graphics rotation, this maps unrotated shapes into screen coordinates, so
            // region and textBounds can be tested directly against mouse positions.
            AffineTransform at = AffineTransform.getRotateInstance( -rotationAngle, anchorScreen.x, anchorScreen.y);
            region.transform(at);
            textBounds = at.createTransformedShape(rawTextBoundsD);
        } else
            textBounds = rawTextBoundsD;

        gc.dispose();
    }

    /* Subpixel draw */
    public void subpixelPaint (Graphics2D g) {
        // Same sequence as paint, but with pure stroke control and unrounded rectangles so edges
        // can fall between pixels.
        if (text == null) return;
        Graphics2D gc = (Graphics2D) g.create();

        // rendering hints (antialias, text antialias)
        if (antialias)
             gc.setRenderingHint (RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        else
             gc.setRenderingHint (RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

        if (antialiasText)
             gc.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
       else
             gc.setRenderingHint (RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);

       gc.setRenderingHint (RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);

        if (!setTextLayout(gc)) {
            gc.dispose();
            return;
        }

        if (rotationAngle != 0.0)
        {
                gc.rotate( -rotationAngle, anchorScreen.getX(), anchorScreen.getY());
        }

        // Transparency
        if (transparency != 0.0)
              gc.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) (1.0 - transparency)));

        if (clip) {
            boolean flag = (Constants.getSpace(anchorPoint.xSpace) == 2) &&
                    (Constants.getSpace(anchorPoint.ySpace) == 2);
            if (flag) {
                Rectangle c = container.getDataBoundingBox();
                if (rotationAngle != 0.0)
                {
                    AffineTransform at = AffineTransform.getRotateInstance( rotationAngle, anchorScreen.getX(), anchorScreen.getY());
                    gc.clip(at.createTransformedShape(c));
                } else
                    gc.clip(c);
            }
        }

        // Fill background
        if (background) {
            gc.setColor(backgroundColor);
            // Fills the exact double-precision border rectangle instead of its integer bounds.
            gc.fill(borderBoundsD);
        }
        // Draw border
        if (border)
        {
             gc.setColor(borderColor);
             gc.setStroke(borderStroke);
             gc.draw(borderBoundsD);
        }
        // Draw the text
        if (validText)
            drawText(gc, true, -1);

        //now the region Shape and textBounds are rotated
        region.reset();
        // boundsD is appended unrounded, unlike the integer path.
        region.append(boundsD, false);
        if (rotationAngle != 0.0) {
            AffineTransform at = AffineTransform.getRotateInstance( -rotationAngle, anchorScreen.getX(), anchorScreen.getY());
            region.transform(at);
            textBounds = at.createTransformedShape(rawTextBoundsD);
        } else
            textBounds = rawTextBoundsD;

        gc.dispose();
    }


    /*
     * gc 
     * drawText   if true, draw the text
     * caret      if != -1, the caret position to draw
     */
    private void drawText (Graphics2D gc, boolean drawText, int caret) {
       // Border line width is truncated to int before being used as padding, so a 1.5 stroke pads
       // by 1.
       int pad = (border ? (int) borderStroke.getLineWidth(): 0);
       // First line top: box top plus top margin plus border pad; e.g. top 37, margin 2, pad 1
       // gives 40, and adding an ascent of 12 puts the first baseline at 52.
       float ty = subpixelRendering? (float) (Math.floor(boundsD.y)+margins.top+pad) : (float) (boundsD.getBounds().getY()+margins.top+pad);
       lbm.setPosition(0);
       // The wrap width must match the one used in setTextLayout, otherwise lines would break
       // differently from the measured bounds.
       float _wrappingWidth = subpixelRendering ? wrappingWidthD: Math.round(wrappingWidthD);

       TextLayout tl = lbm.nextLayout( _wrappingWidth );
       ty += tl.getAscent(); 
       int prev = 0, next = 0;
       while (true) {
            // Horizontal start of this line, which depends on the line's own advance so alignment
            // can differ per line.
            float start = getTextAnchor (tl);

            prev = next;
            // prev and next bracket the characters of the current line in the text, used for
            // per-run drawing and caret tests.
            next = lbm.getPosition();
            if (drawText)
            {
                if (svgRender) {  //draw each attribute run as a separate string
                    // Iterates only the current line's characters, split into runs where any of
                    // the given attributes change.
                    AttributedCharacterIterator iter = text.getIterator( attributes, prev, next);
                    float xx = start;
                    int s1 = prev;
                    int end = iter.getRunLimit();
                    for ( ;;) {
                        //draw iter[s1..end)
                        
                        Font ff = (Font) iter.getAttribute(TextAttribute.FONT);
                        // Each run's font is rebuilt from its attributes, falling back to the
                        // current graphics font for anything unset.
                        if (ff == null) ff = gc.getFont();

                        String family = (String) iter.getAttribute(TextAttribute.FAMILY); 
                        if (family == null) family = ff.getFamily();

                        float size;
                        Number num = (Number) iter.getAttribute(TextAttribute.SIZE);
                        if (num != null)
                            size = num.floatValue();
                        else
                            size = ff.getSize();

                        boolean italic = ff.isItalic();
                        boolean bold = ff.isBold();

                        // Italic is set only when the posture exactly equals oblique and bold only
                        // when the weight exactly equals bold; other numeric values clear the
                        // flag.
                        Object obj = iter.getAttribute(TextAttribute.POSTURE);
                        if (obj instanceof Number)
                            italic = (((Number) obj).floatValue() == TextAttribute.POSTURE_OBLIQUE.floatValue());
                         
                        obj = iter.getAttribute(TextAttribute.WEIGHT);
                        if (obj instanceof Number)
                            bold = (((Number) obj).floatValue() == TextAttribute.WEIGHT_BOLD.floatValue());
                        
                        int style;
                        style = (bold?  Font.BOLD: 0);
                        if (italic) style |= Font.ITALIC;
                        
                        float offset = 0;
                        int sign = 1;
                        // Superscript levels shrink the font by 2/3 per level and shift the
                        // baseline; positive levels move up, negative ones down.
                        Number sup = (Number) iter.getAttribute(TextAttribute.SUPERSCRIPT);
                        if (sup != null && sup.doubleValue() != 0.0) {
                            //compute new font size
                            double dsize = sup.doubleValue();
                            if (dsize < 0) sign *= -1;
                            // Example for size 12: level 1 gives offset 6*(2/3)^0 = 6, negated to
                            // -6 (up), and size 8; level -1 gives +6 (down) and size 8; level 2
                            // gives offset -4 and size about 5.33, rounded to 5.
                            offset = (float) (((float) (size * 0.5)) * Math.pow(2.0/3.0, sign*dsize-1.0));
                            offset *= -1*sign;
                            size = (float) (size * Math.pow(2.0/3.0, sign * dsize));
                        }
                        
                        
                        Font font = new Font(family, style, Math.round(size));
                        gc.setFont(font);
                        // Runs without a FOREGROUND attribute pass null here.
                        gc.setColor((Color) iter.getAttribute(TextAttribute.FOREGROUND));
                        StringBuffer sb = new StringBuffer();
                        // Collects characters s1 through end-1 of the run by stepping the iterator
                        // from s1.
                        sb.append(iter.setIndex(s1));
                        while (iter.getIndex()+1 < end) {
                            char c = iter.next();
                            if (c == CharacterIterator.DONE) break;
                            sb.append(c);
                        }
                        gc.drawString(sb.toString(), xx, ty + offset);
                        // Stops once the run reaches the end of the line; otherwise the next run
                        // starts where this one ended.
                        if (end == next) break;
                        
                        
                        // Advances x by the width of the run just drawn, measured in the font now
                        // set on the graphics.
                        xx = (float) (xx + gc.getFontMetrics().getStringBounds( iter, s1, end, gc).getWidth());
                        s1 = end;
                        iter.setIndex(s1);
                        end = iter.getRunLimit();
                    }
                    
                } else
                   tl.draw (gc, start, ty);
            }
            // The caret is drawn on the line whose range [prev, next) contains it, with an index
            // relative to the line start.
            if (caret != -1 && caret >= prev && caret < next)
                drawCaret (gc, caret - prev, start, ty, tl);
            // Baseline advance between lines is this line's descent plus the next line's leading
            // and ascent.
            ty += tl.getDescent();
            tl = lbm.nextLayout( _wrappingWidth );
            if (tl == null) break;
            ty += tl.getLeading() + tl.getAscent();
       }
    }

    /**
     * Horizontal origin of a line: border left edge plus left margin plus pad, with the measured
     * text width as the room for alignment; both are rounded in the integer path.
     */
    protected float getTextAnchor (TextLayout tl) {
       int pad = (border? (int) borderStroke.getLineWidth(): 0);
       // X offset of text bounds
       if (subpixelRendering) {
            double xo = borderBoundsD.x + margins.left + pad;
            return getTextAnchor (tl, (float) xo, (float) rawTextBoundsD.width);
       }
       
       int xo = (int) Math.floor(borderBoundsD.x) + margins.left + pad; 
       return getTextAnchor (tl, xo, (int) Math.round(rawTextBoundsD.width));
    }

    /**
     * True only when text is non-empty; an empty annotation still gets a box sized from a
     * placeholder line but draws no text.
     */
    boolean validText = false;
    private boolean setTextLayout (Graphics2D g) {
        // Returns false without changing the stored bounds when the container cannot give a screen
        // size.
        Point2D.Double sz = container.getScreenSize (size, linearScaleFactor);
        if (sz == null) return false;
        // Bounds check
        Point p = getPoint(sz);
        // getPoint yielding Integer.MIN_VALUE in either coordinate marks the data as bad and stops
        // layout.
        badData = (p.x == Integer.MIN_VALUE) || (p.y == Integer.MIN_VALUE);
        if (badData) return false;

        // border width
        double pad = (border? borderStroke.getLineWidth(): 0);

        // Example: a screen width of 200, pad 1 and margins of 4 on each side give 200 - 2 - 8 =
        // 190; a width of 10 would give 0, so the floor of 6 applies.
        wrappingWidthD = (float) Math.max(6, sz.getX() - 2*pad - margins.left - margins.right);

        anchorScreen = container.getScreenPoint(anchorPoint, dataDPIScaleFactor);
        if (anchorScreen == null) return false;

        // Bounds check
        Point pt = getPoint(anchorScreen);
        badData = (pt.x == Integer.MIN_VALUE) || (pt.y == Integer.MIN_VALUE);

        if (badData) return false;

        // The same rounding rule as in drawing keeps measurement and painting on identical line
        // breaks.
        float _wrappingWidth = subpixelRendering ? wrappingWidthD : Math.round(wrappingWidthD);

        FontRenderContext frc = g.getFontRenderContext();
        TextLayout tl = null;

       // Get metrics for each line
       double width = 0;
       double height = 0;
       // A new LineBreakMeasurer is built on every layout, so any change to text or margins takes
       // effect on the next paint.
       if (text != null  && text.getIterator().getEndIndex() != 0) {
            lbm  = new LineBreakMeasurer(text.getIterator(), frc);
            lbm.setPosition(0);
            tl = lbm.nextLayout (_wrappingWidth);
            validText = true;
            height = tl.getAscent() + tl.getDescent();
            width = tl.getVisibleAdvance();
       }
       else {
            // no valid text string is present
            AttributedString ar = new AttributedString("Tg");
            // Placeholder characters in the annotation font give an empty annotation one line of
            // height, and its width is set to the full wrap width.
            ar.addAttribute(TextAttribute.FONT, getFont() );
            lbm  = new LineBreakMeasurer(ar.getIterator(), frc);

            lbm.setPosition(0);
            tl = lbm.nextLayout (_wrappingWidth);
            height = tl.getAscent() + tl.getDescent();
            width = _wrappingWidth;
            validText = false;
       }

       // Width is the widest visible line; height adds each further line's ascent, descent and
       // leading to the first line's ascent and descent.
       while ((tl = lbm.nextLayout (_wrappingWidth)) != null) {
           width = Math.max(width, tl.getVisibleAdvance());
           height += tl.getAscent() + tl.getDescent() + tl.getLeading();
       }

       // X and Y offsets of text bounds
       double xo = 0;
       double yo = 0;
       double x1 = 0;
       // xo and yo are the border box's top-left; x1 is the left edge of the full wrap-width box,
       // aligned the same way. Margin halves use integer division, so margins of 3 and 0
       // contribute 1.
       switch (anchor) {
            // Anchor on the left edge, vertically centred.
            case 1:
            {
                 xo += anchorScreen.x;
                 x1 += anchorScreen.x;
                 yo += anchorScreen.y - (margins.top + margins.bottom)/2 - height/2 - pad;
                 break;
            }
            // Anchor on the right edge, vertically centred.
            case 2:
            {
                 xo += anchorScreen.x - width - 2*pad - margins.left - margins.right;
                 x1 += anchorScreen.x - _wrappingWidth - 2*pad - margins.left - margins.right;
                 yo += anchorScreen.y - (margins.top+ margins.bottom)/2 - height/2 - pad;
                 break;
            }
            // Anchor at the top edge, horizontally centred.
            case 3:
            {
                 xo += anchorScreen.x - width/2d - pad - (margins.left + margins.right)/2;
                 x1 += anchorScreen.x - _wrappingWidth/2f - pad - (margins.left + margins.right)/2;
                 yo += anchorScreen.y;
                 break;
            }
            // Anchor at the bottom edge, horizontally centred.
            case 4:
            {
                 xo += anchorScreen.x - width/2d - pad - (margins.left + margins.right)/2;
                 x1 += anchorScreen.x - _wrappingWidth/2f - pad - (margins.left + margins.right)/2;
                 yo += anchorScreen.y - margins.top - margins.bottom - height - 2 * pad;
                 break;
            }
            // Anchor at the top-left corner.
            case 5:
            {
                 xo += anchorScreen.x; 
                 x1 += anchorScreen.x;
                 yo += anchorScreen.y;
                 break;
            }
            // Anchor at the bottom-left corner.
            case 6:
            {
                 xo += anchorScreen.x;
                 x1 += anchorScreen.x;
                 yo += anchorScreen.y - margins.top - margins.bottom - height - 2 * pad;
                 break;
            }
            // Anchor at the bottom-right corner.
            case 7:
            {
                 xo += anchorScreen.x - width - 2 * pad - margins.left - margins.right;
                 x1 += anchorScreen.x - _wrappingWidth - 2 * pad - margins.left - margins.right;
                 yo += anchorScreen.y - margins.top - margins.bottom - height - 2 * pad;
                 break;
            }
            // Anchor at the top-right corner.
            case 8:
            {
                 xo += anchorScreen.x - width - 2 * pad - margins.left - margins.right;
                 x1 += anchorScreen.x - _wrappingWidth - 2 * pad - margins.left - margins.right;
                 yo += anchorScreen.y;
                 break;
            }
            // Any other value centres the box on the anchor. Example: anchor (100, 50), width 80,
            // height 20, pad 1, margins 2 give xo = 100-40-1-2 = 57 and yo = 50-2-1-10 = 37, so an
            // 86-wide box spanning 57 to 143.
            default:
            {
                 xo = anchorScreen.x - width/2d - pad - (margins.left + margins.right)/2;
                 x1 = anchorScreen.x - _wrappingWidth/2f - pad - (margins.left + margins.right)/2;
                 yo += anchorScreen.y - (margins.top + margins.bottom)/2 - pad - height/2;
                 break;
            }
        }

       // Save the text bounds
       rawTextBoundsD = new Rectangle2D.Double(xo + margins.left + pad, yo + margins.top + pad, width, height);
       // The border box encloses the measured text plus margins and border on each side;
       // rawTextBoundsD sits inside it.
       borderBoundsD = new Rectangle2D.Double(xo, yo, margins.left + margins.right + width + 2*pad,  margins.top + margins.bottom + height + 2 * pad);
       // boundsD shares the border box's top and height but spans the whole wrap width, not only
       // the widest line.
       boundsD = new Rectangle2D.Double(x1, yo, margins.left + margins.right + _wrappingWidth + 2*pad,  margins.top + margins.bottom + height + 2 * pad);
       return true;
    }

    public Insets getMargins() {
         return margins;
    }

    /**
     * The given Insets object is stored by reference, so later changes to it alter the layout on
     * the next paint.
     */
    public void setMargins(Insets margins) {
        this.margins = margins;
    }

    /**
     * Builds the screen shape covering characters [begin, end), unrotated, by walking lines from
     * the start as drawText does.
     */
    private Shape getTextBounds(int begin, int end) {
       // -1 for either end means no range, so the whole text area is returned.
       if (begin == -1 || end == -1) return rawTextBoundsD;
       float ty = (float) rawTextBoundsD.y;
       lbm.setPosition(0); 
       float _wrappingWidth = subpixelRendering ? wrappingWidthD : Math.round(wrappingWidthD);

       TextLayout tl = lbm.nextLayout( _wrappingWidth);
       ty += tl.getAscent();

       // Find the line containing begin
       int soffset = 0; 
       // Advances until the current line contains begin; soffset ends as that line's start index.
       // Running out of lines falls back to the whole text area.
       while (lbm.getPosition() <= begin) {
                ty += tl.getDescent();
                soffset = lbm.getPosition();
                tl = lbm.nextLayout( _wrappingWidth );
                if (tl == null) return rawTextBoundsD;
                ty += tl.getLeading() + tl.getAscent();
       }
       float xo = getTextAnchor(tl);
       // When the range ends on the same line, the layout's own highlight shape, moved to the line
       // origin and baseline, is exact.
       if (lbm.getPosition() >= end) {
            Shape s = tl.getLogicalHighlightShape( begin - soffset, end - soffset);
            return AffineTransform.getTranslateInstance( xo, ty).createTransformedShape(s);
       }

       // Find beginning on a line
       Polygon poly = new Polygon();
       // Multi-line range: the polygon starts as a step shape from the left edge at the first
       // line's bottom, up past the begin character, to the right edge at its top.
       int index = begin - soffset;
       Rectangle r = tl.getLogicalHighlightShape( index, index+1).getBounds();
       poly.addPoint( (int) Math.floor(rawTextBoundsD.x), (int) ty + r.y + r.height + (int) tl.getLeading());
       poly.addPoint( (int) xo + r.x, (int) ty + r.y + r.height + (int) tl.getLeading());
       poly.addPoint( (int) xo + r.x, (int) ty + r.y);
       poly.addPoint( (int) Math.floor(rawTextBoundsD.x) + (int) Math.round(rawTextBoundsD.width), (int) ty + r.y);

       // Check for end == EOT
       if (end == lbm.nextOffset(Integer.MAX_VALUE)) {
            // When end is the end of the text, the shape closes along the bottom of the whole text
            // area.
            poly.addPoint( (int) Math.floor(rawTextBoundsD.x) + (int)Math.round( rawTextBoundsD.width), (int) Math.floor(rawTextBoundsD.y) + (int)Math.round( rawTextBoundsD.height));
            poly.addPoint( (int) Math.floor(rawTextBoundsD.x), (int) Math.floor(rawTextBoundsD.y) + (int)Math.round( rawTextBoundsD.height));
            return poly;
       }

       // Find the end of range
       int eoffset = soffset;
       // Otherwise finds the line holding end; eoffset ends as that line's start index.
       while (lbm.getPosition() < end) {
                ty += tl.getDescent();
                eoffset = lbm.getPosition();
                tl = lbm.nextLayout( _wrappingWidth );
                if (tl == null) return rawTextBoundsD;
                ty += tl.getLeading() + tl.getAscent();
       }

       // Extend the box in both directions
       xo = getTextAnchor( tl);
       // Highlight from end to the end of its line, whose left edge becomes the notch that closes
       // the polygon back to the left edge.
       r = tl.getLogicalHighlightShape( end - eoffset, lbm.getPosition() - eoffset).getBounds();
       poly.addPoint( (int) Math.floor( rawTextBoundsD.x) + (int) Math.round( rawTextBoundsD.width), (int) ty + r.y);
       poly.addPoint( r.x + (int) xo, (int) ty + r.y);
       poly.addPoint( r.x + (int) xo, (int) ty + r.y + r.height);
       poly.addPoint( (int) Math.floor( rawTextBoundsD.x), (int) ty + r.y + r.height);

       return poly;
    }

    /**
     * Highlighting selects the whole text; otherwise begin and end both equal the caret, which
     * turns off highlighting and draws only the caret.
     */
    public void drawText (Graphics2D gc, int caret, boolean highlight, Color hc)
    {
         if (highlight) 
             drawText (gc, caret, 0,
                 text.getIterator().getEndIndex(), hc);
         else
             drawText (gc, caret, caret, caret, hc);
    }

    /**
     * Draws selection and caret over an already painted annotation, using the bounds from the last
     * layout.
     */
    public void drawText (Graphics2D gc, int caret, int begin, int end, Color hc)
    {
         // Nothing has been laid out yet, so there are no lines to draw against.
         if (lbm == null) return;

         // Rotate
         AffineTransform saveAT = gc.getTransform();
         if (rotationAngle != 0.0) 
             gc.rotate(-rotationAngle, anchorScreen.x, anchorScreen.y);

         Color c = getTextColor();
         // A range counts as a highlight only when both ends are set and differ; reversed ends are
         // swapped below.
         boolean highlight = begin != -1 && end != -1 && begin != end;

         if (begin > end) {
              int swap = end;
              end = begin;
              begin = swap;
         }

         float _wrappingWidth = subpixelRendering ? wrappingWidthD : Math.round(wrappingWidthD);
    
         // Redraw highlighted text clipped to the highlight shape
         if (highlight) {
              gc.setColor( hc);
              Shape bb = getTextBounds (begin, end);
              // Text inside the highlight is redrawn in the inverse color; e.g. a highlight of (0,
              // 0, 255) gives text in (255, 255, 0).
              gc.fill( bb);
              // Highlighted text color is the not-color
              c = new Color( 255 - hc.getRed(), 255 - hc.getGreen(), 255 - hc.getBlue());
             
              // Redraw the text in the not-color
              LineBreakMeasurer save = lbm;
              // The private drawText reads the field lbm, so a temporary measurer over recolored
              // text is swapped in and the original restored afterwards.
              AttributedString tt = new AttributedString( text.getIterator());
              tt.addAttribute( TextAttribute.FOREGROUND, c);
              lbm = new LineBreakMeasurer( tt.getIterator(),  gc.getFontRenderContext());
              Shape clip = gc.getClip();
              gc.setClip( bb);
              drawText (gc, true, caret);
             
              // Restore
              gc.setClip( clip);
              lbm = save;
         }
         // Draw caret
         if (caret != -1) {
                 // Line positions step by the first line's full height, so lines of differing
                 // heights place the caret from that first height.
                 lbm.setPosition(0);

                 int offset = 0;
                 TextLayout tl = lbm.nextLayout( _wrappingWidth);
                 float yo = (float) rawTextBoundsD.y; 

                 if (!subpixelRendering)
                     yo  = Math.round(yo);

                 lbm.setPosition( 0);
                 tl = lbm.nextLayout( _wrappingWidth);
                 double dy = tl.getAscent() + tl.getDescent() + tl.getLeading();
                 // Moves to the line containing the caret; offset ends as that line's start index.
                 while (lbm.getPosition() < caret) {
                    offset = lbm.getPosition();
                    tl = lbm.nextLayout( _wrappingWidth);
                    if (tl == null) break;
                    yo += dy;
                 }

                 if (tl != null)
                    drawCaret (gc, caret - offset, getTextAnchor (tl), yo + tl.getAscent(), tl);
         }
         
             // textBounds is already in rotated screen coordinates, so the rotation is undone
             // before outlining it.
             gc.setTransform(saveAT);
             Stroke save = gc.getStroke();
             gc.setColor(Color.LIGHT_GRAY);
             gc.setStroke(textBorder);
             gc.draw(textBounds);
             gc.setStroke(save);
    }

    /**
     * Returns -1 when the point lies outside the text, otherwise the character index nearest the
     * point.
     */
    public int getCaretPosition (int x, int y) {
       if (textBounds == null || !textBounds.contains( x, y)) return -1;
       Point2D p = new Point2D.Double( x, y);
        
       // Rotate coordinates
       if (rotationAngle != 0.0)
       {
          // Rotating by +rotationAngle undoes the -rotationAngle used when painting, mapping the
          // screen point back into unrotated layout coordinates.
          AffineTransform at = AffineTransform.getRotateInstance ( rotationAngle, anchorScreen.x, anchorScreen.y);
          p = at.transform (p, p);
       }
       return getCaret (p);
    }

    protected int getCaret( Point2D p)
    {
       // Returns -1 when no layout exists yet or there is no text.
       if (lbm == null || text == null) return -1;
       lbm.setPosition(0);
       int offset = 0;

       float _wrappingWidth = subpixelRendering ? wrappingWidthD : Math.round(wrappingWidthD);
       TextLayout tl = lbm.nextLayout( _wrappingWidth);
       float yo = (float) rawTextBoundsD.y;

       lbm.setPosition(0);
       tl = lbm.nextLayout( _wrappingWidth);
       double dy = tl.getAscent() + tl.getDescent() + tl.getLeading();

       double py = p.getY();
       // Steps down one first-line height per line until the point's y lies in the current line; a
       // point below the last line gives -1.
       while (yo + dy  <= py)
       {
          offset = lbm.getPosition();
          tl = lbm.nextLayout( _wrappingWidth);
          if (tl == null) break;
          yo += dy;
       }
       if (tl == null) return -1;
       // x is measured from the line's aligned start, so the hit test works with the layout's own
       // coordinates.
       TextHitInfo thi = tl.hitTestChar((float) p.getX()- getTextAnchor(tl), (float) p.getY()-yo);
       int caret = 0;
       if (thi != null)
       caret = offset + thi.getInsertionIndex();
       return caret;
    }

    /**
     * Rounded, so it can differ slightly from the width used in subpixel layout.
     */
    public int getWrappingWidth () {
        return Math.round(wrappingWidthD);
    }

    public Shape[] getHandles() {
         // Before the first layout there is no anchor, so no handles are offered.
         if (anchorScreen == null) return new GeneralPath[0];

         // Clear handles 3 through 8
         Shape[] handles = super.getHandles();
         ((GeneralPath) handles[5]).reset();
         ((GeneralPath) handles[8]).reset();
         ((GeneralPath) handles[3]).reset();
         ((GeneralPath) handles[6]).reset();
         ((GeneralPath) handles[4]).reset();
         ((GeneralPath) handles[7]).reset();
         // The paths at indexes 3 through 8 are emptied and the others are kept from the
         // superclass, so the array must hold at least nine entries.
         return handles;
    }

    /**
     * When set, drawText paints each attribute run as its own string with an explicit font rather
     * than through TextLayout.draw.
     */
    private boolean svgRender = false;
    public void setSVGRender (boolean svg) {
        svgRender = svg;
    }


    /**Get the region of this object on the screen.
      * @return An Array containing the  FULL region containing
       the box immediately beneath the text.
      */
    public Shape[] getImageMapRegions() {
       // Both variants return the border box rotated about the anchor into screen coordinates;
       // this one reads the anchor's x and y fields, the other getX and getY.
       if (subpixelRendering)
           return getSubpixelImageMapRegions();
       // A copy of the border box is used, so rotating it does not change borderBoundsD.
       Rectangle2D rect = new Rectangle2D.Double(borderBoundsD.x, borderBoundsD.y, borderBoundsD.width, borderBoundsD.height);

       Shape imageMapRegion = rect;
       // Handle rotation
       if (rotationAngle != 0) {
          AffineTransform at = AffineTransform.getRotateInstance( -rotationAngle, anchorScreen.x, anchorScreen.y);
          imageMapRegion = at.createTransformedShape(rect);
       }
       return new Shape[] {imageMapRegion};
    }

    /**
     * One shape: the border box, rotated with the text when a rotation angle is set.
     */
    public Shape[] getSubpixelImageMapRegions() {
       Rectangle2D rect = new Rectangle2D.Double(borderBoundsD.x, borderBoundsD.y, borderBoundsD.width, borderBoundsD.height);
       Shape imageMapRegion = rect;
       if (rotationAngle != 0) {
          AffineTransform at = AffineTransform.getRotateInstance( -rotationAngle, anchorScreen.getX(), anchorScreen.getY());
          imageMapRegion = at.createTransformedShape(rect);
       }
       return new Shape[] {imageMapRegion};
    }

}
