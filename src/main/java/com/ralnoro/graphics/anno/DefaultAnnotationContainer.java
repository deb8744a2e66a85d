/*
 * Converts annotation positions and sizes between their stored units and Swing pixels measured in
 * graphContainer coordinates, and back again. getScreenPoint and getScreenSize go from model to
 * screen, and the update overloads invert the same formulas and write the results into the objects
 * passed in. Model y grows upward, so point y values are flipped against the height of the graph
 * or the inner container. Pixel spaces are multiplied by dataDPIScaleFactor on the way out and
 * divided by it on the way in. Non-graph spaces are offset by the inner container's top-left
 * corner within the root.
 */
package com.ralnoro.graphics.anno;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

import javax.swing.SwingUtilities;

public class DefaultAnnotationContainer implements AnnotationContainer{
  protected Container container; // could be graphContainer if annotation is on root container
  protected Container graphContainer; // It is always root container
  
  public DefaultAnnotationContainer(Container container, Container rootContainer){
    this.container = container;
    this.graphContainer = rootContainer;
  }
  
  public Container getPrimaryContainer(){
    return container;
  }
  
  public boolean isValidContainer(){
    return (container.getWidth() > 0 && container.getHeight()>0);
  }
  
  /**
   * If either coordinate is not a Number, the point (Integer.MIN_VALUE sentinel included) is
   * returned untouched. Example: LAYOUT_PERCENT x=50 in a 200-wide container at origin.x 10 gives
   * 110, and LAYOUT_PERCENT y=25 in a 400-high container at origin.y 20 gives 20+400*75/100 = 320.
   */
  public Point2D.Double getScreenPoint(PointAndSpace p, double dataDPIScaleFactor){
    double xs=0, ys=0;  // xs and ys refer to screen x and y

    // Y is inverted in screen coordinate system,
    // so transform when unit is percent or data
    double xd= ((p.x instanceof Number) ? ((Number)p.x).doubleValue() : Integer.MIN_VALUE);
    double yd= ((p.y instanceof Number) ? ((Number)p.y).doubleValue() : Integer.MIN_VALUE);
    if (xd == Integer.MIN_VALUE || yd == Integer.MIN_VALUE) {
      return new Point2D.Double(xd, yd);
    }

    // Top-left corner of the inner container in root coordinates; with no inner container the
    // offset is (0,0).
    Point origin = container!=null?SwingUtilities.convertPoint(container, 0, 0, graphContainer):new Point(0,0);

    switch(p.xSpace){
    case Constants.GRAPH_PIXEL:
      // Graph pixels are absolute within the root, so no origin is added.
      xs=xd*dataDPIScaleFactor;
      break;
    case Constants.GRAPH_PERCENT:
      xs=xd*graphContainer.getWidth()/100.0 ;
      break;
    case Constants.WALL_PIXEL:
    case Constants.LAYOUT_PIXEL:
    case Constants.DATA_PIXEL:
      xs=dataDPIScaleFactor*xd + origin.x ;
      break;
    // Percent, data-value and any unlisted space code all take this branch.
    default: //PERCENT
      xs= container.getWidth()*xd/100.0 + origin.x ;
    }

    switch(p.ySpace){
    case Constants.GRAPH_PIXEL:
      // Example: yd=10 at scale 2 in a 300-high graph gives 300-20 = 280.
      ys= graphContainer.getHeight() - dataDPIScaleFactor*yd ;
      break;
    case Constants.GRAPH_PERCENT:
      ys= (100-yd)*graphContainer.getHeight()/100.0 ;
      break;
    case Constants.WALL_PIXEL:
    case Constants.LAYOUT_PIXEL:
    case Constants.DATA_PIXEL:
      ys=origin.y + (container.getHeight() - dataDPIScaleFactor*yd) ; // TopLeft is origin
      break;
    case Constants.WALL_PERCENT:
    case Constants.LAYOUT_PERCENT:
    case Constants.DATA_PERCENT:
    case Constants.DATA_VALUE:
      ys=origin.y + container.getHeight()*(100-yd)/100.0 ;
      break;
    // An unlisted y space leaves ys at 0.
    default:
      break;
    }

    return new Point2D.Double(xs, ys);
  }

