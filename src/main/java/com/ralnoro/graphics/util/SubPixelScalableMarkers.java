package com.ralnoro.graphics.util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
* Draws scalable, line art marker shapes whose drawing arguments are sub-pixel positions.
*/
public class SubPixelScalableMarkers {
    
   /**
    * These are the fractions of maxSize that getOutlineThickness uses for normal, semi-bold and
    * bold outlines.
    */
   private static double NORMAL_PERCENT = .15;
   private static double SEMI_BOLD_PERCENT = .20;
   private static double BOLD_PERCENT = .30;
   
   // Upper limit on the size of tilde and union markers
   private static int MAX_SIZE = 100000;
   
   // Triangle marker orientations
   private static final int UP = 0;
   private static final int DOWN = 1;
   private static final int LEFT = 2;
   private static final int RIGHT = 3;
   
   /**
    * Draw a marker of the given shape centered at the specified x, y offset and with max size equal to the max size 
    * specified.
    * <br>
    * Note: a 1 pixel thickness specifies a wide line (ie., BasicStroke with thickness 1.) not a hairline.
    * <br>
    * @param g the graphics primitive
    * @param color the color of the marker
    * @param edge the color of the marker outline
    * @param shape the marker shape
    * @param maxSize the max size of the marker
    * @param x0 the center x offset
    * @param y0 the center y offset
    * @param thickness the outline thickness; 0 turns the edge off
    * @param antialiasingIsOn is antialiasing on.  This is an optimization hint when drawing concentric circles.
    */
   public static void draw(Graphics2D g, Color color, Color edge, int shape, double maxSize, double x0, double y0, int thickness, boolean antialiasingIsOn) {
      
      // Make sure inputs are good
      if (maxSize <= 0) return;
      
      // Tilde and union are capped in size
      if ((shape == 63) || (shape == 65)) {
         // The cap bounds the point arrays that drawTilde allocates, which grow with the radius.
         // At the cap the size becomes 99999, half 49999 and the tilde radius 24999, so each array
         // holds 99996 doubles.
         maxSize = Math.min(maxSize, MAX_SIZE);
      }
      
      // A null color means drawing in g's current color. Holding that color in color lets the edge
      // test and the final reset compare against it.
      if (color != null) {
         g.setColor(color);
      }
      else {
         color = g.getColor();
      }
      
      boolean edgeOn = (edge != null && !edge.equals(color) && edge.getAlpha() > 0);   // Edge color is different and visible
      
      // maxSize truncates toward zero before adjusting, so 7.9 becomes 7. The bounds below rely on
      // the odd sizes getAdjustedSize returns.
      int size_int = getAdjustedSize(shape, Math.max(1, (int)maxSize));
      
      // Eliminate edge when thickness is 0
      if (thickness == 0) {
         // Thickness 0 only switches off the edge. The rest of the method still needs a real
         // stroke width, so it falls back to 1.
         edgeOn = false;
         thickness = 1;
      }
      // Eliminate edge when the marker is filled and outline is too big
      if (edgeOn && thickness > 1 && isFilled(shape)) {
         // The outline must leave an interior, and (size_int - 1) / 2 is the marker's radius in
         // pixels, e.g. 6 for size 13. A thinner outline shrinks the fill by an even amount so
         // size_int stays odd. On size 13, thickness 3 takes off 2 and leaves 11, while thickness
         // 4 takes off 4 and leaves 9.
         if (thickness <= (size_int - 1) / 2) {
            // Adjust the size
            int adj = (thickness % 2 == 0) ? thickness : thickness - 1;
            size_int -= adj;
         }
         else {
            // The outline would swallow the interior, so the whole marker is painted in the edge
            // color with a width-1 stroke and no separate outline.
            g.setColor(edge);
            edgeOn = false;
            thickness = 1;
         }
      }
      
      // A size of 1 is a single dot: a zero-length line drawn with the caller's stroke.
      if (size_int == 1) {
         g.draw(new Line2D.Double(x0, y0, x0, y0));
         return;
      }  
      if (size_int == 2) {
         if (edgeOn) g.setColor(edge);
         g.draw(new Rectangle2D.Double(x0, y0, 1, 1));
         if (edgeOn) g.setColor(color);
         return;
      }

      // top, bottom, left and right are inclusive pixel bounds, with bottom - top equal to
      // size_int - 1 in both branches. Odd size 7 gives half 3 and rows y0-3 to y0+3. Even size 8
      // gives half 4 and rows y0-3 to y0+4, so an even marker sits one pixel right of and below
      // center.
      int half;
      double top;
      double left;
      
      // Derive half size and bounds
      if (size_int % 2 == 0) { // even
         half = size_int / 2;
         top = y0 - (half - 1);
         left = x0 - (half - 1);
      }
      else { // odd
         half = (size_int - 1) / 2;
         top = y0 - half;
         left = x0 - half;
      }
      double bottom = y0 + half;
      double right = x0 + half;
      
      // For lined markers, set the outline stroke
      Stroke oldStroke = null;
      // Only outline shapes get their stroke here. Filled shapes set and restore their own through
      // setOutlineDrawingProperties. Round shapes use round joins, so a thick stroke along their
      // many short segments shows no corners.
      if (!isFilled(shape) && thickness > 1 && g instanceof Graphics2D) {
         oldStroke = g.getStroke();
         if (isRound(shape, size_int)) {
            g.setStroke(new BasicStroke(thickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND));
         }
         else {
            g.setStroke(new BasicStroke(thickness));
         }
      }
      
      // Filled drawers receive a color only when the edge is on. With null they outline in the
      // current color, and only when thickness > 1, which just widens the marker's rim.
      Color edgeColor = edgeOn ? edge : null;
      
      switch(shape) {
         case 0:
            drawCircle(g, x0, y0, size_int, half, top, bottom, left, right, thickness, false, null, antialiasingIsOn);
            break;
         case 1:
            drawPlus(g, x0, y0, size_int, half, top, bottom, left, right, thickness);
            break;
         case 2:
            drawTriangle(g, x0, y0, size_int, half, top, bottom, left, right, thickness, false, null, UP);
            break;
         case 3:
            drawSquare(g, x0, y0, size_int, half, top, bottom, left, right, thickness, false, null);
            break;
         case 4:
            drawX(g, x0, y0, size_int, half, top, bottom, left, right, thickness);
            break;
         case 5:
            drawTriangle(g, x0, y0, size_int, half, top, bottom, left, right, thickness, false, null, DOWN);
            break;
         case 6:
            drawDiamond(g, x0, y0, size_int, half, top, bottom, left, right, thickness, false, null);
            break;
         case 16:
            drawFilledCircle(g, x0, y0, size_int, half, top, bottom, left, right, thickness, edgeColor, antialiasingIsOn);
            break;
         case 17:
            drawCross(g, x0, y0, size_int, half, top, bottom, left, right, thickness, true, edgeColor);
            break;
         case 18:
            drawTriangle(g, x0, y0, size_int, half, top, bottom, left, right, thickness, true, edgeColor, UP);
            break;
         case 19:
            drawSquare(g, x0, y0, size_int, half, top, bottom, left, right, thickness, true, edgeColor);
            break;
         case 21:
            drawTriangle(g, x0, y0, size_int, half, top, bottom, left, right, thickness, true, edgeColor, DOWN);
            break;
         case 22:
            drawDiamond(g, x0, y0, size_int, half, top, bottom, left, right, thickness, true, edgeColor);
            break;
         case 23:
            drawStar(g, x0, y0, size_int, half, top, bottom, left, right, thickness, true, edgeColor);
            break;
         case 52:
            drawCross(g, x0, y0, size_int, half, top, bottom, left, right, thickness, false, null);
            break;
         case 54:
            drawStar(g, x0, y0, size_int, half, top, bottom, left, right, thickness, false, null);
            break;
         case 56:
            drawHash(g, x0, y0, size_int, half, top, bottom, left, right, thickness);
            break;
         case 58:
            drawAsterisk(g, x0, y0, size_int, half, top, bottom, left, right, thickness);
            break;
         case 59:
            drawTriangle(g, x0, y0, size_int, half, top, bottom, left, right, thickness, false, null, LEFT);
            break;
         case 60:
            drawTriangle(g, x0, y0, size_int, half, top, bottom, left, right, thickness, false, null, RIGHT);
            break;
         case 61:
            drawLessThan(g, x0, y0, size_int, half, top, bottom, left, right, thickness);
            break;
         case 62:
            drawGreaterThan(g, x0, y0, size_int, half, top, bottom, left, right, thickness);
            break; 
         case 63:
            drawTilde(g, x0, y0, size_int, half, top, bottom, left, right, thickness);
            break;
         case 65:
            drawUnion(g, x0, y0, size_int, half, top, bottom, left, right, thickness);
            break;
         case 66:
            drawIBeam(g, x0, y0, size_int, half, top, bottom, left, right, thickness);
            break;
         case 70:
            drawTack(g, x0, y0, size_int, half, top, bottom, left, right, thickness);
            break;
         case 73:
            drawHomeDown(g, x0, y0, size_int, half, top, bottom, left, right, thickness, false, null);
            break;
         case 105:
            drawTriangle(g, x0, y0, size_int, half, top, bottom, left, right, thickness, true, edgeColor, LEFT);
            break;
         case 106:
            drawTriangle(g, x0, y0, size_int, half, top, bottom, left, right, thickness, true, edgeColor, RIGHT);
            break;
         case 108:
            drawHomeDown(g, x0, y0, size_int, half, top, bottom, left, right, thickness, true, edgeColor);
            break;
         case 134:
            drawArrowDown(g, x0, y0, size_int, half, top, bottom, left, right, thickness);
            break;
         case 146:
            drawHexagon(g, x0, y0, size_int, half, top, bottom, left, right, thickness, false, null);
            break;
         case 148:
            drawHexagon(g, x0, y0, size_int, half, top, bottom, left, right, thickness, true, edgeColor);
            break;
         case 150:
            drawY(g, x0, y0, size_int, half, top, bottom, left, right, thickness);
            break;
         case 151:
            drawZ(g, x0, y0, size_int, half, top, bottom, left, right, thickness);
            break;
         case 158:
            drawOctagon(g, x0, y0, size_int, half, top, bottom, left, right, thickness, false, null);
            break;
         case 159:
            drawOctagon(g, x0, y0, size_int, half, top, bottom, left, right, thickness, true, edgeColor);
            break;
         case 160:
            drawOctagonRotated(g, x0, y0, size_int, half, top, bottom, left, right, thickness, false, null);
            break;
         case 161:
            drawOctagonRotated(g, x0, y0, size_int, half, top, bottom, left, right, thickness, true, edgeColor);
            break;
         case 162:
            drawPentagon(g, x0, y0, size_int, half, top, bottom, left, right, thickness, false, null);
            break;
         case 163:
            drawPentagon(g, x0, y0, size_int, half, top, bottom, left, right, thickness, true, edgeColor);
            break;
         case 164:
            drawCircle(g, x0, y0, size_int, half, top, bottom, left, right, thickness, false, null, antialiasingIsOn);
            // Shapes 164 to 166 put a diamond a quarter of the circle's size at its center. Size
            // 21 gives an inner size of 5 and half 2, and the bounds are rebuilt around the same
            // center before drawing it.
            size_int = size_int/4;
            
            // Recalculate bounds for the inner diamond
            if (size_int % 2 == 0) { // even
               half = size_int / 2;
               top = y0 - half;
               left = x0 - half;
            }
            else { // odd
               half = (size_int - 1) / 2;
               top = y0 - half;
               left = x0 - half;
            }
            bottom = y0 + half;
            right = x0 + half;
            
            drawDiamond(g, x0, y0, size_int, half, top, bottom, left, right, thickness, true, edgeColor);
            break;
         case 165:
            drawFilledCircle(g, x0, y0, size_int, half, top, bottom, left, right, thickness, edgeColor, antialiasingIsOn);
            size_int = size_int/4;
            
            // Recalculate bounds for the inner diamond
            if (size_int % 2 == 0) { // even
               half = size_int / 2;
               top = y0 - half;
               left = x0 - half;
            }
            else { // odd
               half = (size_int - 1) / 2;
               top = y0 - half;
               left = x0 - half;
            }
            bottom = y0 + half;
            right = x0 + half;
            
            drawDiamond(g, x0, y0, size_int, half, top, bottom, left, right, thickness, true, edgeColor);
            break;
         case 166:
            drawCircle(g, x0, y0, size_int, half, top, bottom, left, right, thickness, false, null, antialiasingIsOn);
            size_int = size_int/4;
            
            // Recalculate bounds for the inner diamond
            if (size_int % 2 == 0) { // even
               half = size_int / 2;
               top = y0 - half;
               left = x0 - half;
            }
            else { // odd
               half = (size_int - 1) / 2;
               top = y0 - half;
               left = x0 - half;
            }
            bottom = y0 + half;
            right = x0 + half;
            
            drawDiamond(g, x0, y0, size_int, half, top, bottom, left, right, thickness, false, null);
            break;
         case 167:
            drawCheckmark(g, x0, y0, size_int, half, top, bottom, left, right, thickness);
            break;
         case 168:
            drawCircumflex(g, x0, y0, size_int, half, top, bottom, left, right, thickness, false);
            break;
         case 169:
            drawCircumflex(g, x0, y0, size_int, half, top, bottom, left, right, thickness, true);
            break;
         case 170:
            drawDollarsign(g, x0, y0, size_int, half, top, bottom, left, right, thickness);
            break;
         case 171:
            drawRegisteredTrademark(g, x0, y0, size_int, half, top, bottom, left, right, thickness);
            break;
         case 172:
            drawCopywrite(g, x0, y0, size_int, half, top, bottom, left, right, thickness);
            break;
         case 173:
            drawSVGCircle(g, x0, y0, size_int, half, top, bottom, left, right, thickness, null, false);
            break;
         case 174:
            drawSVGCircle(g, x0, y0, size_int, half, top, bottom, left, right, thickness, edgeColor, true);
            break;
         case 175:
            drawSVGTilde(g, x0, y0, size_int, half, top, bottom, left, right, thickness);
            break;
         case 176:
            drawSVGUnion(g, x0, y0, size_int, half, top, bottom, left, right, thickness);
            break;
         case 177:
            drawSVGSquare(g, x0, y0, size_int, half, top, bottom, left, right, thickness, true, edgeColor);
            break;
         case 178:
            drawSVGTriangle(g, x0, y0, size_int, half, top, bottom, left, right, thickness, false, null, UP);
            break;
         case 179:
            drawSVGTriangle(g, x0, y0, size_int, half, top, bottom, left, right, thickness, true, edgeColor, UP);
            break;
         case 180:
            drawSVGTriangle(g, x0, y0, size_int, half, top, bottom, left, right, thickness, false, null, DOWN);
            break;
         case 181:
            drawSVGTriangle(g, x0, y0, size_int, half, top, bottom, left, right, thickness, true, edgeColor, DOWN);
            break;
         case 182:
            drawSVGTriangle(g, x0, y0, size_int, half, top, bottom, left, right, thickness, false, null, LEFT);
            break;
         case 183:
            drawSVGTriangle(g, x0, y0, size_int, half, top, bottom, left, right, thickness, true, edgeColor, LEFT);
            break;
         case 184:
            drawSVGTriangle(g, x0, y0, size_int, half, top, bottom, left, right, thickness, false, null, RIGHT);
            break;
         case 185:
            drawSVGTriangle(g, x0, y0, size_int, half, top, bottom, left, right, thickness, true, edgeColor, RIGHT);
            break;
         case 186:
            drawSVGY(g, x0, y0, size_int, half, top, bottom, left, right, thickness);
            break;
         case 187:
            drawOutlinedCircle(g, x0, y0, size_int, half, top, bottom, left, right, thickness, false, edgeColor);
            break;
         case 188:
            drawOutlinedCircle(g, x0, y0, size_int, half, top, bottom, left, right, thickness, true, edgeColor);
            break;
         default:
            // A shape number without a case is drawn only if Markers reports a user-defined marker
            // for it; otherwise nothing is drawn. The user marker receives the adjusted size as
            // both width and height.
            if (Markers.isUserDefinedMarker(shape)) {
               UserDefinedMarkerInterface udm = Markers.getUserDefinedMarker(shape);
               udm.paint(g, color, edgeColor, x0, y0, size_int, size_int);
            }
            break;
      }
      
      // Set color back to main color if the edge color was used
      if (edgeOn) g.setColor(color);

      // Restore the stroke if necessary
      if (oldStroke != null) {
         g.setStroke(oldStroke);
      }
   }
   
