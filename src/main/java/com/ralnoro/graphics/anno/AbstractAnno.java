package com.ralnoro.graphics.anno;

import com.ralnoro.graphics.util.UserDefinedMarkerInterface;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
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
import java.util.ArrayList;

/**
 * An abstract class representing an annotation object.  This base class provides general attributes
 * that are applicable to all annotations including alignment, justification, font, and tool
 * tip text.
 */
public abstract class AbstractAnno implements UserDefinedMarkerInterface {
	/*
	 * Dashed stroke used to render text borders.
	 */
	final static Stroke textBorder =  new BasicStroke(2f, BasicStroke.CAP_SQUARE, 
            BasicStroke.JOIN_BEVEL, 1f, new float[] { 8f, 4f }, 0f);
	/**
	 * Basic rendering attributes used for AttributedString and AttributedCharacterIterator.
	 */
	public static AttributedCharacterIterator.Attribute[] attributes;	
	
	static {
		// set up the attributes that are used for text rendering in this annotation
		attributes = new AttributedCharacterIterator.Attribute[7];
		// getIterator(attributes) keeps only these keys. A text attribute not listed here is not
		// read back when drawing.
		attributes[0] = TextAttribute.FOREGROUND;
		attributes[1] = TextAttribute.FONT;
		attributes[2] = TextAttribute.FAMILY;
		attributes[3] = TextAttribute.SIZE;
		attributes[4] = TextAttribute.WEIGHT;
		attributes[5] = TextAttribute.POSTURE;
		attributes[6] = TextAttribute.SUPERSCRIPT;
	}
	/**
	 * User defined name for the annotation.
	 */
	protected String name;
	
	/**
	 * The URL for the link, if any
	 */
	protected String url;
	
	/**
	 * The tooltip, if any
	 */
	protected String tooltip;
	
	/**
	 * Specifies the justification used for the label.
	 */
	protected int justify = 0;
	
	/**
	 * The LineBreakMeasurer used to lay out the text in the
	 * event the text is split over multiple lines
	 */
	protected LineBreakMeasurer lbm;
	
	/**
	 * The AttributedString that corresponds to the text label
	 */
	protected AttributedString as;
	
	/**
	 * Get the URL for the link, if any
	 * @return the URL
	 */
	public String getURL() {
		return url;
	}
	
	/**
	 * Set the URL for the link
	 * @param url
	 */
	public void setURL(String url) {
		this.url = url;
	}
	
	/**
	 * Get the tooltip, if any
	 * @return the tooltip
	 */
	public String getTooltip() {
		return tooltip;
	}
	