  /**
   * A NaN side is unset and comes back as Integer.MAX_VALUE, a sentinel that ImageAnno tests.
   * Sizes are extents, so there is neither a y flip nor an origin offset. Example: GRAPH_PERCENT
   * width 10 on a 500-wide graph gives 50.
   */
  public Point2D.Double getScreenSize(SizeAndSpace size, double dataDPIScaleFactor) {
    double xs=0, ys=0;

    // A NaN width or height means it is not set
    if (Double.isNaN(size.width))
      xs=Integer.MAX_VALUE;
    else { 
      // Every pixel space scales the same way.
      switch(size.widthSpace){
      case Constants.GRAPH_PIXEL:
      case Constants.LAYOUT_PIXEL:
      case Constants.WALL_PIXEL:
      case Constants.DATA_PIXEL:
        xs= dataDPIScaleFactor*size.width;
        break;
      case Constants.GRAPH_PERCENT:
        xs= (size.width*graphContainer.getWidth()/100.0);
        break;
      case Constants.LAYOUT_PERCENT:
      case Constants.WALL_PERCENT:
      case Constants.DATA_PERCENT:
      case Constants.DATA_VALUE:
        xs= (container.getWidth()*size.width/100.0);
        break;
      // An unlisted space leaves the side at 0.
      default:
        break;
      }
    }

    if (Double.isNaN(size.height))
      ys=Integer.MAX_VALUE;
    else {
      switch(size.heightSpace){
      case Constants.GRAPH_PIXEL:
      case Constants.LAYOUT_PIXEL:
      case Constants.WALL_PIXEL:
      case Constants.DATA_PIXEL:
        ys= dataDPIScaleFactor*size.height;
        break;
      case Constants.GRAPH_PERCENT:
        ys= (size.height*graphContainer.getHeight()/100.0) ;
        break;
      case Constants.LAYOUT_PERCENT:
      case Constants.WALL_PERCENT:
      case Constants.DATA_PERCENT:
      case Constants.DATA_VALUE:
        ys= (size.height*container.getHeight()/100.0);
        break;
      default:
        break;
      }
    }
    return new Point2D.Double(xs, ys);
  }

  public void update(PointAndSpace p, double dataDPIScaleFactor, Point screen) {
    // Widens the integer point and uses the double-precision inverse.
    update(p, dataDPIScaleFactor, new Point2D.Double(screen.x, screen.y));
  }
  
  // screen is in the Java screen coordinate system and has to be transformed to ObjectModel coordinates
  public void update(PointAndSpace p, double dataDPIScaleFactor, Point2D.Double screen) {
    // The inverse of getScreenPoint, with the same origin: the container's top-left corner in
    // graphContainer coordinates.
    Point origin = container!=null?SwingUtilities.convertPoint(container, 0, 0, graphContainer):new Point(0,0);
    // Example: LAYOUT_PIXEL with screen.x 110, origin.x 10 and scale 2 stores 50.
    switch(p.xSpace){
    case Constants.GRAPH_PIXEL:
      p.x = new Double(screen.x / dataDPIScaleFactor);
      break;
    case Constants.GRAPH_PERCENT:
      p.x = new Double((screen.x*100/graphContainer.getWidth())) ;
      break;
    case Constants.WALL_PIXEL:
    case Constants.LAYOUT_PIXEL:
    case Constants.DATA_PIXEL:
      p.x = new Double((screen.x - origin.x)/dataDPIScaleFactor);
      break;
    default:
      p.x = new Double((screen.x - origin.x)*100/container.getWidth()) ;
      break;
    }
    
    switch(p.ySpace){
    case Constants.GRAPH_PIXEL:
      p.y =new Double( (graphContainer.getHeight() - screen.y) / dataDPIScaleFactor );
      break;
    case Constants.GRAPH_PERCENT:
      p.y = new Double(100 - screen.y*100/graphContainer.getHeight()) ;
      break;
    case Constants.WALL_PIXEL:
    case Constants.LAYOUT_PIXEL:
    case Constants.DATA_PIXEL:
      // Example: a 400-high container at origin.y 20, screen.y 320 and scale 1 store 400-300 =
      // 100.
      p.y =new Double((container.getHeight()-(screen.y - origin.y))/dataDPIScaleFactor) ;  // Pixel unit with origin as top left
      break;
    case Constants.WALL_PERCENT:
    case Constants.LAYOUT_PERCENT:
    case Constants.DATA_PERCENT:
    case Constants.DATA_VALUE:
      p.y =new Double(100 - (screen.y - origin.y)*100/container.getHeight()) ;
      break;
    default:
      // An unlisted y space leaves p.y unchanged.
      break;
    }
  }

