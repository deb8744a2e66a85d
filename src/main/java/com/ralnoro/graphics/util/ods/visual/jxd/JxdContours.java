package com.ralnoro.graphics.util.ods.visual.jxd;

import com.ralnoro.graphics.util.Plane;
import com.ralnoro.graphics.util.SASLinePatterns;
import com.ralnoro.graphics.util.Vec3d;
import com.ralnoro.graphics.util.gl.Bbox;
import com.ralnoro.graphics.util.gl.Channel;
import com.ralnoro.graphics.util.ods.visual.Contours;

import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Stack;
import java.util.Vector;

/** Contours class specialized to work through the Channel graphics layer.
  *
  * The public methods in this class act as specialized implementations for methods declared in
  * <code>com.ralnoro.graphics.util.ods.visual.Contours</code>.</P>
  *
  */

public class JxdContours extends Contours
{

   /** List id for root list. **/
   protected long rootId;

   /** List id for main control build. **/
   protected long ctrId;

   /** List id for highlight build. */
   protected long highlightId;

   /** glChannel reference. **/
   protected Channel ch;

   /** glChannel GL mode.
     * This field temporarily stores the primitive mode passed to glBegin.
     * </P>
     */
   protected int glMode;

   /** glChannel vertex count.
     *  This field temporarily stores an integer value to track vertices used
     *  in an openGL build.
     * </P>
     */
   protected int vertexCount;

   /** Used in advanced picking. **/
   protected Stack pickStack;

   /** Used in for getting text extent **/
   protected Bbox box;

   /** Scratch buffer for split or clipped line segment points. **/
   protected double[][] segs;

   /** Create a new Contours object for the specified graphics channel.
    * </P>
    */
   public JxdContours(Object channelIn, Object transObjIn)
   {
      super(transObjIn);
      
      edgeColorSupport = true;

      if(channelIn instanceof Channel)
      {
         ch = (Channel)channelIn;
      }
      else
      {
         ch = null;
      }

      glMode = 0;
      vertexCount = 0;
      rootId = 0;
      ctrId = 0;
      highlightId = 0;

      pickStack = new Stack();

      box = new Bbox();

      // Scratch rows for splitLineSegment and clipLineSegment, which write at most two segments
      // (rows 0-3). The array is shared, so results must be read before the next split or clip
      // call.
      segs = new double[6][2];

      averageVertexColors = false;
   }

   public JxdContours(Object channelIn)
   {
      this(channelIn, null);
   }



   /** Initializes the Contours object.
    * </P>
    *
    * @return <code>true</code> if the Contours object is successfully initialized.
    */
   public boolean Create()
   {
      if(ch == null)
      {
         return false;
      }


      ch.glEdgeFlag(false);
      rootId = ch.glGenLists(1);
      ctrId = ch.glGenLists(1);
      highlightId = ch.glGenLists(1);

      // The root list calls the contour list and then the highlight list by id, so the highlight
      // is drawn over the contours. Rebuilding either list later changes what the root draws
      // without recompiling the root.
      ch.glNewList(rootId);
   
         ch.glCallList(ctrId);
         ch.glCallList(highlightId);

      ch.glEndList();

      return true;
   }



   /** Builds the contour data plots in immediate or display list mode.
    * </P>
    *
    * @param bldPtr A pointer to a drawing specific object.
    * @return <code>true</code> if the object is successfully built.
    */
   public boolean Build(Object bldPtr)
   {
      // Display lists are used only when advanced picking is required. Otherwise every Build goes
      // through immediate mode.
      if(RequresAdvancedPicking())
      {
         useDisplayList = true;
      }
      else
      {
         useDisplayList = false;
      }
      
      if(useDisplayList)
      {
         return BuildDisplayList(bldPtr);
      }
      else
      {
         return BuildImmediateMode(bldPtr);
      }

   }


   /** Used internally to set up an OpenGL display list build.
    * </P>
    *
    * @return <code>true</code> if set up was successful.
    */
   protected boolean BuildSetup()
   {
      if(ch == null)
      {
         return false;
      }

      synchronized(this)
      {
         inBuild = true;
      }

      if(edgeColorSupport)
      {
         ch.glEdgeColor(GetOutlineColor());
      }
      
      switch( style )
      {
         case 3: ch.glEdgeFlag(false);
         break;

         default: ch.glEdgeFlag(true);
      }


      // highlightBuild selects which list is recompiled. The other list keeps its previous
      // contents.
      if( highlightBuild )
      {
         ch.glNewList(highlightId);
      }
      else
      {
         ch.glNewList(ctrId);
      }

      // A placeholder name is pushed so later glLoadName calls in OnNameSegment have a stack entry
      // to replace.
      ch.glInitNames();
      ch.glPushName(null);
      
      applyFont(font);

      applyLineStyle(linestyle);
      ch.glLineWidth(lineWidth);

      return true;
   }

   /** Used internally to clean up an OpenGL display list build.
    * </P>
    *
    * @return <code>true</code> if clean up was successful.
    */
   protected boolean BuildCleanup()
   {
      if(ch == null)
      {
         return false;
      }

      // The line state is reset before glEndList so the reset is recorded in the list and does not
      // carry over to whatever is drawn after the list is called.
      applyLineStyle(0);
      ch.glLineWidth(1);

      ch.glEndList();

      synchronized(this)
      {
         inBuild = false;
      }

      return true;
   }


   
   /** Used internally to set up an OpenGL immediate mode build.
    * </P>
    *
    * @return <code>true</code> if set up was successful.
    */
   protected boolean BuildSetup_immediateMode()
   {
      if(ch == null)
      {
         return false;
      }

      synchronized(this)
      {
         inBuild = true;
      }

      if(edgeColorSupport)
      {
         ch.glEdgeColor(GetOutlineColor());
      }
      
      switch( style )
      {
         case 3: ch.glEdgeFlag(false);
         break;

         default: ch.glEdgeFlag(true);
      }


      ch.glInitNames();
      ch.glPushName(null);
      
      applyFont(font);

      applyLineStyle(linestyle);
      ch.glLineWidth(lineWidth);

      return true;
   }

   /** Used internally to clean up an OpenGL immediate mode build.
    * </P>
    *
    * @return <code>true</code> if clean up was successful.
    */
   protected boolean BuildCleanup_immediateMode()
   {
      if(ch == null)
      {
         return false;
      }

      applyLineStyle(0);
      ch.glLineWidth(1);

      synchronized(this)
      {
         inBuild = false;
      }

      return true;
   }

