/*
 * Draws a text string as a chart marker, sizing the font from the marker box height and centring
 * the text on the given point. Both paint overloads work on a copy of the graphics context, so
 * their rotation, font, colour and clip never reach the caller's context. The offsets move only
 * the clip box, not the text, and the scales, rotation and offsets are plain fields set through
 * the interface.
 */
package com.ralnoro.graphics.util;

import com.ralnoro.graphics.styles.Size;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;

public class UserDefinedCharacterMarker implements UserDefinedMarkerInterface
{
  private String text;
  private Font font;
  /**
   * Multiplied by 100 and truncated to an int before it is passed to Size.toPoints as the
   * resolution.
   */
  private double dpi = 1.0;
  private double xScale = 1.0,yScale = 1.0;
  private double rotation = 0.0;
  private double xOffset = 0.0,yOffset = 0.0;
  
  public UserDefinedCharacterMarker(String text,Font font,double dpi) 
  {
    this.text = text;
    this.font = font;
    this.dpi = dpi;
  }
  
  public String getText()
  {
    return text;
  }
  
  public void setText(String text)
  {
    this.text = text;
  }
  
  public Font getFont()
  {
    return font;
  }
  
  public void setFont(Font font)
  {
    this.font = font;
  }


  @Override
  public double getMarkerOffsetX()
  {
    return xOffset;
  }

  @Override
  public void setMarkerOffsetX(double offset)
  {
    xOffset = offset;
  }

  @Override
  public double getMarkerOffsetY()
  {
    return yOffset;
  }

  @Override
  public void setMarkerOffsetY(double offset)
  {
    yOffset = offset;
  }


  @Override
  public double getMarkerScaleX()
  {
    return xScale;
  }

  @Override
  public void setMarkerScaleX(double scale)
  {
    xScale = scale;
  }


  @Override
  public double getMarkerScaleY()
  {
    return yScale;
  }
 
  @Override
  public void setMarkerScaleY(double scale)
  {
    yScale = scale;
  }

  
  @Override
  public double getMarkerRotation()
  {
    return rotation;
  }

  @Override
  public void setMarkerRotation(double angle)
  {
    rotation = angle;
  }

  

  
  @Override
  public void paint(Graphics2D g2d,Color color,Color edgeColor,int x,int y,int w,int h)
  {
    Graphics2D gc = (Graphics2D)g2d.create();
    gc.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    
    // Turns by the negated angle in radians around the anchor point, so a positive rotation turns
    // the text counter-clockwise on screen.
    if (rotation != 0.0)
      gc.rotate(-rotation, x, y);
    
    // Only the height and yScale set the font size; xScale and w do not affect it.
    Size size = new Size(((h*yScale)),1);
    int pt = size.toPoints((int)(100*dpi),0);
    gc.setFont(new Font(font.getFamily(),font.getStyle(),pt));
    FontMetrics fm = gc.getFontMetrics();
    
    // Subtracting half the string width centres the text on x; the baseline sits half the text
    // height below its ascent, so ascent 12 and descent 4 give y1 = y + 4.
    int x1 = x-(fm.stringWidth(text)/2);
    int y1 = y + fm.getAscent() - (fm.getAscent()+fm.getDescent())/2;
    
    
    gc.setColor(color);
    // Adding 0.5 before truncating rounds non-negative products, so xOffset 0.3 with w 15 gives
    // 4.5 and moves the clip 5 pixels left; the y offset moves it down.
    int origX = x-(int)((xOffset*w)+0.5);
    int origY = y+(int)((yOffset*h)+0.5);
    gc.clip(new Rectangle(origX-w/2,origY-h/2,w,h));
    gc.drawString(text,x1,y1); 
    gc.dispose();
  }
 
  
  @Override
  public void paint(Graphics2D g2d,Color color,Color edgeColor,double x,double y,int w,int h)
  {
    Graphics2D gc = (Graphics2D)g2d.create();
    gc.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    
    if (rotation != 0.0)
      gc.rotate(-rotation, x, y);
    
    Size size = new Size(((h*yScale)),1);
    int pt = size.toPoints((int)(100*dpi),0);
    gc.setFont(new Font(font.getFamily(),font.getStyle(),pt));
    FontMetrics fm = gc.getFontMetrics();
    
    float x1 = (float) ((x-(fm.stringWidth(text)/2.0f)));
    float y1 = (float) ((y + fm.getAscent() - (fm.getAscent()+fm.getDescent())/2.0f));
    
    gc.setColor(color);
    // The clip box is computed in doubles and centred on the offset position without rounding.
    double origX = x-(xOffset*w);
    double origY = y+(yOffset*h);
    gc.clip(new Rectangle2D.Double(origX-w/2.0,origY-h/2.0,w,h));
    gc.drawString(text,x1,y1); 
    gc.dispose();
  }
  
}
// End of UserDefinedCharacterMarker