  public void update(SizeAndSpace size, double dataDPIScaleFactor, Dimension newSize) {
    update(size, dataDPIScaleFactor, new Point2D.Double(newSize.width, newSize.height));
  }
  
  // Width unit need not be same as X space and height unit need not be same as Y space
  // newSize is in screen coordinate system
  public void update(SizeAndSpace size, double dataDPIScaleFactor, Point2D.Double newSize) {
    // A value at or above Integer.MAX_VALUE is the unset sentinel from getScreenSize and maps back
    // to NaN. Unlisted spaces have no default branch and leave the field unchanged.
    if (newSize.getX() >= Integer.MAX_VALUE)
      size.width = Double.NaN;
    else {
      switch(size.widthSpace){
      case Constants.GRAPH_PIXEL:
      case Constants.LAYOUT_PIXEL:
      case Constants.WALL_PIXEL:
      case Constants.DATA_PIXEL:
        size.width = newSize.getX()/dataDPIScaleFactor;
        break;
      case Constants.GRAPH_PERCENT:
        size.width = (100*newSize.getX()/graphContainer.getWidth()) ;
        break;
      case Constants.LAYOUT_PERCENT:
      case Constants.WALL_PERCENT:
      case Constants.DATA_PERCENT:
      case Constants.DATA_VALUE:
        size.width = (100*newSize.getX()/container.getWidth()) ;
        break;
      }
    }
    
    // Same sentinel rule for height, independent of the width's space.
    if (newSize.getY() >= Integer.MAX_VALUE)
      size.height = Double.NaN;
    else {
      switch(size.heightSpace){
      case Constants.GRAPH_PIXEL:
      case Constants.LAYOUT_PIXEL:
      case Constants.WALL_PIXEL:
      case Constants.DATA_PIXEL:
        size.height = newSize.getY()/dataDPIScaleFactor;
        break;
      case Constants.GRAPH_PERCENT:
        size.height = (100*newSize.getY()/graphContainer.getHeight()) ;
        break;
      case Constants.LAYOUT_PERCENT:
      case Constants.WALL_PERCENT:
      case Constants.DATA_PERCENT:
      case Constants.DATA_VALUE:
        size.height = (100*newSize.getY()/container.getHeight()) ;
        break;
      }
    }
  }
  
  /**
   * Always false: this container has no data-value axis.
   */
  public boolean isDataValueSupported(){
    return false;
  }
  
  public boolean isWallSpaceSupported(){
    return false;
  }

  /**
   * Always null, since there is no data area here.
   */
  public Rectangle getDataBoundingBox(){
    return null;
  }
  
  public Rectangle getBounds(){
    return container.getBounds();
  }
  
  public Rectangle getGraphBounds(){
    return graphContainer.getBounds();
  }

  /**
   * Repaints the whole root, so annotation pixels outside the inner container are refreshed too.
   */
  public void repaint(){
    graphContainer.repaint();
  }
}