   /**
    * Draw a marker of the given shape centered at the specified x, y offset and with max size equal to the max size 
    * specified, optionally bold.
    * <br>
    * @param g the graphics primitive
    * @param color the color of the marker
    * @param edge the color of the marker outline
    * @param shape the marker shape
    * @param maxSize the max size of the marker
    * @param x0 the center x offset
    * @param y0 the center y offset
    * @param bold a way to specify a "bold" marker.
    * @param weight how bold it needs to be (0 normal, 1 semi-bold, 2 bold)
    * @param antialiasingOn hint from the caller that antialiasing is on
    */      
   public static void draw(Graphics2D g, Color color, Color edge, int shape, double maxSize, 
         double x0, double y0, boolean bold, int weight, boolean antialiasingOn) {
      // Make sure size > 0
      if (maxSize <= 0) return;
      
      // A call that is not bold always draws with thickness 1.
      int thickness = 1;
      if (bold) {
         // A null color resolves to g's current color here too, so the edge comparison has
         // something to compare.
         if (color == null) color = g.getColor();
         boolean edgeOn = (edge != null && !edge.equals(color));   // Edge color is different
         // Filled markers with no distinct edge have no outline to thicken, so bold enlarges them
         // instead. Every other marker keeps its size and gets a thicker outline.
         if (isFilled(shape) && !edgeOn) {
            maxSize = getFilledMarkerSize(shape, Math.max(1, (int)maxSize), weight);
         }
         else {
            thickness = getOutlineThickness(shape, (int)maxSize, weight);
         }
      }
      
      draw(g, color, edge, shape, maxSize, x0, y0, thickness, antialiasingOn);
   }
   
   /**
    * Draw a marker of the given shape centered at the specified x, y offset and with the specified color.
    *
    * @param g the graphics primitive
    * @param color the color of the marker
    * @param edge the color of the marker outline
    * @param shape the marker shape
    * @param maxSize the max size of the marker
    * @param x0 the center x offset
    * @param y0 the center y offset
    */      
   public static void draw(Graphics2D g, Color color, Color edge, int shape, double maxSize, double x0, double y0) {
      draw(g, color, edge, shape, maxSize, x0, y0, 1, false); 
   }
   
   /**
    * Draw a circle of the specified size
    * <br>
    * @param g the graphics primitive
    * @param x0 the center x offset
    * @param y0 the center y offset
    * @param size the circle max size
    * @param half half of the max size (rounded)
    * @param top the top offset
    * @param bottom the bottom offset
    * @param left the left offset
    * @param right the right offset
    * @param thickness the outline thickness or 1 if filled
    * @param fillOn is drawing filled
    * @param edgeColor the color of the edge when fill is on
    * @param antialiasingIsOn is antialiasing on.  This is an optimization hint when drawing concentric circles.
    */
   private static void drawCircle(Graphics2D g, double x0, double y0, int size, int half, 
         double top, double bottom, double left, double right, int thickness, boolean fillOn, Color edgeColor, boolean antialiasingIsOn) {

      // The box is size-1 wide, so a 1-pixel stroke centered on it covers exactly size pixels from
      // left to right.
      g.draw(new Ellipse2D.Double(left, top, size-1, size-1));
   } 
   
   /**
    * Draw a filled circle of the specified size
    * <br>
    * @param g             the graphics primitive
    * @param x0            the center x offset
    * @param y0            the center y offset
    * @param size          the circle max size
    * @param half          half of the max size (rounded)
    * @param top           the top offset
    * @param bottom        the bottom offset
    * @param left          the left offset
    * @param right         the right offset
    * @param thickness     the outline thickness or 1 if filled
    * @param edgeColor     the color of the edge when fill is on
    * @param antialiasingIsOn is antialiasing on.  This is an optimization hint when drawing concentric circles.
    */
    private static void drawFilledCircle(Graphics2D g, double x0 , double y0 , int size, double half, double top, double bottom, double left, double right, int thickness, Color edgeColor, boolean antialiasingIsOn) {
      // The fill uses the full size, while the outline box is size-1 so its stroke lands on the
      // fill's outermost pixels.
      g.fill(new Ellipse2D.Double(left, top, size, size));
      
      if (edgeColor != null || thickness > 1) {
      Stroke oldStroke = setOutlineDrawingProperties(g, edgeColor, thickness, true);
      g.draw(new Ellipse2D.Double(left, top, size-1, size-1));
      if (oldStroke != null) g.setStroke(oldStroke);
      }
    }
    