   /** Determines if this Contours object requires advanced picking.
    * </P>
    *
    * @return <code>true</code> if this contours should use advanced picking.
    */
   protected boolean RequresAdvancedPicking()
   {
      boolean status = false;

      // Styles 0, 1 and 3 need advanced picking only when stacked and picking is enabled. Style 5
      // needs it whenever picking is enabled. All other styles never need it.
      switch(style)
      {
         case 0:                              status = stacked && pickEnable;
                                              break;

         case 1:                              status = stacked && pickEnable;
                                              break;

         case 3:                              status = stacked && pickEnable;
                                              break;

         case 5:                              status = pickEnable;
                                              break;

         default:                             break;
      }

      return status;
   }
   
   
   /** Performs advanced picking.
    * </P>
    *
    * @param x Horizontal axis position in pixels in the JxdFrame's coordinate space.
    * @param y Vertical axis position in pixels in the JxdFrame's coordinate space.
    * @param nearCoords Coordinate pick vector start point in data space.
    * @param farCoords Coordinate pick vector end point in data space.
    *
    * @return Returns a vec3d containing the location of the picked object point.
    */
   protected Vec3d DoAdvancedPicking(int x, int y, double[] nearCoords, double[] farCoords)
   {
      Vec3d intersection = null;
      
      Plane plane = null;
           
      double polygon[][] = null;
      
      if( pickStack   != null &&
          ch          != null &&
          nearCoords  != null &&
          farCoords   != null )
      {
         // Old hits are cleared so only hits from this pick remain in the stack.
         pickStack.removeAllElements();
         
         ch.glSelectBuffer(pickStack);
      
         // Switch to selection mode.
         ch.glRenderMode(1);
         // A 1x1 pick region limits selection to the pixel under the pointer.
         ch.gluPickMatrix(x, y, 1, 1);
         
         if(useDisplayList)
         {
            ch.glCallList(ctrId);
         }
         else
         {
            drawImmediateMode();
         }
         
         // Back to render mode.
         if(ch.glRenderMode(0) == true)
         {
            // Process pick stack.
            if(pickStack.size() >= 2)
            {  
               polygon = (double[][])pickStack.elementAt(pickStack.size() - 1);
               
               if(polygon == null)
               {
                  return null;
               }
                                            
               plane = new Plane( polygon[0][0], polygon[0][1], polygon[0][2],
                                  polygon[1][0], polygon[1][1], polygon[1][2],
                                  polygon[2][0], polygon[2][1], polygon[2][2]);
   
               if(plane == null)
               {
                  return null;
               }
                                            
               intersection = plane.getPointOfIntersection(new Vec3d(nearCoords[0], nearCoords[1], nearCoords[2]), new Vec3d(farCoords[0], farCoords[1], farCoords[2]));

            }
         }
      }
      else
      {
         return null;
      }

      return intersection;
   }



   /** Sets the current highlight point for the specified
    *  mouse event in pixel coordinates.
    * </P>
    *
    * @param x The x-axis co-ordinate for which to locate the highlight.
    * @param y The y-axis co-ordinate for which to locate the highlight.
    *
    * @return <code>true</code> if the highlight is set to that location.
    */
   public boolean SetHighlightLocation( int x, int y )
   {
      // Window depths 0 and 1 give points on the near and far planes, and together they form the
      // pick ray through the pixel.
      double[] nearCoords = UnProject(x, y, 0.0);
      double[] farCoords = UnProject(x, y, 1.0);
      Vec3d intersection = null;

      if(RequresAdvancedPicking())
      {
         intersection = DoAdvancedPicking(x, y, nearCoords, farCoords);
         
         if(intersection == null)
         {
            return false;
         }
         else
         {
            return SetHighLightLocation(intersection.x, intersection.y, intersection.z);
         }
      }
      else
      {
         return SetHighlightLocation(nearCoords, farCoords);
      }
   }

   /** Sets the current highlight area for the specified
    *  mouse event in pixel coordinates.
    * </P>
    *
    *  @param startX The start x-axis co-ordinate for which to locate the highlight.
    *  @param startY The start y-axis co-ordinate for which to locate the highlight.
    *  @param endX The end x-axis co-ordinate for which to locate the highlight.
    *  @param endY The end y-axis co-ordinate for which to locate the highlight.
    *
    * @return <code>true</code> if the highlight is set to that location.
    */
   public boolean SetHighlightArea( int startX, int startY, int endX, int endY )
   {
      // Both corners are unprojected at depth 0 and their z is replaced by 0, so the area is
      // treated as a rectangle in x and y only.
      double[] startCoords = UnProject(startX, startY, 0.0);
      double[] endCoords = UnProject(endX, endY, 0.0);
   
      return SetHighlightArea(startCoords[0], startCoords[1], 0.0, endCoords[0], endCoords[1], 0.0);
   }
   

   /** Returns the coordinates for the specified
    *  mouse event in pixel coordinates.
    * </P>
    *
    * @param x The x-axis co-ordinate for which to locate the highlight.
    * @param y The y-axis co-ordinate for which to locate the highlight.
    * @param clampToData Specifies whether or not the coordinates should be clamped to the data.
    *
    * @return A one or two dimensional array of the (x,y,z) values in data coordinates.
    */
   public double[] FindLocation( int x, int y, boolean clampToData )
   {
      Vec3d intersection = null;

      double[] nearCoords = UnProject(x, y, 0.0);
      double[] farCoords = UnProject(x, y, 1.0);
      double[] out = null;

      if(RequresAdvancedPicking())
      {         
         intersection = DoAdvancedPicking(x, y, nearCoords, farCoords);
         
         if(intersection == null)
         {
            return null;
         }
         
         if((out = new double[3]) == null)
         {
            return null;
         }
         
         out[0] = intersection.x;
         out[1] = intersection.y;
         out[2] = intersection.z;
         
         return out;
      }
      else
      {
         return FindLocation(nearCoords, farCoords, clampToData);
      }
   }


   /** Returns the data value for the specified
    *  mouse event in pixel coordinates.
    * </P>
    *
    * @param x The x-axis co-ordinate for which to locate the data value.
    * @param y The y-axis co-ordinate for which to locate the data value.
    *
    * @return The data value at the specified coordinates, or
    *         null if the location does not fall on data.
    */
   public Double GetValueAtLocation(int x, int y)
   {

      Vec3d intersection = null;

      double[] nearCoords = UnProject(x, y, 0.0);
      double[] farCoords = UnProject(x, y, 1.0);
      
      if(RequresAdvancedPicking())
      {
         intersection = DoAdvancedPicking(x, y, nearCoords, farCoords);
         
         if(intersection == null)
         {
            return null;
         }
         
         return GetValueAtLocation(intersection.x, intersection.y, intersection.z);
      }
      else
      {
         return GetValueAtLocation(nearCoords, farCoords);
      }
   }


    /** Returns an array of pixel coordinates representing the nearest location on
    * this graph in relation to the specified pixel point.
    *
    * @param x Specifies the horizontal coordinate for which to locate the marker.
    * @param y Specifies the vertical coordinate for which to locate the marker.
    *
    * @return An array of (x, y, z) values in pixel coordinates for the nearest marker
    *         relative to the specified pixel point.
    */
   public int[] GetNearestLocation(int x, int y)
   {
      double[] nearCoords = null;
      double[] farCoords  = null;

      nearCoords = UnProject(x, y, 0.0);
      farCoords  = UnProject(x, y, 1.0);
            
      return GetNearestLocation(nearCoords, farCoords);
  }


   /** Used internally to handle a build error.
    * </P>
    */
   protected void BuildError()
   {

     long list = 0;

      if(ch == null)
      {
         return;
      }

      // The list being built is closed and then reopened and closed empty, so any partial contents
      // are replaced by an empty list.
      ch.glEndList();


      if(highlightBuild)
      {
         list = highlightId;
      }
      else
      {
         list = ctrId;
      }

      ch.glNewList(list);
      
   
      // inBuild is cleared only after the list has been emptied.
      ch.glEndList();

      synchronized(this)
      {
         inBuild = false;
      }
   }