	/**
	 * Set the tooltip
	 * @param tooltip
	 */
	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}
	
	/**
	 * Move the annotation or one of its handles by the given amount.
	 * @param dx
	 * @param dy
	 * @param adjuster
	 * @param scaleIfHoldingCtrl
	 */
	public abstract void move(int dx, int dy, int adjuster, boolean scaleIfHoldingCtrl);
	
	/**
	 * For some annotations, an array of handles is available to change the annotation.
	 * @return The handles, if any.
	 */
	public abstract Shape[] getHandles();
	
	/**
	 * Annotation classes are responsible for rotating the points that they contains
	 * depending on the current orientation 
	 * @param angle - in degrees
	 */
	public abstract void setDiscreteOffset(double angle);
	
	/**
	 * Used to determine which of 8 (4,5,6,7,8 3,2,1) directions to travel in based on
	 * a handle and thus give the user visual feedback as to what the movement will be.
	 * @param changeHandleIndex - what handle was selected
	 * @return constant to indicate the direction
	 */
	public abstract int getHandleDirection(int changeHandleIndex);
    
    /**
	 * Scale the annotation about its center.  Does nothing by default.
	 */
	public void scaleFromCenter(int dx, int dy, boolean isShiftKeyDown) {}
	// do anything needed to reset adjuster variables, if needed
	public void resetAdjusters() {}
	    
	/**
	 * True if we should attempt to clip the annotation to the current subpanel bounds.
	 */
    protected boolean clip = false;
    /**
     * Stays -1 until setIndex is called.
     */
    protected int index = -1;
    
    /**
     * May be null. getDataBoundingBox then returns null.
     */
    protected AnnotationContainer container;
    
    /**
	 * Whether or not the annotation should use anti alias
	 */
	protected boolean antialias = true;
	
	/**
	 * Whether or not to use anti aliasing of text that is rendered.
	 * This may be a separate hint than antiAlias.
	 */
	protected boolean antialiasText = true;
	/**
	 * Value between 0 and 1 representing the transparency of the annotation.
	 */
	protected double transparency = 0;
	
	// for any needed mapping of data size to screen pixels
	protected double dataDPIScaleFactor = 1.0;  
	// for aspect ratio differences between X and Y
	protected double linearScaleFactor = 1.0;
	
	/**
	 * A field to hold the bounding box of this region.
	 */
	protected GeneralPath region = new GeneralPath();
	
	protected boolean subpixelRendering = false;
	
	/**
	 * 0 centers the text, 1 draws it rotated left of the bounds, 2 rotated right, 3 above, and any
	 * other value below.
	 */
	protected int textAnchor = 0;  // center the text by default
	
	protected String label = null;
	
	protected Font font = null;
	
	protected Color textColor = null;
	
    /**
     * Also used by getCaret and the caret redraw.
     */
    protected Rectangle2D.Double boundsD;
	
	protected Shape textBounds;
	
	protected double textAngle = 0;
	
	protected boolean badData = false;
	
    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    protected String group;
	    
    /**
     * Indicate whether we should try to clip this annotation to the
     * current subpanel bounds.
     * @return boolean clip
     */
    public boolean isClip() {
        return clip;
    }
    /**
     * Used to indicate if this annotation should be clipped to the current
     * subpanel bounds.
     * @param clip boolean to enforce clipping on render.
     */
    public void setClip(boolean clip) {
        this.clip = clip;
    }
    public int getIndex() {
        return index;
    }
    public void setIndex(int index) {
        this.index = index;
    }
    
    public int getTextAnchor() {
        return textAnchor;
    }
    public void setTextAnchor(int textAnchor) {
        this.textAnchor = textAnchor;
    }
    public String getLabel() {
        return label;
    }
    public void setLabel(String label) {
        this.label = label;
    }
    public Font getFont() {
        return font;
    }
    public void setFont(Font font) {
        this.font = font;
    }
    
    public Color getTextColor() {
        return textColor;
    }
    public void setTextColor(Color c) {
        textColor = c;
    }
    public Shape getRegion() {
        return region;
    }
    
    public Rectangle getObjectBounds() {
		// boundsD is never set in this class, so it must be assigned before this call and before
		// getCenter.
		return boundsD.getBounds();
}
    /**
     * Used for any annotation that is data aware and could be subject
     * to a scale factor.
     * @return the scale factor
     */
    public double getDataDPIScaleFactor() {
        return dataDPIScaleFactor;
    }
    
    public void setDataDPIScaleFactor(double dataDPIScaleFactor) {
        this.dataDPIScaleFactor = dataDPIScaleFactor;
    }
    
    public double getLinearSizeScaleFactor() {
        return linearScaleFactor;
    }
    
    public void setLinearScaleFactor(double dataDPIScaleFactor) {
        this.linearScaleFactor = dataDPIScaleFactor;
    }
    
    /**
     * Whether this annotation should use anti aliasing
     */
    public boolean isAntialias() {
        return antialias;
    }
    
    // These methods exist to provide a common way to detect anti aliasing hints
    // in the future, we can separate out text and data aliasing in annotations.
    public boolean isDataAntialias() {
        return antialias;
    }
    
    public boolean isTextAntialias() {
        return antialiasText;
    }
    
    
    /**
     * Sets up anti aliasing for the annotation
     * @param antialias 
     */
    public void setAntialias(boolean antialias) {
        this.antialias = antialias;
    }
    
    public void setDataAntialias(boolean antialias) {
        this.antialias = antialias;
    }
    
    public void setTextAntialias(boolean antialias) {
        this.antialiasText = antialias;
    }
    
    public void setSubpixelRendering(boolean subpixel) {
        this.subpixelRendering = subpixel;
    }
    
    /**
     * return true that this annotation is rendering with subpixel resolution
     */
    public boolean isSubpixelRendering() {
        return subpixelRendering;
    }

    public AnnotationContainer getContainer() {
        return container;
    }
    /**
     * A annotation may be associated with a container.
     * @param container
     */
    public void setContainer(AnnotationContainer container) {
        this.container = container;
    }
    
    /**
     * Paint this object to the specified graphics context
     * @param g2d
     */
    public abstract void paint(Graphics2D g2d);
    
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    
    
    public double getTransparency() {
		return transparency;
	}
    
    public void setTransparency(double transparency) {
		this.transparency = transparency;
	}
    
    /**
	 * Given a graphics context and the bounds of a rectangle, draw the attributed text into
	 * the rectangle.  If there is no text, then this should return null as the bounding box.
	 * @param gc
	 * @param bounds
	 * @return the bounding box of the text, if any.
	 */
	protected Shape drawText(Graphics2D gc, Rectangle bounds) {	    
		// Both are cleared first, so an empty or null label leaves lbm null. That makes the caret
		// and redraw methods return early.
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
		    lbm = new LineBreakMeasurer(
				as.getIterator(), gc.getFontRenderContext());
		
		    lbm.setPosition(0);
		    float width = bounds.width;
		    float height = bounds.height;
		    // The wrap width never falls below 10. A width of 30 with a pad of 12 gives 6, which
		    // is raised to 10.
		    int wrappingWidth = Math.max(10, bounds.width - 2*getPad());
		    TextLayout tl;
		    switch (textAnchor) {
		    case 1: 
		      // rotated text drawn to the left of the rectangle given
		      tl = lbm.nextLayout(Integer.MAX_VALUE);
		      height = tl.getAscent() + tl.getDescent();
		      // The gap is 20% of the line height. With ascent 12 and descent 3, height is 15 and
		      // vspace is 3.
		      float vspace = 0.2f*height;
		      width = tl.getVisibleAdvance();
		      // The baseline sits left of the rectangle by descent plus vspace, so after the -90
		      // degree turn the descenders stay vspace clear of the left edge.
		      float xo = (float)(bounds.x)-tl.getDescent()-vspace;
		      // Rotated text runs upward from yo, so center + width/2 centers it. With y 100,
		      // height 50 and a text width of 40, yo is 145 and the text spans 105 to 145.
		      float yo = bounds.y+(bounds.height/2)+width/2;
		      textBounds = new Rectangle((int)(bounds.x-height), (int)(yo-width-vspace), (int)(height+2*vspace), (int)(width+2*vspace));
		      // The rotation is undone about the same point below, so the caller's transform
		      // returns to its prior angle.
		      gc.rotate(-Math.PI/2, xo, yo);
		      AttributedCharacterIterator iter = as.getIterator(attributes);
		      gc.setFont((Font) iter.getAttribute (TextAttribute.FONT));
		      gc.setColor((Color) iter.getAttribute (TextAttribute.FOREGROUND));
		      gc.drawString(iter, xo, yo);
		      gc.rotate(Math.PI/2, xo, yo);
		      // Kept so getTextAngle can report how the last text was drawn, for placing selection
		      // handles.
		      textAngle = -Math.PI/2;
		      break;
		    case 2: 
		      // rotated text drawn to the right of the rectangle given
		      tl = lbm.nextLayout(Integer.MAX_VALUE);
		      height = tl.getAscent() + tl.getDescent();
		      vspace = 0.2f*height;
		      width = tl.getVisibleAdvance();
		      // Mirror of the left case. The ascent is added so that after the turn the ascenders
		      // stay vspace clear of the right edge.
		      xo = (float)(bounds.x+bounds.width)+tl.getAscent()+vspace;
		      yo = bounds.y+(bounds.height/2)+width/2;
		      textBounds = new Rectangle((bounds.x+bounds.width), (int)(yo-width-vspace), (int)(height+2*vspace), (int)(width+2*vspace));
		      gc.rotate(-Math.PI/2, xo, yo);
		      iter = as.getIterator(attributes);
		      gc.setFont((Font) iter.getAttribute (TextAttribute.FONT));
		      gc.setColor((Color) iter.getAttribute (TextAttribute.FOREGROUND));
		      gc.drawString(iter, xo, yo);
		      gc.rotate(Math.PI/2, xo, yo);
		      textAngle = -Math.PI/2;
		      break;
		    default: 
		      /*
		       * Need to find the vertical height of the text so we can center the text.  
		       * The AttributedString works best since its encapsulated in a LineBreakMeasurer
		       * in the event that we have multiple rows.
		       */
			  tl = lbm.nextLayout(wrappingWidth);
		      height = tl.getAscent() + tl.getDescent();
		      width = tl.getVisibleAdvance();
		      vspace = 0.2f*height;
		      while((tl = lbm.nextLayout(wrappingWidth)) != null) {
		          width = Math.max(width, tl.getVisibleAdvance());
				  height += tl.getAscent() + tl.getDescent() + tl.getLeading();
			  }
		      int twidth = Math.round(width);
		      // xo is the left edge of the widest line, centered in the rectangle.
		      xo = (float)(bounds.x+(bounds.width/2))-width/2;
		      
		      // set the target bounds to be drawn in the middle of the rectangle given
		      if (this.textAnchor == 0) {
		          yo = (float)(bounds.y+(bounds.height/2))-height/2;
			      // In the centered case the text box is clamped to the rectangle. Above and below
			      // keep the full text height.
			      textBounds = new Rectangle((int)Math.max(xo-vspace, bounds.x), (int)Math.max(yo-vspace, bounds.y), 
			    		  (int)Math.min(bounds.width, width+2*vspace), (int)Math.min(bounds.height, height+2*vspace));
		      }
		      else if (this.textAnchor == 3) {	// above
		    	  // The whole text block ends vspace above the top of the rectangle.
		    	  yo = (bounds.y-height)-vspace;
			      textBounds = new Rectangle((int)Math.max(xo-vspace, bounds.x), (int)(yo-vspace), 
			    		  (int)Math.min(bounds.width, width+2*vspace), (int)(height+2*vspace));
		      }
		      else {	// must be below alignment
		    	  // The block starts vspace below the bottom of the rectangle.
		    	  yo = (bounds.y+bounds.height+vspace);
			      textBounds = new Rectangle((int)Math.max(xo-vspace, bounds.x), (int)(yo-vspace), 
			    		  (int)Math.min(bounds.width, width+2*vspace), (int)(height+2*vspace));
		      }
		      // The measuring pass used up the measurer, so it is rewound before drawing.
		      lbm.setPosition(0);
		      // The int overload of getTextAnchor needs a rounded start and width.
		      int start = Math.round(xo);
		      tl = lbm.nextLayout(wrappingWidth);
		      // Each line is placed inside the widest line's span according to justify.
		      xo = getTextAnchor(tl, start, twidth);
		      int curPos = 0;
		      // yo was the top of the block. Adding the ascent gives the first baseline.
		      yo += tl.getAscent();
		      // [curPos, nextPos) is the range of the current line. The sub-iterator keeps the
		      // string's font and color for just that line.
		      int nextPos = lbm.getPosition();
		      while(true) {
			      iter = as.getIterator(attributes, curPos, nextPos);
			      gc.setFont((Font) iter.getAttribute (TextAttribute.FONT));
			      gc.setColor((Color) iter.getAttribute (TextAttribute.FOREGROUND));
			      gc.drawString(iter, xo, yo);
			      // The step is this line's descent plus the next line's leading and ascent, the
			      // same sum the measuring pass used.
			      yo += tl.getDescent();
			      tl = lbm.nextLayout(wrappingWidth);
			      if (tl == null) {
			          break;
			      }
			      xo = getTextAnchor(tl, start, twidth);
			      yo += tl.getLeading()+tl.getAscent();
			      curPos = nextPos;
			      nextPos = lbm.getPosition();
			  }
		      // Unrotated text reports an angle of 0.
		      textAngle = 0;
		      break;
		    }
		}
		else {
			// Repeated so an empty label also resets the angle.
			this.textBounds = null;
			textAngle = 0;
		}
		return textBounds;
	}
	
	/**
	 * Given a graphics context and the bounds of a rectangle, draw the attributed text into
	 * the rectangle.  If there is no text, then this should return null as the bounding box.
	 * @param gc
	 * @param bounds
	 * @return the bounding box of the text, if any.
	 */
	protected Shape drawText(Graphics2D gc, Rectangle2D bounds) {	    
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
		    lbm = new LineBreakMeasurer(
				as.getIterator(), gc.getFontRenderContext());
		
		    lbm.setPosition(0);
		    float width = (float)bounds.getWidth();
		    float height = (float)bounds.getHeight();
		    // Same layout as the Rectangle overload, but kept in float, with no rounding of start
		    // or width.
		    float wrappingWidth = (float)Math.max(10.0, bounds.getWidth() - 2*getPad());
		    TextLayout tl;
		    switch (textAnchor) {
		    case 1: 
		      // rotated text drawn to the left of the rectangle given
		      tl = lbm.nextLayout(Integer.MAX_VALUE);
		      height = tl.getAscent() + tl.getDescent();
		      float vspace = 0.2f*height;
		      width = tl.getVisibleAdvance();
		      float xo = (float)(bounds.getX()-tl.getDescent()-vspace);
		      float yo = (float)(bounds.getY()+(bounds.getHeight()/2)+width/2);
		      textBounds = new Rectangle2D.Double(bounds.getX()-height, yo-width-vspace, height+2*vspace, width+2*vspace);
		      gc.rotate(-Math.PI/2, xo, yo);
		      AttributedCharacterIterator iter = as.getIterator(attributes);
		      gc.setFont((Font) iter.getAttribute (TextAttribute.FONT));
		      gc.setColor((Color) iter.getAttribute (TextAttribute.FOREGROUND));
		      gc.drawString(iter, xo, yo);
		      gc.rotate(Math.PI/2, xo, yo);
		      textAngle = -Math.PI/2;
		      break;
		    case 2: 
		      // rotated text drawn to the right of the rectangle given
		      tl = lbm.nextLayout(Integer.MAX_VALUE);
		      height = tl.getAscent() + tl.getDescent();
		      vspace = 0.2f*height;
		      width = tl.getVisibleAdvance();
		      xo = (float)(bounds.getX()+bounds.getWidth()+tl.getAscent()+vspace);
		      yo = (float)(bounds.getY()+(bounds.getHeight()/2)+width/2);
		      textBounds = new Rectangle2D.Double(bounds.getX()+bounds.getWidth(), yo-width-vspace, 
		    		  height+2*vspace, width+2*vspace);
		      gc.rotate(-Math.PI/2, xo, yo);
		      iter = as.getIterator(attributes);
		      gc.setFont((Font) iter.getAttribute (TextAttribute.FONT));
		      gc.setColor((Color) iter.getAttribute (TextAttribute.FOREGROUND));
		      gc.drawString(iter, xo, yo);
		      gc.rotate(Math.PI/2, xo, yo);
		      textAngle = -Math.PI/2;
		      break;
		    default: 
		      /*
		       * Need to find the vertical height of the text so we can center the text.  
		       * The AttributedString works best since its encapsulated in a LineBreakMeasurer
		       * in the event that we have multiple rows.
		       */
			  tl = lbm.nextLayout(wrappingWidth);
		      height = tl.getAscent() + tl.getDescent();
		      width = tl.getVisibleAdvance();
		      vspace = 0.2f*height;
		      while((tl = lbm.nextLayout(wrappingWidth)) != null) {
		          width = Math.max(width, tl.getVisibleAdvance());
				  height += tl.getAscent() + tl.getDescent() + tl.getLeading();
			  }
		      float twidth = width;
		      xo = (float)(bounds.getX()+(bounds.getWidth()/2.0)-width/2);
		      
		      // set the target bounds to be drawn in the middle of the rectangle given
		      if (this.textAnchor == 0) {
		          yo = (float)(bounds.getY()+(bounds.getHeight()/2.0)-height/2);
			      textBounds = new Rectangle2D.Double(Math.max(xo-vspace, bounds.getX()), 
			    		  Math.max(yo-vspace, bounds.getY()), 
			    		  Math.min(bounds.getWidth(), width+2*vspace), Math.min(bounds.getHeight(), height+2*vspace));
		      }
		      else if (this.textAnchor == 3) {	// above
		    	  yo = (float)(bounds.getY()-height-vspace);
			      textBounds = new Rectangle2D.Double(Math.max(xo-vspace, bounds.getX()), 
			    		  yo-vspace, Math.min(bounds.getWidth(), width+2*vspace), height+2*vspace);
		      }
		      else {	// must be below alignment
		    	  yo = (float)(bounds.getY()+bounds.getHeight()+vspace);
			      textBounds = new Rectangle2D.Double(Math.max(xo-vspace, bounds.getX()), 
			    		  yo-vspace, Math.min(bounds.getWidth(), width+2*vspace), height+2*vspace);
		      }
		      lbm.setPosition(0);
		      float start = xo;
		      tl = lbm.nextLayout(wrappingWidth);
		      xo = getTextAnchor(tl, start, twidth);
		      int curPos = 0;
		      yo += tl.getAscent();
		      int nextPos = lbm.getPosition();
		      while(true) {
			      iter = as.getIterator(attributes, curPos, nextPos);
			      gc.setFont((Font) iter.getAttribute (TextAttribute.FONT));
			      gc.setColor((Color) iter.getAttribute (TextAttribute.FOREGROUND));
			      gc.drawString(iter, xo, yo);
			      yo += tl.getDescent();
			      tl = lbm.nextLayout(wrappingWidth);
			      if (tl == null) {
			          break;
			      }
			      xo = getTextAnchor(tl, start, twidth);
			      yo += tl.getLeading()+tl.getAscent();
			      curPos = nextPos;
			      nextPos = lbm.getPosition();
			  }
		      textAngle = 0;
		      break;
		    }
		}
		else {
			textBounds = null;
			textAngle = 0;
		}
		return textBounds;
	}

	/**
	 * Redraw the previously laid out text of the annotation and/or its caret.
	 * @param gc
	 * @param paint whether to draw the text itself
	 * @param caretColor if not null, the text is drawn in this color
	 * @param caretPos caret position, or -1 for no caret
	 */
	public void drawText(Graphics2D gc, boolean paint, Color caretColor, int caretPos) {		
		// Works only after one of the drawText layout methods has built lbm. It lays out from
		// boundsD, not from the rectangle last passed in, and leaves textBounds and textAngle
		// unchanged.
		if (lbm == null) {
			return;
		}
		// boundsD may hold a negative width or height while being dragged, so it is normalized
		// first.
		Rectangle2D.Double bounds = flipIfNeeded(boundsD);
		// Recoloring the whole string needs a new measurer, because the old one keeps the text it
		// was built from. The block after the switch puts textColor back and rebuilds it again.
		if (paint && caretColor != null) {
		    as.addAttribute(TextAttribute.FOREGROUND, caretColor);
		    lbm = new LineBreakMeasurer(
					as.getIterator(), gc.getFontRenderContext());
		}
		lbm.setPosition(0);
		float width = (float)bounds.width;
		float height = (float)bounds.height;
		// Rounded up to a whole pixel for nextLayout.
		int wrappingWidth = (int)Math.ceil(Math.max(10.0, bounds.width - 2*getPad()));
		TextLayout tl;
		float xo, yo;
        switch (textAnchor) {
        case 1: 
          // rotated text drawn to the left of the rectangle given
          tl = lbm.nextLayout(Integer.MAX_VALUE);
          height = tl.getAscent() + tl.getDescent();
          float vspace = 0.2f*height;
          width = tl.getVisibleAdvance();
          xo = (float)(bounds.x-tl.getDescent()-vspace);
          yo = (float)(bounds.y+(bounds.height/2.0)+width/2);
	      gc.rotate(-Math.PI/2, xo, yo);
          if (paint) {
              AttributedCharacterIterator iter = as.getIterator(attributes);
              gc.setFont((Font) iter.getAttribute (TextAttribute.FONT));
              gc.setColor((Color) iter.getAttribute (TextAttribute.FOREGROUND));
              gc.drawString(iter, xo, yo);
          }
          if (caretPos != -1) {
              drawCaret(gc, caretPos, xo, yo, tl);
          }
	      gc.rotate(Math.PI/2, xo, yo);
          break;
        case 2: 
          // rotated text drawn to the right of the rectangle given
          tl = lbm.nextLayout(Integer.MAX_VALUE);
          height = tl.getAscent() + tl.getDescent();
          vspace = 0.2f*height;
          width = tl.getVisibleAdvance();
          xo = (float)(bounds.x+bounds.width+tl.getAscent()+vspace);
          yo = (float)(bounds.y+(bounds.height/2.0)+width/2);
	      gc.rotate(-Math.PI/2, xo, yo);
          if (paint) {
	          AttributedCharacterIterator iter = as.getIterator(attributes);
              gc.setFont((Font) iter.getAttribute (TextAttribute.FONT));
              gc.setColor((Color) iter.getAttribute (TextAttribute.FOREGROUND));
              gc.drawString(iter, xo, yo);
          }
          if (caretPos != -1) {
              drawCaret(gc, caretPos, xo, yo, tl);
          }
	      gc.rotate(Math.PI/2, xo, yo);
          break;
        default: 
          /*
           * Need to find the vertical height of the text so we can center the text.  
           * The AttributedString works best since its encapsulated in a LineBreakMeasurer
           * in the event that we have multiple rows.
           */
	      tl = lbm.nextLayout(wrappingWidth);
	      height = tl.getAscent() + tl.getDescent();
	      width = tl.getVisibleAdvance();
	      vspace = 0.2f*height;
	      while((tl = lbm.nextLayout(wrappingWidth)) != null) {
	          width = Math.max(width, tl.getVisibleAdvance());
			  height += tl.getAscent() + tl.getDescent() + tl.getLeading();
		  }
          int twidth = Math.round(width);
          // Same centered start as in the Rectangle overload, computed from the normalized bounds.
          int start = (int)Math.round(bounds.x+(bounds.width-width)/2);
          // set the target bounds to be drawn in the middle of the rectangle given
          if (this.textAnchor == 0) {
              yo = (float)(bounds.y+(bounds.height/2.0)-height/2);
          }
          else if (this.textAnchor == 3) {	// above
        	  yo = (float)(bounds.y-height-vspace);
          }
          else {	// must be below alignment
        	  yo = (float)(bounds.y+bounds.height+vspace);
          }
          // Rewound after measuring, as in the layout pass.
          lbm.setPosition(0);
		  tl = lbm.nextLayout(wrappingWidth);
		  xo = getTextAnchor(tl, start, twidth);
          int prev = 0;
          yo += tl.getAscent();
          int next = lbm.getPosition();
		  while(true) {
              if (paint) {
		          AttributedCharacterIterator iter = as.getIterator(attributes, prev, next);
                  gc.setFont((Font) iter.getAttribute (TextAttribute.FONT));
                  gc.setColor((Color) iter.getAttribute (TextAttribute.FOREGROUND));

                  gc.drawString(iter, xo, yo);
              }
              // The caret is drawn only on the line whose range [prev, next) holds it, and its
              // index is made relative to that line. An index equal to a line's end belongs to the
              // next line, except at the end of the text, where it belongs to the last line.
              if (caretPos != -1 && caretPos >= prev
                      && (caretPos < next || next == as.getIterator().getEndIndex())) {
                  drawCaret(gc, caretPos-prev, xo, yo, tl);
              }
              yo += tl.getDescent();
		      tl = lbm.nextLayout(wrappingWidth);
		      if (tl == null) {
		          break;
		      }
		      xo = getTextAnchor(tl, start, twidth);
		      prev = next;
		      next = lbm.getPosition();
		      yo += tl.getLeading()+tl.getAscent();
		  }
          break;
        }
        // Runs whenever a caret color was given, even if paint was false, and puts the text color
        // back.
        if (caretColor != null) {	// meaning we are trying to set it back to the text color
		    as.addAttribute(TextAttribute.FOREGROUND, textColor);
			lbm = new LineBreakMeasurer(
					as.getIterator(), gc.getFontRenderContext());
        }
  }

    /**
     * Draws the strong caret twice, white and then black one pixel to the right, so it shows on
     * light or dark text. The last translate undoes both shifts.
     */
    protected void drawCaret(Graphics2D gc, int caretPos, float xo, float yo, TextLayout tl) {
        Shape[] carets = tl.getCaretShapes(caretPos);
        gc.setColor(Color.white);
        gc.translate(xo, yo);
        gc.draw(carets[0]);
        gc.translate(1, 0);
        gc.setColor(Color.black);
        gc.draw(carets[0]);
        gc.translate(-xo-1, -yo);
    }
	/**
	 * Get the angle of the last rendered text.  This may be needed to know what
	 * we should based the selection handles on.
	 * @return the text angle in radians
	 */
	public double getTextAngle() {
		return this.textAngle;
	}
    
	/**
	 * Return true if this annotation is in data space
	 */
    public abstract boolean isInDataSpace();
    /**
	 * Return the data bounding box of the container, or null if this annotation
	 * has no container.
	 * @return the data bounding box
	 */
	public Rectangle getDataBoundingBox() {
	    // There is no data box without a container.
	    if (container == null) {
	        return null;
	    }
	    return container.getDataBoundingBox();
	}
    
    /**
     * Get the area covered by the text region.
     * @return the text bounds, or an empty rectangle if there are none
     */
    public Shape getTextBoundingBox() {
        // Returns an empty rectangle rather than null when nothing was drawn.
        if (textBounds != null) {
            return textBounds;
        }
        else {
            return new Rectangle();
        }
    }
    /**
     * Return the center of this region.  
     * @return point representing the center of this region.
     */
    public Point2D getCenter() {
        // The center of the stored bounds, which are not normalized.
        return new Point2D.Double(this.boundsD.getCenterX(), this.boundsD.getCenterY());
    }
    
    /**
	 * Return the caret position for the most recent paint region or -1 if this is not an editable annotation.
	 * @param p - the point to hit test
	 * @return the caret position
	 */
	protected int getCaret(Point2D p) {
		// -1 also covers a label that was never laid out.
		if (lbm == null || label == null) {
			return -1;
		}
		int size = label.length();
		lbm.setPosition(0);
	    float width = (float)boundsD.getWidth();
	    float height = (float)boundsD.getHeight();
	    // The wrap width is rounded down here.
	    int wrappingWidth = Math.max(10, (int)Math.floor(width) - 2*getPad());
	    TextLayout tl;
	    int offset = 0;
		Rectangle bounds = boundsD.getBounds();
		float xo, yo;
	    switch (textAnchor) {
	    case 1: 
	      // rotated text to the left of the rectangle given
	      tl = lbm.nextLayout(Integer.MAX_VALUE);
	      height = tl.getAscent() + tl.getDescent();
	      float vspace = 0.2f*height;
	      width = tl.getVisibleAdvance();
	      xo = (bounds.x)-(tl.getDescent())-vspace;
	      yo = (bounds.y+(bounds.height/2)+width/2);
	      // The rotated text was drawn after a -90 degree turn about (xo, yo), so turning the
	      // point +90 degrees about the same origin brings it into the unrotated line's space. The
	      // transform writes into p, so the caller's point is overwritten.
	      p = AffineTransform.getRotateInstance(Math.PI/2, xo, yo).transform(p, p);
	      break;
	    case 2: 
	      // rotated text to the right of the rectangle given
	      tl = lbm.nextLayout(Integer.MAX_VALUE);
	      height = tl.getAscent() + tl.getDescent();
	      vspace = 0.2f*height;
	      width = tl.getVisibleAdvance();
	      xo = (bounds.x+bounds.width)+tl.getAscent()+vspace;
	      yo = (bounds.y+(bounds.height/2)+width/2);
	      p = AffineTransform.getRotateInstance(Math.PI/2, xo, yo).transform(p, p);
	      break;
	    default: 
	      /*
	       * Need to find the vertical height of the text so we can center the text.  
	       * The AttributedString works best since its encapsulated in a LineBreakMeasurer
	       * in the event that we have multiple rows.
	       */
		  tl = lbm.nextLayout(wrappingWidth);
	      height = tl.getAscent() + tl.getDescent();
	      width = tl.getVisibleAdvance();
	      vspace = 0.2f*height;
	      while((tl = lbm.nextLayout(wrappingWidth)) != null) {
	          width = Math.max(width, tl.getVisibleAdvance());
			  height += tl.getAscent() + tl.getDescent() + tl.getLeading();
		  }
	      int twidth = Math.round(width);
	      int start = Math.round(bounds.x+(bounds.width/2)-width/2);
	      // set the target bounds to be drawn in the middle of the rectangle given
	      if (this.textAnchor == 0) {
	          yo = (bounds.y+(bounds.height/2))-height/2;
	      }
	      else if (this.textAnchor == 3) {	// above
	    	  yo = (bounds.y-height)-vspace;
	      }
	      else {	// must be below alignment
	    	  yo = (bounds.y+bounds.height+vspace);
	      }

	      lbm.setPosition(0);
		  tl = lbm.nextLayout(wrappingWidth);
		  xo = getTextAnchor(tl, start, twidth);
		  // The line step is taken from the first line only.
		  double dy = tl.getAscent()+tl.getDescent()+tl.getLeading();
		  double py = p.getY();
		  // Walks down one line at a time while the point lies below the current line's bottom.
		  // Every step uses the first line's height, dy. offset ends as the character index where
		  // the hit line starts.
		  while(yo+dy <= py) {
			  offset = lbm.getPosition();
		      tl = lbm.nextLayout(wrappingWidth);
		      if (tl == null) {
		          break;
		      }
		      xo = getTextAnchor(tl, start, twidth);
		      yo +=dy;
		  }
	      break;
	    }
	    // The point lies below the last line, so the caret goes after the final character.
	    if (tl == null) {
	        return size;
	    }
		TextHitInfo thi = tl.hitTestChar((float)p.getX()-xo, (float)p.getY()-yo);
		int caret = 0;
		if (thi != null) {
			caret = offset + thi.getInsertionIndex();
		}
        // The hit index can run past the text, so it is clamped to the label length.
        if (caret > size) {
            caret = size;
        }
        // The result is always in the range 0 to the label length.
        return caret;
	}
	
	/**
	 * Get the justification mode
	 * @return the justification mode
	 */
	public int getJustify() {
		return justify;
	}

	/**
	 * Set the justification mode
	 * @param justify - 1 for left, 2 for right, anything else centers
	 */
	public void setJustify(int justify) {
		// 1 is left, 2 is right, and any other value centers each line within the widest line.
		this.justify = justify;
	}
	
	protected float getTextAnchor(TextLayout tl, int xo, int totalWidth) {
		float start;
		// The advance is cut to an int before justifying. With totalWidth 100 and an advance of
		// 61.7, the width is 61 and a centered start is xo + 19.5.
		int width = (int)tl.getVisibleAdvance();
		if (justify == 2) {	// right
			start = xo + totalWidth - width;
		}
		else if (justify == 1) {	// left
			start = xo;
		}
		else {
			start = xo +  (totalWidth-width)/2f;
		}
		return start;
	}
	
	/**
	 * Float form of the anchor, with no truncation of the advance.
	 */
	protected float getTextAnchor(TextLayout tl, float xo, float totalWidth) {
		float start;
		float width =  tl.getVisibleAdvance();
		if (justify == 2) {	// right
			start = xo + totalWidth - width;
		}
		else if (justify == 1) {	// left
			start = xo;
		}
		else {
			start = xo +  (totalWidth-width)/2;
		}
		return start;
	}
	
	/**
	 * The default pad is 0. An override shrinks the wrap width by twice its value.
	 */
	protected int getPad() {
		return 0;
	}
	
	/**
	 * Returns the same instance when neither size is negative. Otherwise it returns a new
	 * rectangle with positive sizes, so x 50 with width -20 becomes x 30 with width 20.
	 */
	protected Rectangle2D.Double flipIfNeeded(Rectangle2D.Double bounds) {
        Rectangle2D.Double r = bounds;
        if (bounds.width < 0 || bounds.height < 0) {
            double x = bounds.x, y = bounds.y, width = bounds.width, height = bounds.height;
            if (width < 0) {
                x += width;
                width *= -1;
            }
            if (height < 0) {
                y += height;
                height *= -1;
            }
            r = new Rectangle2D.Double(x, y, width, height);
        }
        // Only a rectangle with a negative size is copied.
        return r;
    }
    public boolean isBadData() {
        return badData;
    }
    /**
     * Undo the most recent move of this annotation.
     */
    public abstract void undoMove();
	public abstract ArrayList<Point> getAllScreenPoints();
	public abstract void setAllScreenPoints(ArrayList<Point> pts);
    public abstract ArrayList<PointAndSpace> getAllPointAndSpacePoints();
    public abstract void setAllPointAndSpacePoints(ArrayList<PointAndSpace> pts);
    public abstract void drawText(Graphics2D g, int caretPos, boolean paint, Color caretColor);
    public abstract int getCaretPosition(int x, int y);	// x, y are screen coordinates

    // for user defined marker transformation interface
    // defining this here so that not required for all annotation classes
    protected double xOffset = 0;
    protected double yOffset = 0;
    protected double xScale = 1;
    protected double yScale = 1;
    protected double rotation = 0;
    /**
     * Get the marker x offset in fractional data coordinate space
     * @return marker offset in x direction as fraction of marker size
     */
    public double getMarkerOffsetX() {
        return xOffset;
    }
    /**
     * Set the marker x offset in fractional data coordinate space
     * @param offset marker offset in x direction as fraction of marker size
     */
    public void setMarkerOffsetX(double offset) {
        xOffset = offset;
    }
    /**
     * Get the marker y offset in fractional data coordinate space
     * @return marker offset in y direction as fraction of marker size
     */
    public double getMarkerOffsetY() {
        return yOffset;
    }
    /**
     * Set the marker y offset in fractional data coordinate space
     * @param offset marker offset in y direction as fraction of marker size
     */
    public void setMarkerOffsetY(double offset) {
        yOffset = offset;
    }
    /**
     * Get the marker x scale factor
     * @return marker scale factor in x direction as fraction of marker size
     */
    public double getMarkerScaleX() {
        return xScale;
    }
    /**
     * Set the marker x scale factor
     * @param scale marker scale factor in x direction as fraction of marker size
     */
    public void setMarkerScaleX(double scale) {
        xScale = scale;
    }
    /**
     * Get the marker y scale factor
     * @return marker scale factor in y direction as fraction of marker size
     */
    public double getMarkerScaleY() {
        return yScale;
    }
    /**
     * Set the marker y scale factor
     * @param scale marker scale factor in y direction as fraction of marker size
     */
    public void setMarkerScaleY(double scale) {
        yScale = scale;
    }            
    public double getMarkerRotation() {
        return rotation;
    }
    /**
     * Set the marker rotation angle in degrees
     * @param angle
     */
    public void setMarkerRotation(double angle) {
        rotation = angle;
    }
    
    
    /* (non-Javadoc)
	 * @see com.ralnoro.graphics.util.UserDefinedMarkerInterface#paint(java.awt.Graphics2D, java.awt.Color, java.awt.Color, int, int, int, int)
	 */
    public void paint(Graphics2D g2d, Color color, Color edgeColor, int x, int y, int w, int h) {}


    /**
     * Paint as a marker at the given location.  Does nothing by default.
     * @param g2d Graphics2D handle
     * @param color marker color
     * @param edgeColor outline color
     * @param x x coordinate to draw
     * @param y y coordinate to draw
     * @param w width
     * @param h height
     */
	public void paint(Graphics2D g2d, Color color, Color edgeColor, double x, double y, int w, int h) {}
    
    /* (non-Javadoc)
	 * @see com.ralnoro.graphics.util.UserDefinedMarkerInterface#getImageMapRegions()
     * return the shape collection of regions defined as image map regions
     */
    public Shape[] getImageMapRegions() {
        // by default return the outer region
        return new Shape[]{getRegion()};
    }

    /**
     * Converts each int screen point without loss.
     */
    public ArrayList<Point2D.Double> getAllScreenPoint2Ds() {
        ArrayList<Point> pts = getAllScreenPoints();
        // A null list passes through as null instead of an empty list.
        if (pts == null) {
            return null;
        }
        ArrayList<Point2D.Double> dpts = new ArrayList<Point2D.Double>();
        for (Point p: pts) {
            dpts.add(getPoint(p));
        }
        return dpts;
    }
    public void setAllScreenPoint2Ds(ArrayList<Point2D.Double> points) {
        // null is forwarded so implementations see the same value.
        if (points == null) {
            setAllScreenPoints(null);
            return;
        }
        ArrayList<Point> pts = new ArrayList<Point>();
        for (Point2D.Double p: points) {
            pts.add(getPoint(p));
        }
        setAllScreenPoints(pts);
    }
    public static Point getPoint(Point2D.Double pt) {
        // Math.round rounds halves up, so 2.5 becomes 3 and -2.5 becomes -2.
        return new Point((int)Math.round(pt.getX()), (int)Math.round(pt.getY()));
    }
    static Point2D.Double getPoint(Point pt) {
        // Widening from int keeps the exact value.
        return new Point2D.Double(pt.getX(), pt.getY());
    }
}