   /**
    * Draw a outlined circle of the specified size
    * <br>
    * @param g the graphics primitive
    * @param x0 the center x offset
    * @param y0 the center y offset
    * @param size the circle max size
    * @param half half of the max size (rounded)
    * @param top the top offset
    * @param bottom the bottom offset
    * @param left the left offset
    * @param right the right offset
    * @param thickness the outline thickness or 1 if filled
    * @param fillOn is there a filled interior
    * @param edgeColor the color of the edge when fill is on
    */
   private static void drawOutlinedCircle(Graphics2D g, double x0, double y0, int size, int half, 
         double top, double bottom, double left, double right, int thickness, boolean fillOn, Color edgeColor) {

      if (fillOn) {
         g.fill(new Ellipse2D.Double(left, top, size, size));
         if (edgeColor != null || thickness > 1) {
            Stroke oldStroke = setOutlineDrawingProperties(g, edgeColor, thickness, true);
            g.draw(new Ellipse2D.Double(left, top, size-1, size-1));
            if (oldStroke != null) g.setStroke(oldStroke);
         }
      }
      else {
         g.draw(new Ellipse2D.Double(left, top, size-1, size-1));
      }
   }      
   
   /**
    * Draw a plus of the specified size
    * <br>
    * @param g the graphics primitive
    * @param x0 the center x offset
    * @param y0 the center y offset
    * @param size the plus max size
    * @param half half of the max size (rounded)
    * @param top the top offset
    * @param bottom the bottom offset
    * @param left the left offset
    * @param right the right offset
    * @param thickness the line thickness
    */
   private static void drawPlus(Graphics2D g, double x0, double y0, int size, int half, 
         double top, double bottom, double left, double right, int thickness) {

      g.draw(new Line2D.Double(left, y0, right, y0));
      g.draw(new Line2D.Double(x0, top, x0, bottom));
   }
   
 
   /**
    * Draw an X of the specified size
    * <br>
    * @param g the graphics primitive
    * @param x0 the center x offset
    * @param y0 the center y offset
    * @param size the X max size
    * @param half half of the max size (rounded)
    * @param top the top offset
    * @param bottom the bottom offset
    * @param left the left offset
    * @param right the right offset
    * @param thickness the line thickness
    */
   private static void drawX(Graphics2D g, double x0, double y0, int size, int half, 
         double top, double bottom, double left, double right, int thickness) {

      g.draw(new Line2D.Double(left, top, right, bottom));
      g.draw(new Line2D.Double(right, top, left, bottom));
   }
   
   /**
    * Draw a triangle of the specified size and direction
    * <br>
    * @param g the graphics primitive
    * @param x0 the center x offset
    * @param y0 the center y offset
    * @param size the triangle max size
    * @param half half of the max size (rounded)
    * @param top the top offset
    * @param bottom the bottom offset
    * @param left the left offset
    * @param right the right offset
    * @param wt the outline thickness or 1 if filled
    * @param fillOn is the triangle filled
    * @param edgeColor the color of the edge when fill is on
    * @param dir the orientation (UP, DOWN, LEFT or RIGHT)
    */
   private static void drawTriangle(Graphics2D g, double x0, double y0, int size, int half, 
         double top, double bottom, double left, double right, int wt, boolean fillOn, Color edgeColor, int dir) {
      
      // A fourth point is used only when the fill has no outline
      double[] x = new double[4];
      double[] y = new double[4];
      // d is 1 only for a plain fill with width 1 and no edge. With no stroke covering the
      // boundary pixels, the vertices move one pixel outward so the fill reaches the extent an
      // outlined triangle would.
      int d = (fillOn && edgeColor == null && wt == 1) ? 1 : 0;
      
      switch(dir) {
         case DOWN: {
            x[0] = x0; y[0] = bottom+d;
            x[1] = left; y[1] = top;
            x[2] = right + d; y[2] = top;
            x[3] = x[0]+1; y[3] = y[0]-1;
            break;
         }
         case LEFT: {
            x[0] = left; y[0] = y0;
            x[1] = right + d; y[1] = top - d;
            x[2] = right + d; y[2] = bottom + d;
            x[3] = x[0]+1; y[3] = y[0]+1;
            break;
         }
         case RIGHT: {
            x[0] = right + d; y[0] = y0;
            x[1] = left; y[1] = top - d;
            x[2] = left; y[2] = bottom + d;
            x[3] = x[0]-1; y[3] = y[0]+1;
            break;
         }
         default: { // UP
            x[0] = x0; y[0] = top - d;
            x[1] = left - d; y[1] = bottom + d;
            x[2] = right + d; y[2] = bottom + d;
            x[3] = x[0]+1; y[3] = y[0]+1;
            break;
         }
      }
      
      int np = (d > 0) ? 4 : 3;
      GeneralPath path = new GeneralPath();
      path.moveTo(x[0], y[0]);
      for (int i=1; i<np; i++) {
         path.lineTo(x[i], y[i]);
      }
      path.closePath();
      if (fillOn) {
         g.fill(path);
         if (edgeColor != null || wt > 1) {
            Stroke oldStroke = setOutlineDrawingProperties(g, edgeColor, wt, false);
            g.draw(path);
            if (oldStroke != null) g.setStroke(oldStroke);
         }
      }
      else {
         g.draw(path);
      }
   }
   
   /**
    * Draw an up or down carat (chevron) of the specified size
    * <br>
    * @param g the graphics primitive
    * @param x0 the center x offset
    * @param y0 the center y offset
    * @param size the chevron max size
    * @param half half of the max size (rounded)
    * @param top the top offset
    * @param bottom the bottom offset
    * @param left the left offset
    * @param right the right offset
    * @param wt the outline thickness or 1 if filled
    * @param down down chevron if true, up chevron if false
    */
   private static void drawCircumflex(Graphics2D g, double x0, double y0, int size, int half, 
         double top, double bottom, double left, double right, int wt, boolean down) {
      if (!down) {
         g.draw(new Line2D.Double(left, bottom, x0, top));
         g.draw(new Line2D.Double(x0, top, right, bottom));
      }
      else {
         g.draw(new Line2D.Double(left, top, x0, bottom));
         g.draw(new Line2D.Double(x0, bottom, right, top));
      }
   }
   
   /**
    * Draw an checkmark of the specified size
    * <br>
    * @param g the graphics primitive
    * @param x0 the center x offset
    * @param y0 the center y offset
    * @param size the checkmark max size
    * @param half half of the max size (rounded)
    * @param top the top offset
    * @param bottom the bottom offset
    * @param left the left offset
    * @param right the right offset
    * @param wt the outline thickness or 1 if filled
    */
   private static void drawCheckmark(Graphics2D g, double x0, double y0, int size, int half,
         double top, double bottom, double left, double right, double wt) {
      
      // Integer division places the joints. Half 8 starts the short stroke at left+5, top+4 and
      // ends the long stroke at right, top-2.
      g.draw(new Line2D.Double(left + half / 2 + 1, top + half / 2, x0, y0));
      g.draw(new Line2D.Double(x0, y0, right, top - half / 4));                    
      
   }
   
   
   /**
    * Draw a dollar sign of the specified size
    * <br>
    * @param g the graphics primitive
    * @param x0 the center x offset
    * @param y0 the center y offset
    * @param size the dollar sign max size
    * @param half half of the max size (rounded)
    * @param top the top offset
    * @param bottom the bottom offset
    * @param left the left offset
    * @param right the right offset
    * @param thickness the line thickness
    */
   private static void drawDollarsign(Graphics2D g, double x0, double y0, int size, int half,
         double top, double bottom, double left, double right, int thickness) {
   
      // The font is a third larger than half, and the baseline sits that third below center. Half
      // 9 gives size 12 with the baseline at y0+3, and the string starts at x0.
      int adj = half/3;
      g.setFont(FontManager.getFont("Helvetica", Font.PLAIN, half+adj));
      g.drawString("$", (float)x0, (float)(y0+adj));
   }

   /**
    * Draw a registered trademark of the specified size
    * <br>
    * @param g the graphics primitive
    * @param x0 the center x offset
    * @param y0 the center y offset
    * @param size the marker max size
    * @param half half of the max size (rounded)
    * @param top the top offset
    * @param bottom the bottom offset
    * @param left the left offset
    * @param right the right offset
    * @param thickness the line thickness
    */
   private static void drawRegisteredTrademark(Graphics2D g, double x0, double y0, int size, int half,
         double top, double bottom, double left, double right, int thickness) {
   
      // Font size is half-2, so half 10 gives 8. The glyph is centered on x0 from its measured
      // width.
      g.setFont(FontManager.getFont("Helvetica", Font.BOLD, half-2));
      FontMetrics fm = g.getFontMetrics();
      Rectangle2D r = fm.getStringBounds("R", g);
      double x = x0 - r.getWidth()/2;
      // y0 moves up by half/2. Adding ascent minus half the line height to it then centers the
      // glyph's line box on that point.
      y0 -= half/2;

         size = half;
      
         // Recalculate bounds for the smaller size
         if (size % 2 == 0) { // even
            half = size / 2;
            top = y0 - half;
            left = x0 - half;
         } // end if
            else { // odd
            half = (size - 1) / 2;
            top = y0 - half;
            left = x0 - half;
            } // end else
         bottom = y0 +  half;
         right = x0 + half;
         
      g.drawString("R", (float)x, (float)(y0 + fm.getAscent() - fm.getHeight() / 2) );
   }
   