   /** Used internally to handle a build error.
    * </P>
    */
   protected void BuildError_immediateMode()
   {

      synchronized(this)
      {
         inBuild = false;
      }
   }

   /** Gets the string width.
    * </P>
    *
    * @param text String.
    * @return Width.
    */
   protected double getTextWidth(String text)
   {
      if(text != null && ch != null)
      {
         return ch.glGetTextWidth(text);
      }
      else
      { 
         return 0;
      }
   }


   /** Gets orientation of a line segment formed from two points to be used for label alignment.
    * </P>
    *
    * @param x1In X0 coord.
    * @param y1In Y0 coord.
    * @param x2In X1 coord.
    * @param y2In Y1 coord.
    * @return Label Angle.
    */
   protected double getLabelAngle(double x1In, double y1In, double x2In, double y2In)
   {
      double angle = 0;
      double x1, y1, x2, y2;
      double dx, dy;
      double[] obj = new double[3];
      double[] win = new double[3];

      
      obj[0] = x1In;
      obj[1] = y1In;      
      
      ch.gluProject(obj, win);
      
      double winX1 = win[0], winY1 = win[1];
      
      obj[0] = x2In;
      obj[1] = y2In;      
      
      ch.gluProject(obj, win);
      
      double winX2 = win[0], winY2 = win[1];
            
      
      // The window points are ordered left to right, so atan gives an angle between -90 and 90 and
      // labels are never drawn upside down. Both points are projected at z = 0.
      if(winX2 < winX1)
      {
         x1 = winX2;
         y1 = winY2;
         x2 = winX1;
         y2 = winY1;
      }
      else
      {
         x1 = winX1;
         y1 = winY1;
         x2 = winX2;
         y2 = winY2;

      }
      
      
      dx = x2 - x1;
      dy = y2 - y1;
      
      
      // For a vertical segment, a rising line gives 90. A falling line, or two points projecting
      // to the same pixel, gives -90.
      if(dx == 0)
      {
         if(dy > 0)
         {
            angle = 90;
         }
         else
          {
            angle = -90;
         }
      }
      else
          {
         // For example, window points (0, 0) and (10, 10) give atan(1) = 45 degrees, and the
         // method returns -45. Callers draw the text at this value and rotate a cut line by it.
         angle = (180/Math.PI) * Math.atan(dy/dx);
      }


      return -angle;
   }


   /** Get textbox points of the specified string
    * </P>
    *
    * @param text String to measure.
    * @param x X Coord.
    * @param y Y Coord.
    * @param z Z Coord.
    * @param justLR Horizontal alignment
    * @param justTB Vertical alignment
    * @param angle Label angle
    * @param out Text box corners
    */
    protected void getTextBBoxPts(String text, double x, double y, double z, int justLR, int justTB, double angle, double[] out)
    {

         int alignLR, alignTB; 
      
      if(ch == null || box == null || text == null)
      {
         return;
      }
      
      
      // The justification-to-alignment mapping (0 to 1, 1 to 2, else 0 for horizontal; 0 to 1, 1
      // to 0, else 3 for vertical) is repeated in getTextBoundingBox and OnText and must stay the
      // same in all three.
      switch(justLR)
      {
         case 0 :    alignLR = 1;
                     break;

         case 1 :    alignLR = 2;
                     break;

         default :   alignLR = 0;

      }

      switch(justTB)
      {
         case 0 :    alignTB = 1;
                     break;

         case 1 :    alignTB = 0;
                     break;

         default :   alignTB = 3;

      }
      

      
      ch.glTextAlign(alignLR, alignTB);

      ch.glGetText2DBbox(text, x, y, z, 0, box);
            
      // out must hold eight values: four (x, y) corners in data space, in the order (min,min),
      // (min,max), (max,max), (max,min).
      if(angle == 0)
      {
         out[0] = box.xmin;
         out[1] = box.ymin;
         out[2] = box.xmin;
         out[3] = box.ymax;
         out[4] = box.xmax;
         out[5] = box.ymax;
         out[6] = box.xmax;
         out[7] = box.ymin;
      }
      else
      {
         double[] obj = new double[3];
         double[] win = new double[3];
         Rectangle2D.Double rect;
         AffineTransform transform;
         Shape rotatedRect;
       
         // For a rotated label, the unrotated box is projected to window space and its corners are
         // sorted into min/max. The box is rotated there about its own centre, matching how the
         // text is rotated on screen. out[2] and out[5] hold window z only temporarily and are
         // overwritten below.
         obj[0] = box.xmin;
         obj[1] = box.ymin;
         obj[2] = box.zmin;
         
         ch.gluProject(obj, win);
      
         out[0] = win[0];
         out[1] = win[1];
         out[2] = win[2];

         obj[0] = box.xmax;
         obj[1] = box.ymax;
         obj[2] = box.zmax;

         ch.gluProject(obj, win);
         
         out[3] = win[0];
         out[4] = win[1];
         out[5] = win[2];


         if(out[0] > out[3])
         {
            double temp = out[0];

            out[0] = out[3];
            out[3] = temp;     
         }

         if(out[1] > out[4])
         {
            double temp = out[1];

            out[1] = out[4];
            out[4] = temp;     
         }      
      
      
         rect = new Rectangle2D.Double(out[0], out[1], out[3] - out[0], out[4] - out[1]);

         transform = AffineTransform.getRotateInstance(-angle/ (180/Math.PI), rect.x + rect.width/2.0, rect.y + rect.height /2.0);

         rotatedRect = transform.createTransformedShape(rect);

         double[] rectPts = getShapePoints(rotatedRect);
      
         
         // Corners are read from rectPts in (x, y) pairs and unprojected at window depth 0.
         win[0] = rectPts[0];
         win[1] = rectPts[1];
         win[2] = 0;
      
         ch.gluUnProject(win, obj);

         out[0] = obj[0];
         out[1] = obj[1];
      
      
         win[0] = rectPts[2];
         win[1] = rectPts[3];
      
         ch.gluUnProject(win, obj);

         out[2] =  obj[0];
         out[3] =  obj[1];
      
         win[0] = rectPts[4];
         win[1] = rectPts[5];
      
         ch.gluUnProject(win, obj);
 
         out[4] = obj[0];
         out[5] = obj[1];
         
         win[0] = rectPts[6];
         win[1] = rectPts[7];
      
         ch.gluUnProject(win, obj);
 
         out[6] = obj[0];
         out[7] = obj[1];
                        
      }
      
   }


