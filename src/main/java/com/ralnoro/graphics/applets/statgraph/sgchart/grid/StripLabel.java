/*
 * A JLabel that paints a colored band behind its text, covering the fraction low..high of its
 * width, with optional vertical outline lines at both edges of the band. paintComponent draws the
 * background and the band itself, then lets JLabel draw the text with opacity turned off so the
 * band is not painted over. Under NUMERIC_TRUNCATE, setBounds records whether the preferred width
 * fits, and paintComponent then draws "*" instead of text that does not fit. A font size change
 * asks the parent to lay out again.
 */
package com.ralnoro.graphics.applets.statgraph.sgchart.grid;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;

public class StripLabel extends JLabel implements PropertyChangeListener {
  // Highlighted range as fractions of the label width (0 = left, 1 = right)
  protected double low;
  protected double high;
  
  // Optional highlight color and outline color

  protected Color hilite;
  protected Color hiliteOutline;
  
  public static final int NONE = 0;
  public static final int NUMERIC_TRUNCATE = 1;
  
  protected int fitPolicy = NONE;

  public StripLabel(String text) {
    this(text, 0, 0);
  }
  
  /**
   * Rejects a range outside 0..1 or one with low above high. The label registers itself for its
   * own "font" property, so propertyChange runs on font changes.
   */
  public StripLabel(String text, double low, double high) {
    super(text);
    if (low < 0 || low > 1 || high < 0
        || high > 1 || low > high)
      throw new IllegalArgumentException(
          "invalid range (" + low + "," + high + ")");
    
    this.low = low;
    this.high = high;
    this.addPropertyChangeListener("font", this);
  }
  
  public double getLow() {return low;}
  public void setLow(double value) {
    if (value < 0 || value > 1)
      throw new IllegalArgumentException(
          "invalid low " + value);
    low = value;
  }

  public double getHigh() {return high;}
  public void setHigh(double value) {
    if (value < 0 || value > 1)
      throw new IllegalArgumentException(
          "invalid high " + value);
    high = value;
  }

  public Color getHilte() {return hilite;}
  public void setHilite(Color color) {hilite = color;}

  public Color getHilteOutline() {return hiliteOutline;}
  public void setHiliteOutline(Color color) {hiliteOutline = color;}

  public int getFitPolicy() {return fitPolicy;}
  public void setFitPolicy(int policy) {fitPolicy = policy;}

  // Recalculate layout if font size changes.

  public void propertyChange(PropertyChangeEvent pce) {
    Font oldFont = (Font) pce.getOldValue();
    Font newFont = (Font) pce.getNewValue();
    if (oldFont != null && newFont != null
        && oldFont.getSize() != newFont.getSize()) {
      if (this.getParent() != null)
        this.getParent().validate();
    }
  }

  public void paintComponent(Graphics g) {
    Dimension d = this.getSize();
    // Fractions map to pixels with truncation: width 200, low 0.25 and high 0.5 give start 50 and
    // a 50-pixel band. A band narrower than one pixel is not drawn.
    int start = (int)(low * d.width);
    int hiliteWidth = (int)((high - low)
        * d.width);
    boolean opaque = this.isOpaque();
    if (opaque) {
      g.setColor(this.getBackground());
      g.fillRect(0, 0, d.width, d.height); 
    }
    if (hiliteWidth > 0) {
      g.setColor(hilite);
      g.fillRect(start, 0, hiliteWidth, d.height);
      if (hiliteOutline != null) {
        g.setColor(hiliteOutline);
        g.drawLine(start, 0, start, d.height);
        g.drawLine(start + hiliteWidth, 0, 
            start + hiliteWidth, d.height);
      }
    }
    // JLabel's own painting fills the background when opaque, which would cover the band, so
    // opacity is off for the text pass and restored afterwards.
    this.setOpaque(false);
    if (fitPolicy == NUMERIC_TRUNCATE) {
      String text = getText();
      // The text is swapped only for this paint and then put back, so getText still returns the
      // full value.
      if (notFit) this.setText("*");
      super.paintComponent(g);
      if (notFit) this.setText(text);
    }
    else {
      super.paintComponent(g);
    }
    this.setOpaque(opaque);
  }
  
  private boolean notFit = false;

  /**
   * The preferred width is compared with the new width before the bounds change. For example, a
   * preferred width of 60 and w of 40 set notFit, so "*" is drawn. The flag is refreshed only
   * while NUMERIC_TRUNCATE is the policy.
   */
  public void setBounds(int x, int y, int w, int h) {
    if (fitPolicy == NUMERIC_TRUNCATE) {
      int pw = this.getPreferredSize().width;
      notFit = pw > w; 
    }
    super.setBounds(x, y, w, h);
  }
}