   /**
    * Draw a copywrite of the specified size
    * <br>
    * @param g the graphics primitive
    * @param x0 the center x offset
    * @param y0 the center y offset
    * @param size the marker max size
    * @param half half of the max size (rounded)
    * @param top the top offset
    * @param bottom the bottom offset
    * @param left the left offset
    * @param right the right offset
    * @param thickness the line thickness
    */
   private static void drawCopywrite(Graphics2D g, double x0, double y0, int size, int half,
         double top, double bottom, double left, double right, int thickness) {
   
      // Like drawRegisteredTrademark: font size half-2, centered on x0, with its line box centered
      // half/2 above y0.
      g.setFont(FontManager.getFont("Helvetica", Font.BOLD, half-2));
      FontMetrics fm = g.getFontMetrics();
      Rectangle2D r = fm.getStringBounds("C", g);
      double x = x0 - r.getWidth()/2;
      y0 -= half/2;

         size = half;
      
         // Recalculate bounds for the smaller size
         if (size % 2 == 0) { // even
            half = size / 2;
            top = y0 - half;
            left = x0 - half;
         } // end if
            else { // odd
            half = (size - 1) / 2;
            top = y0 - half;
            left = x0 - half;
            } // end else
         bottom = y0 +  half;
         right = x0 + half;
         
      g.drawString("C", (float)x, (float)(y0 + fm.getAscent() - fm.getHeight() / 2) );
   }
   
   /**
    * Draw a tilde of the specified size
    * <br>
    * @param g the graphics primitive
    * @param x0 the center x offset
    * @param y0 the center y offset
    * @param size the tilde max size
    * @param half half of the max size (rounded)
    * @param top the top offset
    * @param bottom the bottom offset
    * @param left the left offset
    * @param right the right offset
    * @param wt the outline thickness or 1 if filled
    */
   private static void drawTilde(Graphics2D g, double x0, double y0, int size, int half, 
         double top, double bottom, double left, double right, int wt) {
      // The tilde rises from bottom_left, a quarter of the size above the bottom, to top_right, a
      // quarter below the top. half / 2 divides integers, so half 7 gives 3.
      double bottom_left = bottom-half / 2;
      double top_right = top+half / 2;
      
      double[] px = null;
      double[] py = null;
      // Up to size 6 the tilde is a four-point zigzag, and up to 14 a ten-point polyline with two
      // rounded humps. Larger tildes trace two half-circles built from one octant.
      if (size <= 6) {
         px = new double[]{left,     x0-half / 2,   x0+half / 2,   right};
         py = new double[]{bottom_left,   top,                 bottom,                 top_right};
      }
      else if (size <= 14) {
         // d is a quarter of the distance from x0 to either side plus a pixel's worth; half 6
         // gives 1.75.
         double d = (half+1)/4.;
         px = new double[]{left,       left,       left+d,     x0-d,      x0,       x0,          x0+d,      right-d,   right,                right};
         py = new double[]{bottom_left,     top+d,      top,        top,       top+d,    bottom-d,    bottom,    bottom,    bottom-d, top_right};
      }
      else {
         // Radius of each half-circle
         int r = half/2;
         // d is half % 2, so 1 when half is odd. It moves the outermost hump points one pixel
         // outward so two humps of radius r span the full width: half = 2r + d.
         int d = half%2;
   
         // Calculate octant
         double[] octX = new double[4*r];
         double[] octY = new double[4*r];
         int num = getPointsInOctant(0, 0, r, octX, octY);
         
         // Array for tilde points
         int n = 2*(4*num - 3);
         n += 2;  // for start and end points
         px = new double[n];
         py = new double[n];
         
         // Start point
         n = 0;
         px[n] = left; py[n] = bottom_left; 
         n++;
         
         // Top of tilde, left side
         double x02 = x0 - r;
         double y02 = top + r;
         // Each loop reflects the octant, by swapping or negating its x and y, into the next
         // eighth of the upper hump around (x02, y02). A loop that stops before i = num-1, or
         // before i = 0, leaves that shared point to the neighboring loop.
         for (int i=0; i<num-1; i++) {
            px[n] = x02 - octY[i] - d;  // Shifted left for even markers
            py[n] = y02 - octX[i];
            n++;
         }
         for (int i=num-1; i>0; i--) {
            px[n] = x02 - octX[i]-d;
            py[n] = y02 - octY[i]; 
            n++;
         }
         // Top of tilde, right side
         for (int i=0; i<num-1; i++) {
            px[n] = x02 + octX[i];
            py[n] = y02 - octY[i];  
            n++;
         }
         for (int i=num-1; i>=0; i--) {
            px[n] = x02 + octY[i];
            py[n] = y02 - octX[i];  
            n++;
         }
         // Bottom of tilde, left side
         x02 = x0 + r;
         y02 = bottom - r;
         for (int i=0; i<num-1; i++) {
            px[n] = x02 - octY[i];
            py[n] = y02 + octX[i];  
            n++;
         }
         for (int i=num-1; i>0; i--) {
            px[n] = x02 - octX[i];
            py[n] = y02 + octY[i]; 
            n++;
         }
         // Bottom of tilde, right side
         for (int i=0; i<num-1; i++) {
            px[n] = x02 + octX[i]+d;  // Shifted right for even markers
            py[n] = y02 + octY[i]; 
            n++;
         }
         for (int i=num-1; i>=0; i--) {
            px[n] = x02 + octY[i]+d;
            py[n] = y02 + octX[i];  
            n++;
         }
         
         // End point
         px[n] = right; py[n] = top_right;
         
      }
      
      GeneralPath path = new GeneralPath();
      path.moveTo(px[0], py[0]);
      for (int i=1; i<px.length; i++) {
         path.lineTo(px[i], py[i]); 
      }
      
      g.draw(path);

   }
   
   /**
    * Draw an I-beam of the specified size
    * <br>
    * @param g the graphics primitive
    * @param x0 the center x offset
    * @param y0 the center y offset
    * @param size the I-beam max size
    * @param half half of the max size (rounded)
    * @param top the top offset
    * @param bottom the bottom offset
    * @param left the left offset
    * @param right the right offset
    * @param thickness the line thickness
    */
   private static void drawIBeam(Graphics2D g, double x0, double y0, int size, double half, 
         double top, double bottom, double left, double right, int thickness) {
      
      // Size 9 gives d 3, so each bar runs from x0-3 to x0+3.
      int d = size/3;
      
      // The stem stops one pixel inside each bar, so no pixel is painted twice and translucent
      // colors stay even.
      g.draw(new Line2D.Double(x0, top+1, x0, bottom-1));
      g.draw(new Line2D.Double(x0-d, top, x0+d, top));
      g.draw(new Line2D.Double(x0-d, bottom, x0+d, bottom));
   }
   
   /**
    * Draw a square of the specified size
    * <br>
    * @param g the graphics primitive
    * @param x0 the center x offset
    * @param y0 the center y offset
    * @param size the square max size
    * @param half half of the max size (rounded)
    * @param top the top offset
    * @param bottom the bottom offset
    * @param left the left offset
    * @param right the right offset
    * @param wt the outline thickness or 1 if filled
    * @param fillOn is the square filled
    * @param edgeColor the color of the edge when fill is on
    */
   private static void drawSquare(Graphics2D g, double x0, double y0, int size, int half, 
         double top, double bottom, double left, double right, int wt, boolean fillOn, Color edgeColor) {
      
      if (fillOn) {
         // The fill covers the full size box, and the outline rectangle is one pixel smaller so
         // its stroke lands on the fill's outer pixels.
         g.fill(new Rectangle2D.Double(left, top, size, size));
         if (edgeColor != null || wt > 1) {
            Stroke oldStroke = setOutlineDrawingProperties(g, edgeColor, wt, false);
            g.draw(new Rectangle2D.Double(left, top, size-1, size-1));
            if (oldStroke != null) g.setStroke(oldStroke);
         }
      }
      else {
         g.draw(new Rectangle2D.Double(left, top, size-1, size-1));
      }
   }
   
   /**
    * Draw an asterisk of the specified size
    * <br>
    * @param g the graphics primitive
    * @param x0 the center x offset
    * @param y0 the center y offset
    * @param size the asterisk max size
    * @param half half of the max size (rounded)
    * @param top the top offset
    * @param bottom the bottom offset
    * @param left the left offset
    * @param right the right offset
    * @param thickness the line thickness
    */
   private static void drawAsterisk(Graphics2D g, double x0, double y0, int size, int half, 
         double top, double bottom, double left, double right, int thickness) {
 
      // Size 9 gives d 3, and each arm rises or drops 3 pixels over its run. The arms end at x0±1,
      // so they never overpaint the stem.
      int d = size/3;

      g.draw(new Line2D.Double(x0, top, x0, bottom)); 
      g.draw(new Line2D.Double(left, y0-d, x0-1, y0));       
      g.draw(new Line2D.Double(left, y0+d, x0-1, y0));   
      g.draw(new Line2D.Double(right, y0-d, x0+1, y0));   
      g.draw(new Line2D.Double(right, y0+d, x0+1, y0));   
      
   }
   
   /**
    * Draw a y of the specified size
    * <br>
    * @param g the graphics primitive
    * @param x0 the center x offset
    * @param y0 the center y offset
    * @param size the y max size
    * @param half half of the max size (rounded)
    * @param top the top offset
    * @param bottom the bottom offset
    * @param left the left offset
    * @param right the right offset
    * @param thickness the line thickness
    */
   private static void drawY(Graphics2D g, double x0, double y0, int size, int half,
         double top, double bottom, double left, double right, int thickness) {
 
      // The arms stop at x0±1, y0-1, leaving the stem's top pixel to the stem alone.
      g.draw(new Line2D.Double(x0, y0, x0, bottom)); 
      g.draw(new Line2D.Double(left, top, x0-1, y0-1));      
      g.draw(new Line2D.Double(right, top, x0+1, y0-1));
 
   }
   