   /** Get text bounding box of the specified string
    * </P>
    *
    * @param text String to measure.
    * @param x X Coord.
    * @param y Y Coord.
    * @param z Z Coord.
    * @param justLR Horizontal alignment
    * @param justTB Vertical alignment
    * @param angle Label angle
    * @param out Text box min and max corners
    */
    protected void getTextBoundingBox(String text, double x, double y, double z, int justLR, int justTB, double angle, double[] out)
   {
 
      int alignLR, alignTB;

      if(ch == null || box == null || out == null || text == null)
      {
         return;
      }

            
      switch(justLR)
      {
         case 0 :    alignLR = 1;
                     break;

         case 1 :    alignLR = 2;
                     break;

         default :   alignLR = 0;

      }

      switch(justTB)
      {
         case 0 :    alignTB = 1;
                     break;

         case 1 :    alignTB = 0;
                     break;

         default :   alignTB = 3;

      }
      

      
      ch.glTextAlign(alignLR, alignTB);

      // out must hold six values: xmin, ymin, zmin, xmax, ymax, zmax. The angle is truncated to
      // whole degrees, so 29.7 becomes 29.
      ch.glGetText2DBbox(text, x, y, z, (int)angle, box);

      out[0] = box.xmin;
      out[1] = box.ymin;
      out[2] = box.zmin;
      out[3] = box.xmax;
      out[4] = box.ymax;
      out[5] = box.zmax;


   }
   



   /** Draw line segment from data coordinates
    */
     protected void drawLineSegment(int i, int isect1, int isect2, double z, String label, double[] labelBox, double labelAngle)
   {
      drawLineSegment(intersections[i][isect1][0], intersections[i][isect1][1], intersections[i][isect2][0], intersections[i][isect2][1], z, label, labelBox, labelAngle);
   }


   /** Draw line segment from XY coordinates
    * </P>
    *
    * @param x1 Line segment x1
    * @param y1 Line segment y1
    * @param x2 Line segment x2
    * @param y2 Line segment y2
    * @param z Z Coord.
    * @param label Label for line, null for no label
    * @param labelBox Label bounding box points
    * @param labelAngle Label angle
    */
   protected void drawLineSegment(double x1, double y1, double x2, double y2, double z, String label, double[] labelBox, double labelAngle)
   {
      // There are three cases. With no label and no box, a plain line is drawn. With a label but
      // no box, the whole line is drawn and the label is placed at its midpoint. With a box, the
      // line is cut so it stops at the label's box.
      boolean splitLineSeg = (labelBox != null);
      double[] linePts;
      AffineTransform rotate; 
      int nSegs = 0;
      double lx, ly;
      AffineTransform reverseRotate;
 
      if((label == null) && (labelBox == null))
      {
         OnBeginPrimitive(1);
         DRAW(x1, y1, z);
         DRAW(x2, y2,  z);
         OnEndPrimitive(1);
      }
      else
      {
         lx = (x1 + x2)/2;
         ly = (y1 + y2)/2;
   
         if(!splitLineSeg)
         {
   
            OnBeginPrimitive(1);
            DRAW(x1, y1, z);
            DRAW(x2, y2, z);
            OnEndPrimitive(1);
   
            if(labelColor != null)
            {
               // The attribute push keeps the label colour from carrying over to the line segments
               // drawn afterwards.
               ch.glPushAttrib(0);
               OnColor(labelColor);        
            }
            OnText(label, lx, ly, z, 0, 0, labelAngle, null);
            if(labelColor != null)
            {
               ch.glPopAttrib();
            }
   
         
         }
         else
         {
            if(label != null)
            {
               if(labelColor != null)
               {
                  ch.glPushAttrib(0);
                  OnColor(labelColor);        
               }
               OnText(label, lx, ly, z, 0, 0, labelAngle, null);
               if(labelColor != null)
               {
                  ch.glPopAttrib();
               }
            }
            linePts = new double[4];
            linePts[0] = x1;
            linePts[1] = y1;
            linePts[2] = x2;
            linePts[3] = y2;
   
   
            // The line is rotated about the centre of the label box by the inverse of the text's
            // rotation, which makes the box axis-aligned in this frame so splitLineSegment can use
            // min/max tests. labelBox must use the six-value min/max layout (indices 0, 1, 3, 4).
            // Degrees become radians here, for example 30 degrees gives 0.5236.
            rotate = AffineTransform.getRotateInstance(labelAngle/ (180/Math.PI), labelBox[0] + (labelBox[3] - labelBox[0]) / 2.0, labelBox[1] + (labelBox[4] - labelBox[1]) / 2.0);
   
            rotate.transform(linePts, 0, linePts, 0, 2);
   
            
                    
            try
            {      
               reverseRotate = rotate.createInverse();
            }
            catch(NoninvertibleTransformException e)
            {
               return;
            }
          
            // If both ends fall inside the box, nSegs is 0 and no part of the line is drawn.
            nSegs = splitLineSegment(linePts[0], linePts[1], linePts[2], linePts[3], labelBox, segs);
   
            for(int iSeg=0; iSeg<nSegs; iSeg++)
            {       
               linePts[0] = segs[2*iSeg][0];
               linePts[1] = segs[2*iSeg][1];
               linePts[2] = segs[2*iSeg+1][0];
               linePts[3] = segs[2*iSeg+1][1];
   
               // Each piece is rotated back into data space before drawing, so only the part under
               // the label is removed.
               reverseRotate.transform(linePts, 0, linePts, 0, 2);
            
               OnBeginPrimitive(1);
                  DRAW(linePts[0], linePts[1], z);
                  DRAW(linePts[2], linePts[3], z);
               OnEndPrimitive(1);
            }
         }
      }
   }


   /** Draw line label.
    * </P>
    *
    * @param label Label string
    * @param x,y,z location
    * @param labelAngle Angle at which to draw text
    */
    protected void drawLineLabel( String  label, 
                                  double  x, 
                                  double  y,
                                  double  z, 
                                  double  labelAngle)
   {
      if(label != null)
      {
         if(labelColor != null)
         {
            ch.glPushAttrib(0);
            OnColor(labelColor);        
         }
         
         OnText(label, x, y, z, 0, 0, labelAngle, null);
         
         if(labelColor != null)
         {
            ch.glPopAttrib();
         }
      }
   }


