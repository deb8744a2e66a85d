/*
 * Draws a Palette as a horizontal color strip, rendering into an offscreen image that paint only
 * copies to the screen. The image is created when the component becomes displayable or is resized,
 * and is redrawn whenever the bounds or palette change. Continuous palettes are shaded column by
 * column between vertices; discrete ones are filled in solid bands.
 */
package com.ralnoro.graphics.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

public class PaletteRepresentationPanel extends Component {
    protected Palette palette;
    /**
     * offscreen holds the rendered strip; tempOffscreen is not read in the code here.
     */
    Image offscreen,tempOffscreen;

    /**
     * The image can only be created once the component has a native peer and a non-empty size;
     * otherwise creation waits for setBounds.
     */
    public void addNotify() {
	super.addNotify();
	Dimension size = getSize();

	if ((size.width <=0 ) || (size.height <= 0))
	    return;
	
	offscreen = createImage(size.width, size.height);

	
	if (offscreen != null)
	    drawSelf(offscreen.getGraphics());
    }
    
    /**
     * A new image is made only for a non-zero size; a zero width or height keeps the previous
     * image and redraws it.
     */
    public void setBounds(int x, int y, int width, int height) {
	// keep the old image when the new size is empty
	if((width != 0) && (height != 0)) {
	    if(offscreen != null)
		offscreen.flush();

	    offscreen = createImage(width,height);
	}

	super.setBounds(x,y,width,height);
	if (offscreen != null) {
	    Graphics og = offscreen.getGraphics();
	    drawSelf(og);
	    og.dispose();
	}
    }

    public void paint(Graphics g) {
	if (offscreen != null)
		g.drawImage(offscreen,0,0,this);
    }
    
    public void setPalette(Palette newPalette) {
	palette = newPalette;
	if(offscreen != null) {
	    Graphics og = offscreen.getGraphics();
	    drawSelf(og);
	    og.dispose();
	}
	repaint();
    }

    public void drawSelf(Graphics g) {
	if(palette == null)
	    return;

	// The offscreen image starts at the component's own origin, not at its place in the parent.
	Rectangle bounds = new Rectangle(getSize());

	// Mode decides the drawing: shaded gradients per segment or solid bands colored by each
	// segment's left vertex.
	if(palette.getContinuous()) 
	    drawContinuousRamp(g,bounds);
	else
	    drawDiscreteRamp(g,bounds);
    }

    protected void drawContinuousRamp(Graphics g, Rectangle bounds) {
	for(int i = 0; i < palette.size() - 1; i++) {
	    ColorVertex tempEntry  = palette.getEntry(i);
	    ColorVertex tempEntry2 = palette.getEntry(i+1);
	    // Vertex values scale to pixel columns; with width 200, values 0.25 and 0.5 span columns
	    // 50 to 100.
	    int start = (int)(tempEntry.value*bounds.width);
	    int end   = (int)(tempEntry2.value*bounds.width);
	    drawShadedRect(g,bounds.x+start,bounds.y,end-start,
				       bounds.height,tempEntry.color,
				       tempEntry2.color);
	}
    }

    protected void drawShadedRect(Graphics g, int x, int y, int width, 
				  int height,Color color1, Color color2) {
	int red1   = color1.getRed();
	int red2   = color2.getRed();
	int green1 = color1.getGreen();
	int green2 = color2.getGreen();
	int blue1  = color1.getBlue();
	int blue2  = color2.getBlue();

	// A zero-width segment gets no step, avoiding division by zero.
	double redInc = (width == 0) ? 0.0 : (double)(red1 - red2)/(double)width;
	double greenInc = (width == 0) ? 0.0 : (double)(green1 - green2)/(double)width;
	double blueInc = (width == 0) ? 0.0 : (double)(blue1 - blue2)/(double)width;

	// The last column is inclusive and gets color2 exactly; the next segment starts on that same
	// column and redraws it.
	for(int i = x; i <= x+width; i++) {
	     g.setColor(new Color((int)(red1-redInc*(i-x)),
				  (int)(green1-greenInc*(i-x)),
				  (int)(blue1-blueInc*(i-x))));
	     g.drawLine(i,y,i,y+height);
	}
    }

    protected void drawDiscreteRamp(Graphics g, Rectangle bounds) {
	for(int i = 0; i < palette.size() - 1; i++) {
	    ColorVertex tempEntry  = palette.getEntry(i);
	    ColorVertex tempEntry2 = palette.getEntry(i+1);
	    int start = (int)(tempEntry.value*bounds.width);
	    int end   = (int)(tempEntry2.value*bounds.width);
	    // The last vertex never fills a band, matching the discrete layout where it only repeats
	    // the final color.
	    g.setColor(tempEntry.color);
	    g.fillRect(bounds.x+start,bounds.y,end-start,
				       bounds.height);
	}
    }
}