   /**
    * Draw a diamond of the specified size
    * <br>
    * @param g the graphics primitive
    * @param x0 the center x offset
    * @param y0 the center y offset
    * @param size the diamond max size
    * @param half half of the max size (rounded)
    * @param top the top offset
    * @param bottom the bottom offset
    * @param left the left offset
    * @param right the right offset
    * @param wt the outline thickness or 1 if filled
    * @param fillOn is the diamond filled
    * @param edgeColor the color of the edge when fill is on
    */
   private static void drawDiamond(Graphics2D g, double x0, double y0, int size, int half, 
         double top, double bottom, double left, double right, int wt, boolean fillOn, Color edgeColor) {
      
      double[] x = new double[4];
      double[] y = new double[4];
      // As in drawTriangle, a plain fill with no outline pushes all four tips one pixel outward.
      int d = (fillOn && edgeColor == null && wt == 1) ? 1 : 0;
      
      x[0] = left - d; y[0] = y0;
      x[1] = x0; y[1] = top - d;
      x[2] = right + d; y[2] = y0;
      x[3] = x0; y[3] = bottom + d;
      
      GeneralPath path = new GeneralPath();
      path.moveTo(x[0], y[0]);
      for (int i=1; i<4; i++) {
         path.lineTo(x[i], y[i]);
      }
      path.closePath();
      if (fillOn) {
         g.fill(path);
         if (edgeColor != null || wt > 1) {
            Stroke oldStroke = setOutlineDrawingProperties(g, edgeColor, wt, false);
            g.draw(path);
            if (oldStroke != null) g.setStroke(oldStroke);
         }
      }
      else {
         g.draw(path);
      }
      
   }
   
   /**
    * Draw a zee of the specified size
    * <br>
    * @param g the graphics primitive
    * @param x0 the center x offset
    * @param y0 the center y offset
    * @param size the zee max size
    * @param half half of the max size (rounded)
    * @param top the top offset
    * @param bottom the bottom offset
    * @param left the left offset
    * @param right the right offset
    * @param thickness the line thickness
    */
   private static void drawZ(Graphics2D g, double x0, double y0, int size, int half, 
         double top, double bottom, double left, double right, int thickness) {
      
      double[] x = new double[6];
      double[] y = new double[6];
      
      x[0] = left; y[0] = top; 
      x[1] = right; y[1] = top;
      // The diagonal runs between points one pixel inside the top and bottom bars, so it does not
      // retrace them.
      x[2] = right; y[2] = top +1.0;  
      x[3] = left; y[3] = bottom-1.0;
      x[4] = left; y[4] = bottom;
      x[5] = right; y[5] = bottom;

      GeneralPath path = new GeneralPath();
      path.moveTo(x[0], y[0]);
      for (int i=1; i<6; i++) {
         path.lineTo(x[i], y[i]);
      }
      
      g.draw(path);  
     
   }   
   
   /**
    * Draw a union of the specified size
    * <br>
    * @param g the graphics primitive
    * @param x0 the center x offset
    * @param y0 the center y offset
    * @param size the union max size
    * @param half half of the max size (rounded)
    * @param top the top offset
    * @param bottom the bottom offset
    * @param left the left offset
    * @param right the right offset
    * @param thickness the outline thickness
    */
   private static void drawUnion(Graphics2D g, double x0, double y0, int size, int half, double top, double bottom, double left, double right, int thickness) {
      // At size 3 or less the union is two short posts and a dot at the bottom center.
      if (size <= 3) {
         g.draw(new Line2D.Double(left, top, left, bottom-1));
         g.draw(new Line2D.Double(right, top, right, bottom-1));
         g.draw(new Line2D.Double(x0, bottom, x0, bottom));
         return;
          
      }
      
      // Radius of bottom arc
      int r = size/3;
      double x0_l = left + r;
      double x0_r = right - r;
      double y02 = bottom -r;

      double[] px = null;
      double[] py = null;
      
      if (size<=6) {
         px = new double[]{left,        left,       left+1,           right-1,     right,          right};
         py = new double[]{top,      bottom-1,        bottom,    bottom,           bottom-1,       top};
      }
      else if (size <= 14) {
         // d is a quarter of the arc diameter plus one; r 4 gives 2.25.
         double d = (2*r+1)/4.;
         px = new double[]{left,        left,       x0_l-d,           x0_l,    x0_r,              x0_r+d,              right,                   right};
         py = new double[]{top,      bottom-r,        bottom-d,      bottom,  bottom,              bottom-d,           bottom- r,          top};
      }
      else {
 
         // Calculate octant of circle
         double[] octX = new double[r*4];
         double[] octY = new double[r*4];
         int num = getPointsInOctant(0, 0, r, octX, octY);
         
         // Array for points
         int n = 2*(2*num-1);
         n += 2;  // for start and end points
         px = new double[n];
         py = new double[n];
         
         // Start point
         n = 0;
         px[n] = left; py[n] = top; 
         n++;
         
         // Bottom of union, left side
         for (int i=0; i<num-1; i++) {
            px[n] = x0_l - octY[i];
            py[n] = y02 + octX[i];  
            n++;
         }
         for (int i=num-1; i>=0; i--) {
            px[n] = x0_l - octX[i];
            py[n] = y02 + octY[i]; 
            n++;
         }
         // Bottom of union, right side
         for (int i=0; i<num-1; i++) {
            px[n] = x0_r + octX[i];
            py[n] = y02 + octY[i]; 
            n++;
         }
         for (int i=num-1; i>=0; i--) {
            px[n] = x0_r + octY[i];
            py[n] = y02 + octX[i];  
            n++;
         }
         
         // End point
         px[n] = right; py[n] = top;
         
      }
      
      GeneralPath path = new GeneralPath();
      path.moveTo(px[0], py[0]);
      for (int i=1; i<px.length; i++) {
         path.lineTo(px[i], py[i]); 
      }
      
      g.draw(path);
   }
   
   /**
    * Draw a hash of the specified size
    * <br>
    * @param g the graphics primitive
    * @param x0 the center x offset
    * @param y0 the center y offset
    * @param size the hash max size
    * @param half half of the max size (rounded)
    * @param top the top offset
    * @param bottom the bottom offset
    * @param left the left offset
    * @param right the right offset
    * @param thickness the line thickness
    */
   private static void drawHash(Graphics2D g, double x0, double y0, int size, int half, 
         double top, double bottom, double left, double right, int thickness) {
         
      // At size 4 or less a plus stands in for the hash.
      if (size <= 4) {
         g.draw(new Line2D.Double(left, y0, right, y0));
         g.draw(new Line2D.Double(x0, top, x0, bottom));
         return;
      }

      // Line spacing is at least the line thickness
      int d = size/4;
      // Size 13 gives d 3, and thickness 5 raises it to 5 so the parallel bars stay apart.
      d = Math.max(d, thickness);

      g.draw(new Line2D.Double(left, y0-d, right, y0-d));
      g.draw(new Line2D.Double(left, y0+d, right, y0+d));
      
      g.draw(new Line2D.Double(x0-d, top, x0-d, bottom));
      g.draw(new Line2D.Double(x0+d, top, x0+d, bottom));
         
   } 
   
   /**
    * Draw a tack of the specified size
    * <br>
    * @param g the graphics primitive
    * @param x0 the center x offset
    * @param y0 the center y offset
    * @param size the tack max size
    * @param half half of the max size (rounded)
    * @param top the top offset
    * @param bottom the bottom offset
    * @param left the left offset
    * @param right the right offset
    * @param thickness the line thickness
    */
   private static void drawTack(Graphics2D g, double x0, double y0, int size, int half, 
         double top, double bottom, double left, double right, int thickness) {
         
      g.draw(new Line2D.Double(left, top, right, top));
      // The stem starts at top+1, so it does not overpaint the bar.
      g.draw(new Line2D.Double(x0, top+1, x0, bottom)); 
      
   }
   
   /**
    * Draw a home icon pointing down of the specified size
    * <br>
    * @param g the graphics primitive
    * @param x0 the center x offset
    * @param y0 the center y offset
    * @param size the home max size
    * @param half half of the max size (rounded)
    * @param top the top offset
    * @param bottom the bottom offset
    * @param left the left offset
    * @param right the right offset
    * @param wt the outline thickness or 1 if filled
    * @param fillOn is the home filled
    * @param edgeColor the color of the edge when fill is on
    */
   private static void drawHomeDown(Graphics2D g, double x0, double y0, int size, int half, 
         double top, double bottom, double left, double right, int wt, boolean fillOn, Color edgeColor) {
      
      // Offset bottom by pixel
      if (size > 6) {bottom++;y0++;};
      double[] x = new double[5];
      double[] y = new double[5];
      
      // As in drawTriangle, a plain fill with no outline moves the right side and the bottom point
      // out by one pixel.
      int d = (fillOn && edgeColor == null && wt == 1) ? 1 : 0;

      x[0] = left; y[0] = y0;
      x[1] = left; y[1] = top; 
      x[2] = right + d; y[2] = top;
      x[3] = right + d; y[3] = y0;
      x[4] = x0; y[4] = bottom + d;

      GeneralPath path = new GeneralPath();
      path.moveTo(x[0], y[0]);
      for (int i=1; i<5; i++) {
         path.lineTo(x[i], y[i]);
      }
      path.closePath();
      if (fillOn) {
         g.fill(path);
         if (edgeColor != null || wt > 1) {
            Stroke oldStroke = setOutlineDrawingProperties(g, edgeColor, wt, false);
            g.draw(path);
            if (oldStroke != null) g.setStroke(oldStroke);
         }
      }
      else {
         g.draw(path);
      }
      
   }
   
   /**
    * Draw a &gt; of the specified size
    * <br>
    * @param g the graphics primitive
    * @param x0 the center x offset
    * @param y0 the center y offset
    * @param size the max size
    * @param half half of the max size (rounded)
    * @param top the top offset
    * @param bottom the bottom offset
    * @param left the left offset
    * @param right the right offset
    * @param thickness the line thickness
    */
   private static void drawGreaterThan(Graphics2D g, double x0, double y0, int size, int half, 
         double top, double bottom, double left, double right, int thickness) {
      
      double[] x = new double[3];
      double[] y = new double[3];
      
      x[0] = left; y[0] = top; 
      x[1] = right; y[1] = y0;
      x[2] = left; y[2] = bottom;
      
      GeneralPath path = new GeneralPath();
      path.moveTo(x[0], y[0]);
      for (int i=1; i<3; i++) {
         path.lineTo(x[i], y[i]);
      }

      // The path is left open, so the two strokes meet only at the point.
      g.draw(path);  
   
   }
   
   
   