   /** Creates a vector of line segment from an array of line segments clipped to the specified bounding box.
    * </P>
    *
    * @param segments Array of line segments.  Format is [x1][y1][x2][y2].
    * @param numSegs Number of line segments.
    * @param bbox Bounding box.
    * @return Vector containing segment vector, each containing array of points.
    */
   protected Vector createLineSegments(double[] segments, int numSegs, double[] bbox)
   {
      // segments holds numSegs consecutive segments as x1, y1, x2, y2, so it needs at least
      // 4*numSegs values. A continuing polyline adds only each segment's end point, so each
      // segment is assumed to start where the previous one ended.
      Vector allSegments = new Vector();
      Vector curSegment = null;

      for(int i=0; i<numSegs; i++)
      {

         // Get line segments and add to vector of current segment.
         double x1 = segments[i * 4],
                y1 = segments[i * 4 + 1],
                x2 = segments[i * 4 + 2],
                y2 = segments[i * 4 + 3];
         
         if(bbox != null)
         {
            
            // Clip to bounding box, and add to segments vector.
            // Only the clipped segments are added to the vector.
         
            int numSplit = clipLineSegment(x1, y1, x2, y2, bbox, segs);
            
            // A return of 0 means the segment lies under the label box, so the open polyline is
            // closed and nothing of this segment is kept.
            if(numSplit == 0)
            {
               // Fully inside bbox, terminate segment collection.
               if(curSegment != null)
               {
                  allSegments.add(curSegment);
                  curSegment = null;
               }
            }
            else if(numSplit == 1)
             {
               // Exact double comparison tells "start unchanged" from "start moved onto the box
               // edge". If only the end moved, the polyline stops at the box. If the start moved,
               // a new polyline begins at the box edge.
               if(segs[0][0] == x1 && segs[0][1] == y1)
               {
                  // Segment unclipped.  Continue segment collection.
                  if(segs[1][0] == x2 && segs[1][1] == y2)
                  {
                     if(curSegment == null)
                     {
                        curSegment = new Vector();
                        curSegment.add(new Point2D.Double(x1, y1));
                     }
                     curSegment.add(new Point2D.Double(x2, y2));
                  }
                  else
                  {
                     if(curSegment == null)
                     {
                        curSegment = new Vector();
                        curSegment.add(new Point2D.Double(segs[0][0], segs[0][1]));
                     }   
                     curSegment.add(new Point2D.Double(segs[1][0], segs[1][1]));
                     allSegments.add(curSegment);
                     curSegment = null;
                  }
               }
               else
               {            
                  // Segment clipped, start a new segment with the clipped part.
                  if(curSegment != null)
                  {
                     allSegments.add(curSegment);
                     curSegment = null;
                  }
                  curSegment = new Vector();
                  curSegment.add(new Point2D.Double(segs[0][0], segs[0][1]));
                  curSegment.add(new Point2D.Double(segs[1][0], segs[1][1]));
               }
            
         }
            else
            {
               // Line is split by bbox.  Add current and new segment to vector.
               if(curSegment == null)
               {
                  curSegment = new Vector();
                  curSegment.add(new Point2D.Double(segs[0][0], segs[0][1]));
               }   
               curSegment.add(new Point2D.Double(segs[1][0], segs[1][1]));
               allSegments.add(curSegment);
               
               curSegment = new Vector();
               curSegment.add(new Point2D.Double(segs[2][0], segs[2][1]));
               curSegment.add(new Point2D.Double(segs[3][0], segs[3][1]));
            }
         
         }
         else
         {
         
            // Do not clip.  Continue segment collection.
            if(curSegment == null)
            {
               curSegment = new Vector();
               curSegment.add(new Point2D.Double(x1, y1));
            }

            curSegment.add(new Point2D.Double(x2, y2));
         }
      }

      if(curSegment != null)
      {
         allSegments.add(curSegment);      
      }
      
      // A closed contour that a label box broke can begin and end at the same point. The last
      // polyline then drops its duplicate end point and takes over the first polyline, so the
      // contour stays one continuous run.
      if(allSegments.size() > 1)
      {
      
         // See if the first and last segments should be joined.
         Vector firstVec = (Vector)allSegments.firstElement();
         Vector lastVec = (Vector)allSegments.lastElement();
         
         Point2D.Double firstPt = (Point2D.Double)firstVec.firstElement();
         Point2D.Double lastPt = (Point2D.Double)lastVec.lastElement();
      
         if(firstPt != null && lastPt != null)
         {
            if(firstPt.equals(lastPt))
            {   
               lastVec.remove(lastVec.size() - 1);
               lastVec.addAll(firstVec);
               allSegments.remove(0);
            }
         }
      }
      
      
      return allSegments;

   }


   /** Gets the outcode for the specified x, y based on a specified rectangular area.
    * </P>
    *
    * @param xmin Rectangle min x
    * @param ymin Rectangle min y
    * @param xmax Rectangle max x
    * @param ymax Rectangle max y
    * @param x Point x
    * @param y Point y
    * @return Out code
    */
    protected int getOutCode(double xmin, double ymin, double xmax, double ymax, double x, double y)
   {
      int outCode = 0;
            
      // The bits are 2 for y > ymax, 8 for y < ymin, 4 for x > xmax and 1 for x < xmin. A point
      // left of and above the box gets 1 | 2 = 3.
      if(y > ymax)                
      {
         outCode |= 2;
      }
      else if(y < ymin)               
      {
         outCode |= 8;
      }

      if(x > xmax)                
      {
         outCode |= 4;
      }
      else if(x < xmin)               
      {
         outCode |= 1;
      }
      
      return outCode;
      
   }


   /** Splits a line segment by a specified rectangle boundary.
    * </P>
    *
    * @param x1 Line start X
    * @param y1 Line start Y
    * @param x2 Line end X
    * @param y2 Line end Y
    * @param rectBox Array containing rectangle corners.
    * @param segOut Output array containing split line.
    * @return Number of split segments
    */
    protected int splitLineSegment(double x1, double y1, double x2, double y2, double[] rectBox, double[][] segOut)
   {
      final byte OC_INSIDE  = 0,
                 OC_LEFT    = 1,
                 OC_RIGHT   = 4,
                 OC_BOTTOM  = 2,
                 OC_TOP     = 8;

      double x, y, xmin, xmax, ymin, ymax;
      int out, out1, out2;
      int count = 0;


      // rectBox is read in the six-value min/max layout that getTextBoundingBox fills: indices 0,
      // 1 and 3, 4 are xmin, ymin, xmax, ymax, and indices 2 and 5 (z) are ignored.
      xmin = rectBox[0];
      ymin = rectBox[1];
      xmax = rectBox[3];
      ymax = rectBox[4];
      

      // Outcodes use the bits from getOutCode. Returns 0 when both ends are inside the box, so
      // nothing remains to draw. Returns 1 with the whole segment when it misses the box.
      // Otherwise it returns one piece per outside endpoint, running from that endpoint to where
      // the line meets the box.
      out1 = getOutCode(xmin, ymin, xmax, ymax, x1, y1);
      out2 = getOutCode(xmin, ymin, xmax, ymax, x2, y2);
      
      if(out1 == 0 && out2 == 0)
      {
         // Both  inside, nothing to do.
         return 0;
      }
      
      if((out1 & out2) != 0)
      {
         // Trivial, both outside on the same side, no intersection
         segOut[0][0] = x1;
         segOut[0][1] = y1;
         segOut[1][0] = x2;
         segOut[1][1] = y2;
         return 1;
      }
      else
      {
   
   
         if(out1 != 0)
         {
            out = out1;
   
            x = x1;
            y = y1;
                     
            // Each pass moves the point onto one box edge, computed on the original line through
            // both endpoints. On the first pass the divisor cannot be zero: if p1 is left of xmin
            // and p2 shares no side with it, then x2 >= xmin > x1.
            while(out > 0)
            {
               if((out & OC_LEFT) != OC_INSIDE)
               {
                  // Point is left of region.
                  y = y1 + (y2-y1) * (xmin-x1)/(x2-x1);
                  x = xmin;
               }
               else if((out & OC_RIGHT) != OC_INSIDE)
               {
                  // Point is right of region.
                  y = y1 + (y2-y1) * (xmax-x1)/(x2-x1);
                  x = xmax;
               }
               else if((out & OC_BOTTOM) != OC_INSIDE)
               {
                  // Point is beyond ymax.
                  x = x1 + (x2-x1) * (ymax-y1)/(y2-y1);
                  y = ymax;
               }
               else if((out & OC_TOP) != OC_INSIDE)
               {
                  // Point is beyond ymin.
                  x = x1 + (x2-x1) * (ymin-y1)/(y2-y1);
                  y = ymin;
               }
               else
               {
                  return 0;
               }
   
               out = getOutCode(xmin, ymin, xmax, ymax, x, y);
   
               // Check whether the new point lies outside on the same side as the other end point
               if((out & out2) != 0)
               {
                  segOut[0][0] = x1;
                  segOut[0][1] = y1;
                  segOut[1][0] = x2;
                  segOut[1][1] = y2;
                  return 1;
               }
            }

            // Piece k goes in rows 2k and 2k+1, so there are at most two pieces in rows 0-3. For
            // example, p1 = (-5, 0) and p2 = (5, 0) against a box from (-1, -1) to (1, 1) give
            // (-5,0)-(-1,0) and (5,0)-(1,0).
            segOut[2*count][0] = x1;
            segOut[2*count][1] = y1;
            segOut[2*count+1][0] = x;
            segOut[2*count+1][1] = y;
            count++;
         }
   
         if(out2 != 0)
         {
            out = out2;
   
            x = x2;
            y = y2;
                     
            while(out > 0)
            {
               if((out & OC_LEFT) != OC_INSIDE)
               {
                  // Point is left of region.
                  y = y1 + (y2-y1) * (xmin-x1)/(x2-x1);
                  x = xmin;
               }
               else if((out & OC_RIGHT) != OC_INSIDE)
               {
                  // Point is right of region.
                  y = y1 + (y2-y1) * (xmax-x1)/(x2-x1);
                  x = xmax;
               }
               else if((out & OC_BOTTOM) != OC_INSIDE)
               {
                  // Point is beyond ymax.
                  x = x1 + (x2-x1) * (ymax-y1)/(y2-y1);
                  y = ymax;
               }
               else if((out & OC_TOP) != OC_INSIDE)
               {
                  // Point is beyond ymin.
                  x = x1 + (x2-x1) * (ymin-y1)/(y2-y1);
                  y = ymin;
               }
               else
               {
                  return 0;
               }
               
               out = getOutCode(xmin, ymin, xmax, ymax, x, y);
   
               // Check whether the new point lies outside on the same side as the other end point
               if((out & out1) != 0)
               {
                  segOut[0][0] = x1;
                  segOut[0][1] = y1;
                  segOut[1][0] = x2;
                  segOut[1][1] = y2;
                  return 1;
               }
            }
            segOut[2*count][0] = x2;
            segOut[2*count][1] = y2;
            segOut[2*count+1][0] = x;
            segOut[2*count+1][1] = y;
            count++;
         }
      }
      
      return count;
   }