   /**
    * Draw a &lt; of the specified size
    * <br>
    * @param g the graphics primitive
    * @param x0 the center x offset
    * @param y0 the center y offset
    * @param size the max size
    * @param half half of the max size (rounded)
    * @param top the top offset
    * @param bottom the bottom offset
    * @param left the left offset
    * @param right the right offset
    * @param thickness the line thickness
    */
   private static void drawLessThan(Graphics2D g, double x0, double y0, int size, int half, 
         double top, double bottom, double left, double right, int thickness) {
      
      double[] x = new double[3];
      double[] y = new double[3];
      
      x[0] = right; y[0] = top; 
      x[1] = left; y[1] = y0;
      x[2] = right; y[2] = bottom;
      
      GeneralPath path = new GeneralPath();
      path.moveTo(x[0], y[0]);
      for (int i=1; i<3; i++) {
         path.lineTo(x[i], y[i]);
      }

      g.draw(path);  
   
   }
   
   /**
    * Draw a downward arrow of the specified size
    * <br>
    * @param g the graphics primitive
    * @param x0 the center x offset
    * @param y0 the center y offset
    * @param size the arrow max size
    * @param half half of the max size (rounded)
    * @param top the top offset
    * @param bottom the bottom offset
    * @param left the left offset
    * @param right the right offset
    * @param thickness the line thickness
    */
   private static void drawArrowDown(Graphics2D g, double x0, double y0, int size, int half, 
         double top, double bottom, double left, double right, int thickness) {
      
      // The whole arrow sits one pixel lower than the bounds; the tip and the head's shoulders
      // both move down.
      bottom += 1;
      y0 += 1;
      // Stem stops short of the tip by half the line thickness
      g.draw(new Line2D.Double(x0, top, x0, bottom - thickness/2));
      
      double[] px = new double[]{left, x0, right};
      double[] py = new double[]{y0, bottom, y0};
      GeneralPath path = new GeneralPath();
      path.moveTo(px[0], py[0]);
      for (int i=1; i<3; i++) {
         path.lineTo(px[i], py[i]);
      }
      g.draw(path);
   }
      
   private static void drawStar(Graphics2D g, double x0, double y0, int size, int half, 
         double top, double bottom, double left, double right, int wt, boolean fillOn, Color edgeColor) {
 
      // aa is true only when g carries an explicit antialiasing-on hint. It changes a single point
      // of the size-5 star.
      boolean aa = false;
      if (g instanceof Graphics2D) {
         if (g.getRenderingHint(RenderingHints.KEY_ANTIALIASING) != null) {
            aa = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING).equals(RenderingHints.VALUE_ANTIALIAS_ON);
         }
      }
      
      // At size 4 or less the star is a dot above center, a three-pixel bar through center, and
      // two dots below at the sides.
      if (size <= 4) {
         g.draw(new Line2D.Double(x0, y0-1, x0, y0-1));
         g.draw(new Line2D.Double(x0-1, y0, x0+1, y0));  
         g.draw(new Line2D.Double(x0-1, y0+1, x0-1, y0+1));   
         g.draw(new Line2D.Double(x0+1, y0+1, x0+1, y0+1));  

         return;
      }
      double[] x = new double[10];
      double[] y = new double[10];
      
      if (size <= 5) {
         // Just use pixels near center
         x[0] = x0; y[0] = top;
         x[1]=x0+1; y[1] = top+1;
         x[2] = right; y[2] = top+1;
         x[3]=x0+1; y[3] = y0+1;
         x[4] = x0+1; y[4]=bottom;
         x[5]=x0; y[5] = y0+1;
         x[6] = x0-1; y[6] = bottom;
         x[7] = x0-1; y[7] = ( aa) ?  y0+1 : top+1 ;
         x[8] = left; y[8] = top+1;
         x[9] = x0-1; y[9] = top+1;
   
      }
      else {
         // Inner radius
         double r = (double)half /2.0;
         if (size <= 8) {
            r = 2;
         }
         int d = (size <= 10) ? 1 : 0;
         int e = (size <= 8) ? 1 : 0;
         
         // Precalculate sines, cosines
         double sin54 = Math.sin(Math.PI*3/10);
         double cos54 = Math.cos(Math.PI*3/10);
         double sin18 = Math.sin(Math.PI*1/10);
         double cos18 = Math.cos(Math.PI*1/10);
         
         double hsin54 = Math.ceil(half * sin54);
         double hcos54 = Math.ceil(half * cos54);
         double rsin54 = Math.ceil(r*sin54);
         double rcos54 = Math.ceil(r*cos54);
         double hsin18 = Math.ceil(half * sin18);
         double hcos18 = Math.ceil(half * cos18);
         double rsin18 = Math.ceil(r*sin18);
         double rcos18 = Math.ceil(r*cos18);

         // 0 Top tip
         x[0] = x0; 
         y[0] = top - d + e;
         // 1 Inner upper right
         x[1] = x0 + rcos54 - d;
         y[1] = y0 - rsin54 + e;
         // 2 Right tip
         x[2] = x0 + hcos18; 
         y[2] = y0 - hsin18;
         // 3 Inner lower right
         x[3] = x0 + rcos18-e;  
         y[3] = y0 + rsin18-d+e;
         // 4 Bottom right tip
         x[4] = x0 + hcos54; 
         y[4] = y0 + hsin54;
         // 5 Inner bottom
         x[5] = x0; 
         y[5] = y0 + r-d;
         // 6 Bottom left tip
         x[6] = x0 - hcos54; 
         y[6] = y0 + hsin54;
         // 7 Inner lower left
         x[7] = x0 - rcos18 + e;  
         y[7] = y0 + rsin18-d+e;
         // 8 Left tip
         x[8] = x0 - hcos18; 
         y[8] = y0 - hsin18;
         // 9 Inner upper left
         x[9] = x0 - rcos54 + d; 
         y[9] = y0 - rsin54 + e;
      }
      GeneralPath path = new GeneralPath();
      path.moveTo(x[0], y[0]);
      for (int i=1; i<10; i++) {
         path.lineTo(x[i], y[i]);
      }
      path.closePath();
      
      Stroke oldStroke = null;
      
      // Unlike the other filled shapes, the path is stroked here even without an edge or a thick
      // outline. A filled star therefore always gets a 1-pixel rim in the current color.
      if (fillOn) {
         g.fill(path);
         if (edgeColor != null || wt > 1) {
            oldStroke = setOutlineDrawingProperties(g, edgeColor, wt, isRound(54, size));
         }
      }
      g.draw(path);
      if (oldStroke != null) g.setStroke(oldStroke);
   }
   
   /**
    * Draw a hexagon of the specified size
    * <br>
    * @param g the graphics primitive
    * @param x0 the center x offset
    * @param y0 the center y offset
    * @param size the hexagon max size
    * @param half half of the max size (rounded)
    * @param top the top offset
    * @param bottom the bottom offset
    * @param left the left offset
    * @param right the right offset
    * @param wt the outline thickness or 1 if filled
    * @param fillOn is the hexagon filled
    * @param edgeColor the color of the edge when fill is on
    */
   private static void drawHexagon(Graphics2D g, double x0, double y0, int size, int half, 
         double top, double bottom, double left, double right, int wt, boolean fillOn, Color edgeColor) {
      
      // At size 3 or less a polygon collapses to two short diagonals, plus a center dot when
      // filled.
      if (size <= 3) {
         g.draw(new Line2D.Double(left, y0, x0, bottom));
         g.draw(new Line2D.Double(x0, top, right, y0));
         if (fillOn) g.draw(new Line2D.Double(x0, y0, x0, y0));
         return;
      }
      
      // (half+1)/2 divides integers before widening. Half 5 gives 3, so the top and bottom edges
      // run from left+3 to right-3.
      double d = (half+1)/2;
      double[] x = new double[6];
      double[] y = new double[6];
      
      x[0] = left; y[0] = y0;
      x[1] = left + d; y[1] = top;
      x[2] = right - d; y[2] = top;
      x[3] = right; y[3] = y0;
      x[4] = right - d; y[4] = bottom;
      x[5] = left + d; y[5] = bottom;

      GeneralPath path = new GeneralPath();
      path.moveTo(x[0], y[0]);
      for (int i=1; i<6; i++) {
         path.lineTo(x[i], y[i]);
      }
      path.closePath();
      if (fillOn) {
         g.fill(path);
         if (edgeColor != null || wt > 1) {
            Stroke oldStroke = setOutlineDrawingProperties(g, edgeColor, wt, false);
            g.draw(path);
            if (oldStroke != null) g.setStroke(oldStroke);
         }
      }
      else {
         g.draw(path);
      }
      
   }
   
   /**
    * Draw an octagon of the specified size
    * <br>
    * @param g the graphics primitive
    * @param x0 the center x offset
    * @param y0 the center y offset
    * @param size the octagon max size
    * @param half half of the max size (rounded)
    * @param top the top offset
    * @param bottom the bottom offset
    * @param left the left offset
    * @param right the right offset
    * @param wt the outline thickness or 1 if filled
    * @param fillOn is the octagon filled
    * @param edgeColor the color of the edge when fill is on
    */
   private static void drawOctagon(Graphics2D g, double x0, double y0, int size, int half, 
         double top, double bottom, double left, double right, int wt, boolean fillOn, Color edgeColor) {
      
      // This is the same small-size fallback as drawHexagon.
      if (size <= 3) {
         g.draw(new Line2D.Double(left, y0, x0, bottom));
         g.draw(new Line2D.Double(x0, top, right, y0));
         if (fillOn) g.draw(new Line2D.Double(x0, y0, x0, y0));
         return;
      }
      
      // Half 6 gives d 3, putting the side vertices at y0±3 and the top and bottom vertices at
      // x0±3.
      double d = (double)half/2.0;

      double[] x = new double[8];
      double[] y = new double[8];
      
      x[0] = left; y[0] = y0-d;
      x[1] = x0 - d; y[1] = top;
      x[2] = x0 + d; y[2] = top;
      x[3] = right; y[3] = y0-d;
      
      x[4] = right; y[4] = y0+d;
      x[5] = x0+d; y[5] = bottom;
      x[6] = x0-d; y[6] = bottom;
      x[7] = left; y[7] = y0+d;

      GeneralPath path = new GeneralPath();
      path.moveTo(x[0], y[0]);
      for (int i=1; i<8; i++) {
         path.lineTo(x[i], y[i]);
      }
      path.closePath();
      if (fillOn) {
         g.fill(path);
         if (edgeColor != null || wt > 1) {
            Stroke oldStroke = setOutlineDrawingProperties(g, edgeColor, wt, false);
            g.draw(path);
            if (oldStroke != null) g.setStroke(oldStroke);
         }
      }
      else {
         g.draw(path);
      }
   }
   

   
   /**
    * Draw a rotated octagon of the specified size
    * <br>
    * @param g the graphics primitive
    * @param x0 the center x offset
    * @param y0 the center y offset
    * @param size the octagon max size
    * @param half half of the max size (rounded)
    * @param top the top offset
    * @param bottom the bottom offset
    * @param left the left offset
    * @param right the right offset
    * @param wt the outline thickness or 1 if filled
    * @param fillOn is the octagon filled
    * @param edgeColor the color of the edge when fill is on
    */
   private static void drawOctagonRotated(Graphics2D g, double x0, double y0, int size, int half, 
         double top, double bottom, double left, double right, int wt, boolean fillOn, Color edgeColor) {
      
      if (size <= 3) {
         g.draw(new Line2D.Double(left, y0, x0, bottom));
         g.draw(new Line2D.Double(x0, top, right, y0));
         if (fillOn) g.draw(new Line2D.Double(x0, y0, x0, y0));
         return;
      }
      
      // half/3 divides integers; half 7 gives 2, so the cut corners step 2 pixels in from the box.
      double d = half/3;

      double[] x = new double[8];
      double[] y = new double[8];
      
      x[0] = left; y[0] = y0;
      x[1] = left + d; y[1] = top + d;
      x[2] = x0; y[2] = top;
      x[3] = right-d; y[3] = top+d;
      
      x[4] = right; y[4] = y0;
      x[5] = right-d; y[5] = bottom-d;
      x[6] = x0; y[6] = bottom;
      x[7] = left+d; y[7] = bottom-d;

      GeneralPath path = new GeneralPath();
      path.moveTo(x[0], y[0]);
      for (int i=1; i<8; i++) {
         path.lineTo(x[i], y[i]);
      }
      path.closePath();
      if (fillOn) {
         g.fill(path);
         if (edgeColor != null || wt > 1) {
            Stroke oldStroke = setOutlineDrawingProperties(g, edgeColor, wt, false);
            g.draw(path);
            if (oldStroke != null) g.setStroke(oldStroke);
         }
      }
      else {
         g.draw(path);
      }
   }
      
   
   /**
    * Draw a pentagon of the specified size
    * <br>
    * @param g the graphics primitive
    * @param x0 the center x offset
    * @param y0 the center y offset
    * @param size the pentagon max size
    * @param half half of the max size (rounded)
    * @param top the top offset
    * @param bottom the bottom offset
    * @param left the left offset
    * @param right the right offset
    * @param wt the outline thickness or 1 if filled
    * @param fillOn is the pentagon filled
    * @param edgeColor the color of the edge when fill is on
    */
   private static void drawPentagon(Graphics2D g, double x0, double y0, int size, int half, 
         double top, double bottom, double left, double right, int wt, boolean fillOn, Color edgeColor) {
      
      if (size <= 3) {
         g.draw(new Line2D.Double(left, y0, x0, bottom));
         g.draw(new Line2D.Double(x0, top, right, y0));
         if (fillOn) g.draw(new Line2D.Double(x0, y0, x0, y0));
         return;
      }
      
      // half/4 divides integers. Half 8 gives d 2, with the side vertices 2 above y0 and the
      // bottom vertices at x0±5.
      double d = half/4;

      double[] x = new double[5];
      double[] y = new double[5];
      
      x[0] = left; y[0] = y0-d;
      x[1] = x0; y[1] = top;
      x[2] = right; y[2] = y0-d;
      x[3] = x0 + 2.5*d; y[3] = bottom;
      x[4] = x0 - 2.5*d; y[4] = bottom;

      GeneralPath path = new GeneralPath();
      path.moveTo(x[0], y[0]);
      for (int i=1; i<5; i++) {
         path.lineTo(x[i], y[i]);
      }
      path.closePath();
      if (fillOn) {
         g.fill(path);
         if (edgeColor != null || wt > 1) {
            Stroke oldStroke = setOutlineDrawingProperties(g, edgeColor, wt, false);
            g.draw(path);
            if (oldStroke != null) g.setStroke(oldStroke);
         }
      }
      else {
         g.draw(path);
      }
      
   }  
   
   /**
    * Draw cross of the specified size
    * <br>
    * @param g the graphics primitive
    * @param x0 the center x offset
    * @param y0 the center y offset
    * @param size the cross max size
    * @param half half of the max size (rounded)
    * @param top the top offset
    * @param bottom the bottom offset
    * @param left the left offset
    * @param right the right offset
    * @param thickness the outline thickness or 1 if filled
    * @param fillOn is the cross filled
    * @param edgeColor the color of the edge when fill is on
    */
   private static void drawCross(Graphics2D g, double x0, double y0, int size, int half, 
         double top, double bottom, double left, double right, int thickness, boolean fillOn, Color edgeColor) {
      
      // At size 3 or less the cross is a plain plus.
      if (size <= 3) {
         g.draw(new Line2D.Double(left, y0, right, y0));
         g.draw(new Line2D.Double(x0, top, x0, bottom));
         return;
      }
      
      // (size+1)/6 divides integers to give the arm half-width. Size 13 gives 2, so the arm edges
      // lie at x0-2 and x0+2. A thick outline raises d to at least thickness - 1. When d is then
      // 1, e adds a pixel to the right and bottom edges.
      double d = (size+1)/6;
      d = Math.max(d, thickness-1);
      int e = (d == 1 && thickness > 1) ? 1 : 0;

      double[] x = new double[12];
      double[] y = new double[12];

      x[0] = left; y[0] = y0+d+e;
      x[1] = left; y[1] = y0-d;
      x[2] = x0-d; y[2] = y0-d;
      x[3] = x0-d; y[3] = top;
      x[4] = x0+d+e; y[4] = top;
      x[5] = x0+d+e; y[5] = y0-d;
      x[6] = right+e; y[6] = y0-d;
      x[7] = right+e; y[7] = y0+d+e;
      x[8] = x0+d+e; y[8] = y0+d+e;
      x[9] = x0+d+e; y[9] = bottom+e;
      x[10] = x0-d; y[10] = bottom+e;
      x[11] = x0-d; y[11] = y0+d+e;
      
      GeneralPath path = new GeneralPath();
      path.moveTo(x[0], y[0]);
      for (int i=1; i<x.length; i++) {
         path.lineTo(x[i], y[i]);
      }
      path.closePath();
      
      if (fillOn) {
         g.fill(path);
         if (edgeColor != null || thickness > 1) {
            Stroke oldStroke = setOutlineDrawingProperties(g, edgeColor, thickness, false);
            g.draw(path);
            if (oldStroke != null) {
               g.setStroke(oldStroke);
            }
         }
      }
      else {
         g.draw(path);
      }
      
   }
   
   /**
    *  SVG Union
    */
   private static void drawSVGUnion(Graphics2D g, double x0, double y0, int size, int half, double top, double bottom, double left, double right, int thickness) {
         
      // r is a third of the size. The arc is the lower half, 180° to 360°, of a box size-1 wide
      // and 2r tall ending at bottom, so its ends sit r above bottom. The posts run half a pixel
      // past those ends and overlap them.
      double r = size/3.0;
      g.draw(new Arc2D.Double(left, bottom - 2.0*r, size-1, r*2.0, 180.0, 180.0, Arc2D.OPEN));
      g.draw(new Line2D.Double(left, top, left,bottom-r+0.5));
      g.draw(new Line2D.Double(right, top, right,bottom-r+0.5));
   }
   
   /**
    *  SVG Circle, open or closed
    */
   private static void drawSVGCircle(Graphics2D g, double x0, double y0, int size, int half, double top, double bottom, double left, double right, int thickness,
         Color edgeColor, boolean fill) {
      // Unlike drawFilledCircle, the fill here uses the same size-1 box that is stroked.
      Ellipse2D.Double circle = new Ellipse2D.Double(left, top, size-1, size-1);
      if (fill) {
         g.fill(circle);
      }
      else {
         g.draw(circle);
      }
      // With an edge color or a thick outline, the circle is stroked again over the fill or the
      // thin outline.
      if (edgeColor != null || thickness > 1) {
         Stroke oldStroke = setOutlineDrawingProperties(g, edgeColor, thickness, true);
         g.draw(circle);
         if (oldStroke != null) g.setStroke(oldStroke);
      }
   }
   
   /**
    * Draw an SVG tilde of the specified size
    * <br>
    * @param g the graphics primitive
    * @param x0 the center x offset
    * @param y0 the center y offset
    * @param size the tilde max size
    * @param half half of the max size (rounded)
    * @param top the top offset
    * @param bottom the bottom offset
    * @param left the left offset
    * @param right the right offset
    * @param thickness the line thickness
    */
   private static void drawSVGTilde(Graphics2D g, double x0, double y0, int size, int half, 
         double top, double bottom, double left, double right, int thickness) {
      // Below size 5 this is drawTilde's four-point zigzag, with the quarter offsets in floating
      // point.
      if (size < 5) {
         double bottom_left = bottom-half / 2.0;
         double top_right = top+half / 2.0;
         double[] px = new double[]{left,     x0-half / 2,   x0+half / 2,   right};
         double[] py = new double[]{bottom_left,   top,                 bottom,                 top_right};
         
         
         GeneralPath path = new GeneralPath();
         path.moveTo(px[0], py[0]);
         for (int j=1; j<px.length; j++) {
            path.lineTo(px[j], py[j]); 
         }
         
         g.draw(path);
      }
      else {
         // Larger tildes are an upper half-arc in the box at left, top and a lower half-arc in the
         // box at x0, y0, each half wide and tall. Vertical strokes at left, x0 and right join
         // them, with half-pixel overlaps at the arc ends. Size 9 gives half 4 and r 2.
         double r = (double)half / 2.0;
         g.draw(new Arc2D.Double(left, top, (double)(half), half, 0.0, 180.0, Arc2D.OPEN));
         g.draw(new Arc2D.Double(x0, y0, (double)(half), half, 180.0, 180.0, Arc2D.OPEN));

         g.draw(new Line2D.Double(left, top + r - 0.5, left,bottom-r));
         g.draw(new Line2D.Double(right, top + r, right,bottom-r+0.5));
         g.draw(new Line2D.Double(x0, top + r - 0.5, x0,bottom-r + 0.5));
      }
   }
   
   /**
    * SVG Y
    */
   private static void drawSVGY(Graphics2D g, double x0, double y0, int size, int half,
         double top, double bottom, double left, double right, int thickness) {
      
      g.draw(new Line2D.Double(x0, y0, x0, bottom));      
      g.draw(new Line2D.Double(left, top, x0, y0));      
      g.draw(new Line2D.Double(right,  top, x0, y0));
    
   }
   
   /**
    * SVG Square, open or closed
    */
   private static void drawSVGSquare(Graphics2D g, double x0, double y0, int size, int half, double top, double bottom, double left, double right, int wt, boolean fillOn, Color edgeColor) {
      // The fill uses the same size-1 rectangle as the outline, unlike drawSquare.
      Rectangle2D.Double rect = new Rectangle2D.Double(left, top, size-1, size-1);
      if (fillOn) {
         g.fill(rect);
         if (edgeColor != null || wt > 1) {
            Stroke oldStroke = setOutlineDrawingProperties(g, edgeColor, wt, false);
            g.draw(rect);
            if (oldStroke != null) g.setStroke(oldStroke);
         }
      }
      else {
         g.draw(rect);
      }
   }
   
   /**
    * SVG Triangle, open or closed
    */
   private static void drawSVGTriangle(Graphics2D g, double x0, double y0, int size, int half, double top, double bottom, double left, double right, int wt, boolean fillOn, Color edgeColor, int direction) {
      // There is no one-pixel widening here, so filled and outlined triangles share exact
      // vertices.
      double[] x = new double[3];
      double[] y = new double[3];
      switch (direction) {
         case DOWN: {
            x[0] = x0; y[0] = bottom;
            x[1] = left; y[1] = top; 
            x[2] = right; y[2] = top;
            break;
         }
         case LEFT: {
            x[0] = left; y[0] = y0;
            x[1] = right; y[1] = top;  
            x[2] = right; y[2] = bottom;
            break;
         }
         case RIGHT: {
            x[0] = right; y[0] = y0;
            x[1] = left; y[1] = top;  
            x[2] = left; y[2] = bottom;
            break;
         }
         default: { // UP
            x[0] = x0; y[0] = top;
            x[1] = left; y[1] = bottom; 
            x[2] = right; y[2] = bottom;
            break;
         }
      }
      GeneralPath path = new GeneralPath();
      path.moveTo(x[0], y[0]);
      for (int i=1; i<3; i++) {
         path.lineTo(x[i], y[i]);
      }
      path.closePath();
      if (fillOn) {
         g.fill(path);
         if (edgeColor != null || wt > 1) {
            Stroke oldStroke = setOutlineDrawingProperties(g, edgeColor, wt, false);
            g.draw(path);
            if (oldStroke != null) g.setStroke(oldStroke);
         }
      }
      else {
         g.draw(path);
      }
      
   }
   
   
   /**
    * Determine if the marker should be filled.
    * @param shape the marker shape
    * @return boolean 
    */
   private static boolean isFilled(int shape) {
      // This list decides whether a thick edge shrinks the marker and whether draw() installs the
      // outline stroke itself. In the bold overload it also decides whether bold enlarges the
      // marker.
      switch(shape) {
         case 16:
         case 17:
         case 18:
         case 19:
         case 21:
         case 22:
         case 23:
         case 105:
         case 106:
         case 108:
         case 148:
         case 174:
         case 177:
         case 179:
         case 181:
         case 183:
         case 185:
         case 188:
            return true;
         default:
            return false;
      }
      
   }
   
   
   /**
    * Determine if the marker is round or "looks" round.  Stars up to 9 pixels count as round.
    * 
    * @param shape the type of marker
    * @param size the marker size
    * @return boolean
    */
   private static boolean isRound(int shape, int size) {     
      // Round shapes get round joins on thick strokes in draw() and drawStar.
      switch(shape) {
         case 0:
         case 16:
         case 63:
         case 65:
         case 173:
         case 174:
         case 175:
         case 176:
         case 187:
         case 188:
            return true;
         case 23:
         case 54:
            if (size <= 9) {
               return true;
            }
            else {
               return false;
            }
         default:
            return false;
      }
   }
   
   /**
    * Adjust the max marker size (pixel diameter) to an odd integer size that fits the shape.
    * An even max size is reduced by one.
    * 
    * @param shape the shape of the marker
    * @param maxSize the max marker size
    * @return the adjusted size
    */
   private static int getAdjustedSize(int shape, int maxSize) {
      
      int size = (maxSize % 2 == 0) ? maxSize-1 : maxSize;
      int half = size / 2;
      switch(shape) {
         case 23:
         case 54:
            // Star example: maxSize 20 becomes size 19 with half 9. Then 9 / cos 18° = 9.46, plus
            // 0.9 gives 10.36, and the ceiling is 11. The star is therefore drawn at size 23,
            // larger than the 20 requested.
            double adj = half * 0.1;
            size = (int)Math.ceil(half / Math.cos(Math.PI*1/10) + adj);
            size = size * 2+1;
            break;
         case 6:
         case 22:
            // Diamond example: half 9 gives (12.73 + 9) / 2 + 0.5 = 11.36, truncated to 11, so the
            // size is 23. Here 1.414 approximates the square root of two. Both this formula and
            // the star formula end in size * 2 + 1, so every size returned is odd.
            size = (int) ((1.414 * half + 1 * (double)half) / 2.0 + 0.5);
            size = size * 2 + 1;
            break; 
         default:
            // No change
            break;
      }
      return size;
   }
   
    
   /**
    * Thickness is a fraction of maxSize, truncated and never below 1. maxSize 25 gives 3 at
    * normal, 5 at semi-bold and 7 at bold. The shape switch has only a default, so every shape
    * gets the same value.
    */
   private static int getOutlineThickness(int shape, int maxSize, int strength) {
      // Bold strength: 1 semi-bold, 2 bold, anything else normal
      int thickness = 1;
      double wt;
      switch(strength) {
         case 1:
            wt = maxSize * SEMI_BOLD_PERCENT; 
            break;
         case 2:
            wt = maxSize * BOLD_PERCENT;
            break;
         default:
            wt = maxSize * NORMAL_PERCENT;
            break;
      }
      switch(shape) {
         default:
            thickness = Math.max(1, (int)(wt));
            break;
      }
      return thickness;
   }
   
   /**
    * Derive and return the new size for a filled marker drawn bold, so that it grows by the outline thickness
    * it would otherwise have had.
    *
    * @param shape the shape of the marker
    * @param maxSize the requested size
    * @param strength how bold does it need to be
    * @return the new size
    */
   private static int getFilledMarkerSize(int shape, int maxSize, int strength) {      
      if (isFilled(shape)) {
         int d = (maxSize % 2 == 0) ? 0 : 1;   // Keep odd sizes odd
         int wt = getOutlineThickness(shape, maxSize,strength);
         
         // A bold filled marker grows by what its outline would have added, thickness - 1. The
         // star instead grows by that amount divided by sin 36°. At maxSize 25 bold the thickness
         // is 7, so a square grows to 31, and a star grows by ceil(6 / 0.588) = 11 to 36.
         if (shape == 23) {
            maxSize += (int)Math.ceil((wt-1)/Math.sin(Math.PI/5));
         }
         else {
            maxSize += wt-1;
         }
         // This rounds down to even and then restores the original parity. The 31 above stays 31,
         // the star's 36 becomes 37, and maxSize 40 at normal weight (thickness 6) gives 45, which
         // becomes 44.
         maxSize = maxSize / 2 * 2 + d;
      }
      return maxSize;
   }
   
   /**
    * Get x- and y-values for the points in one octant of a circle.  The arrays should be initialized to size r*4 when
    * they are passed in.
    *
    * @param x0 the center x offset
    * @param y0 the center y offset
    * @param r radius
    * @param X x coordinate array (contents returned)
    * @param Y y coordinate array (contents returned)
    * @return the number of points added
    */
   private static int getPointsInOctant(double x0, double y0, int r, double[] X, double[] Y) {
      // Bresenham
      double x = 0;
      // This is a midpoint circle walk from the top point (x0, y0 + r) toward the 45° diagonal. x
      // advances every step, and y drops only on diagonal steps. A diagonal step always records a
      // point, but a horizontal run records only its last point, so each straight run becomes one
      // segment. For r 2 the points are (0,2), (1,2) and (2,1), and the method returns 3.
      double y = r;
      double d = 1 - r;
         
      int n = 0;
      // Set index 0, top point
      X[n] = x0 + x;
      Y[n] = y0 + y;
      n++;
         
      boolean hasPoint = false;
      // Only radius 16 uses -1 as the horizontal-step threshold; every other radius uses 0.
      int comparator = (r == 16) ? -1 : 0;
      while (y > x) {
         if (d <= comparator) {
            // Horizontal step; the point is added when the run ends
            d += 2 * x + 3;
            x += 1;
            hasPoint = true;
            continue;
            }
         // Add the end of the horizontal run
         if (hasPoint) {
            X[n] = x0 + x;
            Y[n] = y0 + y;
            n++;
            hasPoint = false;
            }
         d += 2 * (x - y) + 5;
         x += 1;
         y -= 1;
         
         X[n] = x0 + x;
         Y[n] = y0 + y;
         n++;
         }
         
      // Records a horizontal run still open when the diagonal is reached.
      if (hasPoint) {
         X[n] = x0 + x;
         Y[n] = y0 + y;
         n++;
         }

      return n;
   }
   
   /**
    * Switches to the edge color when one is given and, for thickness above 1, installs a stroke of
    * that width. It returns the replaced stroke only in that case, so callers restore the stroke
    * when the result is non-null. The color stays changed, and draw() resets it afterwards when
    * the edge was on.
    */
   private static Stroke setOutlineDrawingProperties(Graphics2D g, Color color, int thickness, boolean round) {
      if (color != null) g.setColor(color);
      if (thickness > 1) {
         Stroke oldStroke = g.getStroke();
         if (round) {
            g.setStroke(new BasicStroke(thickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND));
         }
         else {
            g.setStroke(new BasicStroke(thickness));
         }
         return oldStroke;
      }
      else {
         return null;
      }
   }
   
   
}