   /** Clips a line segment by a specified rectangle boundary.
    * </P>
    *
    * @param x1 Line start X
    * @param y1 Line start Y
    * @param x2 Line end X
    * @param y2 Line end Y
    * @param boxPts Array containing rectangle corners.
    * @param segOut Output array containing the new line segments.
    * @return Number of split segments
    */
   protected int clipLineSegment(double x1, double y1, double x2, double y2, double[] boxPts, double[][] segOut)
   {
         
      // boxPts must hold four corners (eight values) in drawing order, such as the possibly
      // rotated quad from getTextBBoxPts. Any other length returns 0, which createLineSegments
      // treats as hidden, so every segment disappears.
      if(boxPts == null || boxPts.length != 8)
      {
         return 0;
      }      
      
      double    xMin = Math.min(boxPts[0], Math.min(boxPts[2], Math.min(boxPts[4], boxPts[6])) );
      double    xMax = Math.max(boxPts[0], Math.max(boxPts[2], Math.max(boxPts[4], boxPts[6])) );
      double    yMin = Math.min(boxPts[1], Math.min(boxPts[3], Math.min(boxPts[5], boxPts[7])) );
      double    yMax = Math.max(boxPts[1], Math.max(boxPts[3], Math.max(boxPts[5], boxPts[7])) );      
      Point2D   intersection = null;
      GeneralPath path;
            
      // First check intersection with bbox.
      Line2D lineSegment = new Line2D.Double(x1, y1, x2, y2);
      
      // This is a quick reject against the axis-aligned bounds of the corners. A segment that
      // passes here can still miss a rotated quad, and then no edge crossing is found and it is
      // returned whole below.
      if(lineSegment.intersects(xMin, yMin, xMax - xMin, yMax - yMin) == false)
      {
         // No intersection, return as is
         segOut[0][0] = x1;
         segOut[0][1] = y1;
         segOut[1][0] = x2;
         segOut[1][1] = y2;
            
         return 1;
      }
            
      // Check shape for line segments contained.
      path = new GeneralPath();
      
      // The path is built from float coordinates, so containment near an edge is tested at float
      // precision.
      path.moveTo((float)boxPts[0], (float)boxPts[1]);
      path.lineTo((float)boxPts[2], (float)boxPts[3]);
      path.lineTo((float)boxPts[4], (float)boxPts[5]);
      path.lineTo((float)boxPts[6], (float)boxPts[7]);
      path.closePath();
         
      boolean pt1Inside = path.contains(x1, y1);
      boolean pt2Inside = path.contains(x2, y2);
      
      if(pt1Inside && pt2Inside)
      {
         // Segment contained.
         return 0;
      }
      
      
      Line2D[]  lines = new Line2D[4];
      
      lines[0] = new Line2D.Double(boxPts[0], boxPts[1], boxPts[2], boxPts[3]);
      lines[1] = new Line2D.Double(boxPts[2], boxPts[3], boxPts[4], boxPts[5]);
      lines[2] = new Line2D.Double(boxPts[4], boxPts[5], boxPts[6], boxPts[7]);
      lines[3] = new Line2D.Double(boxPts[6], boxPts[7], boxPts[0], boxPts[1]);
      
      
      // With one end inside the convex quad, the first edge crossed is taken as the only exit
      // point. If no crossing is found, 0 is returned and the segment is treated as hidden.
      if(pt1Inside) // Intersection with pt2
      {
         intersection = null;
         
         for(int i=0; i<4; i++)
         {
            if(lineSegment.intersectsLine(lines[i]) == true)
            {
               intersection = getIntersection(lineSegment, lines[i]);
               break;
            }
         }
         
         if(intersection != null)
         {
            // Replace pt1
            segOut[0][0] = intersection.getX();
            segOut[0][1] = intersection.getY();
            segOut[1][0] = x2;
            segOut[1][1] = y2;
         
            return 1;
         }
         else
         {
            return 0;
         }
      }
      else if(pt2Inside) // Intersection with pt1
      {
         intersection = null;
         
         for(int i=0; i<4; i++)
         {
            if(lineSegment.intersectsLine(lines[i]) == true)
            {
               intersection = getIntersection(lineSegment, lines[i]);
               break;
            }
         }
         
         if(intersection != null)
         {
            // Replace pt2
            segOut[0][0] = x1;
            segOut[0][1] = y1;
            segOut[1][0] = intersection.getX();
            segOut[1][1] = intersection.getY();
         
            return 1;
         }
         else
         {
            return 0;
         }
      }
      else
      {
         // No endpoints inside, get intersects, split line.
         Point2D   isect1 = null, isect2 = null;
         
         int i = 0;
         
         // Get first intersection.
         for(i=0; i<4; i++)
         {
            if(lineSegment.intersectsLine(lines[i]) == true)
            {
               isect1 = getIntersection(lineSegment, lines[i]);
               // Starting the second search after the edge already hit keeps the same crossing
               // from being counted twice.
               i++;
               break;
            }
         }
         
         
         // Get second intersection.
         for(; i<4; i++)
         {
            if(lineSegment.intersectsLine(lines[i]) == true)
            {
               isect2 = getIntersection(lineSegment, lines[i]);
               break;
            }
         }
                  
         if(isect1 != null && isect2 != null)
         {
            // Order intersections by distance from the start point.
            double dist1 = lineSegment.getP1().distanceSq(isect1);
            double dist2 = lineSegment.getP1().distanceSq(isect2);
               
            if(dist1 > dist2)
            {
               Point2D temp = isect1;
               isect1 = isect2;
               isect2 = temp;
            }
            
            segOut[0][0] = x1;
            segOut[0][1] = y1;
            segOut[1][0] = isect1.getX();
            segOut[1][1] = isect1.getY();
            segOut[2][0] = isect2.getX();
            segOut[2][1] = isect2.getY();
            segOut[3][0] = x2;
            segOut[3][1] = y2;
            
            return 2;
         }
         else
         {
            // No intersections, return as is
            segOut[0][0] = x1;
            segOut[0][1] = y1;
            segOut[1][0] = x2;
            segOut[1][1] = y2;
               
            return 1;
         }
      }
   }
   
   private Point2D getIntersection(Line2D line1, Line2D line2)
   {
   
      if(line1 != null && line2 != null)
      {
         Point2D pt1 = line1.getP1();
         Point2D pt2 = line1.getP2();
         Point2D pt3 = line2.getP1();
         Point2D pt4 = line2.getP2();
         
         if(pt1 != null && pt2 != null && pt3 != null && pt4 != null)
         {
            // n/d is the parameter along line1 where the two infinite lines meet. For example,
            // line1 (0,0)-(2,0) and line2 (1,-1)-(1,1) give n = 2 and d = 4, so t = 0.5 and the
            // point is (1, 0). Parallel lines give d = 0 and return null. Callers only use this
            // after intersectsLine has reported a crossing.
            double n =  (pt4.getX() - pt3.getX()) * (pt1.getY() - pt3.getY()) -
                        (pt4.getY() - pt3.getY()) * (pt1.getX() - pt3.getX());
                  
            double d =  (pt4.getY() - pt3.getY()) * (pt2.getX() - pt1.getX()) -
                        (pt4.getX() - pt3.getX()) * (pt2.getY() - pt1.getY());
            
            if(d == 0)
            {
               return null;
            }
            else
            {
               Point2D intersection = new Point2D.Double( pt1.getX() + (pt2.getX() - pt1.getX()) * n / d,
                                                          pt1.getY() + (pt2.getY() - pt1.getY()) * n / d  );  
              return intersection;
            }
         }
         else
         {
            return null;
         }
      }
      else
      {
         return null;
      }
   }



   /** Sets the current GL drawing color.
    * </P>
    *
    * @param r Red component.
    * @param g Green component.
    * @param b Blue component.
    */
   protected void OnColor(double r, double g, double b)
   {
     
      // java.awt.Color rejects components outside 0 to 1 with IllegalArgumentException.
      Color c = new Color((float)r, (float)g, (float)b);

      OnColor(c);
   }


   /** Sets the current GL drawing color.
    * </P>
    *
    * @param r Red component.
    * @param g Green component.
    * @param b Blue component.
    * @param o Opacity component.
    */
   protected void OnColor(double r, double g, double b, double o)
   {
      // Opacity is ignored and only the RGB components are applied.
      OnColor(r, g, b);
   }

   /** Sets the current GL drawing color.
    * </P>
    *
    * @param color The new color to set as the current drawing color.
    */
   protected void OnColor(Color color)
   {
      if(color == null || ch == null)
      {
         return;
      }

      ch.glColor(color);
   }


   /** Names the current GL element drawn with the specified int.
    * </P>
    *
    * @param name Name to be applied to gl data.
    * 
    */
   protected void OnNameSegment(int name)
   {
      OnNameSegment(new Integer(name));
   }




   
      /** Names the current GL element drawn with the specified object.
    * </P>
    *
    * @param name Name to be applied to GL data.
    */
   protected void OnNameSegment(Object name)
   {
      if(ch == null)
      {
         return;
      }

      ch.glLoadName(name);
        
   }


   
   /** Marks the beginning of a primitive to be rendered by the GL layer.
    * </P>
    *
    * @param type Type of primitive.
    */
   protected void OnBeginPrimitive(int type)
   {
      
      // Type 1 maps to mode 1, and types 2 and 4 map to mode 2. Any other type reuses the mode
      // from the previous primitive, which starts at 0.
      switch(type)
      {
         case 1: glMode = 1;
         break;

         case 2:
         case 4: glMode = 2;
         break;

         default:
         break;
      }
      
      ch.glBegin(glMode);
   }


    /** Marks the end of a primitive rendered by the GL layer.
    * </P>
    *
    * @param type Type of primitive.
    */
   protected void OnEndPrimitive(int type)
   {
      if(ch == null)
      {
         return;
      }
      
      ch.glEnd();
   
   }


   /** Specifies if the current primitive will render edges.
    * <P>
    *
    * @param edgeOn Specifies whether or not edges should be rendered.
    *
    */
   protected void OnEdge(boolean edgeOn)
   {
      if(ch == null)
      {
         return;
      }
      ch.glEdgeFlag(edgeOn);
   }

   
    /** Sends the specified vertex to the GL layer for processing.
    * </P>
    *
    * @param x X Coordinate
    * @param y Y Coordinate
    * @param z Z Coordinate
    */
   protected void OnVertex(double x, double y, double z)
   {
      if(ch == null)
      {
         return;
      }
      ch.glVertex(x, y, z);
   }


    /** Sends the specified normal to the GL layer for processing.
    * </P>
    *
    * @param u,v,w The u,v,w values for the vector.
    */
   protected void OnNormal(double u, double v, double w)
   {
      if(ch == null)
      {
         return;
      }
    
      ch.glNormal(u, v, w);
   }


   
   /** Markers are not rendered by this implementation.
    * </P>
    *
    * @param type Marker type.
    * @param size Marker size.
    * @param x X coord.
    * @param y Y Coord.
    * @param z Z Coord
    */
   protected void OnMarker(int type, double size, double x, double y, double z)
   {
   }

   /** Applies the specified <code>java.awt.Font</code> to the GL context.
    * </P>
    *
    * @param font Font to be applied.
    */
   protected void applyFont(Font font)
   {
      if(ch == null)
      {
         return;
      }

      ch.glSelect2DFont(font);
   }

   /** Applies the specified line stipple value  to the GL context.
    * </P>
    *
    * @param style Line style as specified by SASLinePatterns.
    *
    */
   protected void applyLineStyle(int style)
   {
      if(ch == null)
      {
         return;
      }

      // For example, a lineStippleFactor of 2 and a pattern factor of 1.5 give a stipple factor of
      // 3.
      int factor = (int)Math.round(lineStippleFactor * SASLinePatterns.getStippleFactor(style));
      int pattern = SASLinePatterns.getStipplePattern(style);

    
      // Style 0 turns stippling (capability 6) off. Any other style turns it on before the pattern
      // is set.
      if(style == 0)
      {
         ch.glDisable(6);
      }
      else
      {
         ch.glEnable(6);
      }

      ch.glLineStipple(factor, pattern);
   }


   /** Renders text through the GL layer.
    * </P>
    *
    * @param text Text to render.
    * @param x X coord.
    * @param y Y coord.
    * @param z Z Coord.
    * @param justLR Horizontal justification.
    * @param justTB Vertical justification.
    * @param angle Angle in degrees to render the text at.
    * @param obj For getting text bounding box
    */
   protected void OnText(String text, double x, double y, double z,
                         int justLR, int justTB, double angle, Object obj)
   {
      int alignLR, alignTB;

      if(text == null)
      {
         return;
      }

      switch(justLR)
      {
         case 0 :    alignLR = 1;
                     break;

         case 1 :    alignLR = 2;
                     break;

         default :   alignLR = 0;
      }

      switch(justTB)
      {
         case 0 :    alignTB = 1;
                     break;

         case 1 :    alignTB = 0;
                     break;

         default :   alignTB = 3;
      }
      
      ch.glTextAlign(alignLR, alignTB);

      // The angle is truncated to whole degrees.
      ch.gl2DText(text, x, y, z, (int)angle);

      // When obj is a double[], it receives the six-value bounding box of the text just drawn.
      if(obj != null && obj instanceof double[])
      {
         getTextBoundingBox(text, x, y, z, justLR, justTB, angle, (double[])obj);
      }
   }

   
   /** Draws the contour plot in a synchronized fashion.
    * This method can be used to ensure that the Contours object does not change
    * while it is being drawn.
    * </P>
    *
    * @param p A pointer to a drawing specific object.
    * @param callHighlightDraw If <code>true</code>, the highlight draw method is called
    *                           during the Draw method.
    */
   synchronized public void Draw(Object p, boolean callHighlightDraw)
   {
      boolean isFillEdgesOn;
      boolean isLightingOn;
      int oldPolygonFillMode;
      
      if(visible == false || ch == null)
      {
         return;   
      }
      
      
      // Polygon mode, capability 9 and lighting (capability 3) are saved here and restored at the
      // end, so drawing leaves this GL state as it found it.
      oldPolygonFillMode = ch.getPolygonMode();      
      isFillEdgesOn = ch.glIsEnabled(9);

      if(IsSubdivideOn())
      {
         ch.glEnable(9);
      }

      switch( renderMode )
      {
         // renderMode 0 uses polygon mode 1 and renderMode 2 uses mode 2. Otherwise mode 4 is used
         // when outlines are on or the style is 3, and mode 3 when they are not.
         case 0: 

            ch.glPolygonMode( 1 );
            break;

         case 2:         

            ch.glPolygonMode( 2 );
            break;

         default:                    

            if( GetOutlinesOn() || style == 3 )
            {
        
               ch.glPolygonMode( 4 );
            }
            else
            {
                ch.glPolygonMode( 3 );
            }
      
            break;
      }

      isLightingOn = ch.glIsEnabled(3);
      if(isLighted)
      { 

         ch.glEnable(3);
      }
      else
      {
         ch.glDisable(3);
      }

      if(useDisplayList)
      {
         ch.glCallList(ctrId);
      }
      else
      {
         drawImmediateMode();
      }

      // The highlight is drawn after the contours so it lies on top, and before the state is
      // restored so it uses the same polygon and lighting modes.
      if(callHighlightDraw)
      {
         DrawHighlight(p);
      }

      if(isLightingOn)
      {   
         ch.glEnable(3);
      }        
      else
      {
         ch.glDisable(3);
      }
      // Capability 9 is turned off only if it was off on entry, undoing the enable for
      // subdivision.
      if(!isFillEdgesOn)
      {
         ch.glDisable(9);
      }
      ch.glPolygonMode(oldPolygonFillMode);
   }


   /** Draws the current highlight.
    * </P>
    *
    * @param p a pointer to a drawing specific object.
    */
   public void DrawHighlight(Object p)
   {
      if(ch == null || highlightOn == false)
      {
         return;
      }

      // Highlight style 2 draws only the highlight text. Style 1 draws the highlight geometry and
      // the text. Any other style draws the geometry only.
      if(highlightStyle != 2)
      {
         if(useDisplayList)
         {
            ch.glCallList(highlightId);
         }
         else
         {
            // In immediate mode, highlightBuild is set only for this call so drawImmediateMode
            // draws the highlight geometry, and then it is cleared again.
            highlightBuild = true;
            drawImmediateMode();
            highlightBuild = false;
         }
      }

      switch(highlightStyle)
      {
         case 1:
         case 2:
           {
              if(highlightString == null)
              {
                 break;
              }

              OnColor(highlightColor);
              // Justification -1 takes the default alignments 0 and 3.
              OnText(highlightString.trim(), highlightX, highlightY, highlightZ, -1, -1, 0, null);
           }

         break;
      }
   }


   
   /** Unprojects the specified pixel coordinates into data space.
    * </P>
    *
    * @param pixelX X screen coordinate.
    * @param pixelY Y screen coordinate.
    * @param pixelZ Z screen coordinate.
    *
    * @return The specified coordinates un-projected into data space.
    */
   protected double[] UnProject(int pixelX, int pixelY, double pixelZ)
   {
      double win[] = new double[3], out[] = new double[3];

      // The result is null only when there is no channel.
      if(out == null || win == null || ch == null)
      {
         return null;
      }

      win[0] = pixelX;
      win[1] = pixelY;
      win[2] = pixelZ;

      ch.gluUnProject(win, out);

      return out;
   }


   /** Draws the specified message centered in the viewport. */
   protected void drawErrorMessage(String msg)
   {
      double[] viewport;
      
      double[] win = new double[3];
      double[] obj = new double[3];

      ch.glPushAttrib(0);

      if(labelColor != null)
      {
         OnColor(labelColor);
      }
      else
      {
         OnColor(Color.black);
      }

      viewport = ch.glGetDoublev(0);
      
      // viewport is read as x, y, width, height. For example, (0, 0, 800, 600) gives the centre
      // pixel (400, 300), which is unprojected at depth 0.
      win[0] = (viewport[0] + (viewport[2] / 2.0 ));
      win[1] = (viewport[1] + (viewport[3] / 2.0 ));
      win[2] = 0;
      
      ch.gluUnProject(win, obj);

      // Alignment (1, 1) matches justLR 0 and justTB 0 in OnText.
      ch.glTextAlign(1, 1);

      ch.gl2DText(msg, obj[0], obj[1], 0);
      
      ch.glPopAttrib();
      
   }

}
