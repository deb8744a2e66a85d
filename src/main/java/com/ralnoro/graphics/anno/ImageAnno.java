/*
 * Draws an image annotation in a box placed around a screen anchor point, with optional clipping,
 * rotation, transparency, background, border and text. computeBounds turns the anchor and size
 * into pixels through the container. It fills a missing width or height from the image's aspect
 * ratio and positions the box by the anchor code. It also keeps a smoothly scaled copy sized to
 * the box. paint then draws that copy, a tiled pattern or a red-cross placeholder, and rebuilds
 * region from what it drew. setResource loads the image synchronously, and imageUpdate recomputes
 * bounds and repaints once asynchronous image data is complete.
 */
package com.ralnoro.graphics.anno;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.ImageObserver;
import java.io.File;

public class ImageAnno extends AreaAnno implements ImageObserver {

  String path;
  Image image;
  /**
   * Cached copy at the box's pixel size; null when the image already fits exactly or when tiling.
   */
  Image scaledImage;
  int scale;
  boolean loading = false;

  static Color transparentColor = null;

  public ImageAnno() {
    textAnchor = Constants.BOTTOM;
  }

  public int getScale() {
    return scale;
  }

  public void setScale(int scale) {
    this.scale = scale;
  }

  public void paint(Graphics2D g) {
    // A null coordinate means the annotation has not been placed, so nothing is drawn.
    if (anchorPoint.x == null || anchorPoint.y == null) {
      return;
    }
    if (computeBounds() == null) return;
    // Hints, clip, rotation and composite are set on this copy so they never reach the caller's
    // Graphics; it is disposed at the end.
    Graphics2D gc = (Graphics2D) g.create();
    if (antialias)
      gc.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    else
      gc.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    if (antialiasText)
  	  gc.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
  	else
  	  gc.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);

    if (this.clip) {
      // getSpace yields DATA, which shares the value 2 with DATAVALUE, so clipping applies only
      // when both axes are in a data space.
      boolean flag = (Constants.getSpace(anchorPoint.xSpace) == Constants.DATAVALUE && Constants.getSpace(anchorPoint.ySpace) == Constants.DATAVALUE);
      if (flag) {
        Rectangle c = container.getDataBoundingBox();
        // The clip is set before the rotation below, so the data box is clipped unrotated, as it
        // lies on screen.
        gc.clip(c);
      }
    }
    
    // For rotation
    if (rotationAngle != 0.0) gc.rotate(-rotationAngle, anchorScreen.x, anchorScreen.y);
    // Example: transparency 0.3 paints at alpha 0.7.
    if (transparency != 0.0) {
          gc.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,(float)(1-transparency)));
    }

    // region is rebuilt from scratch on every paint to hold only what this paint covers.
    region.reset();
    Rectangle bounds = boundsD.getBounds();
    Rectangle r=bounds;
    // Boxes with negative width or height are normalized for fill, border and region. Example:
    // x=50 with width=-20 becomes x=30 with width=20. bounds itself stays as is for image drawing.
    if (bounds.width<0 || bounds.height<0) {
    	int x=bounds.x, y=bounds.y, width=bounds.width, height=bounds.height;
    	if (width<0) {
    		x+=width;
    		width*=-1;
    	}
    	if (height<0) {
    		y+=height;
    		height*=-1;
    	}
    	r=new Rectangle(x,y,width,height);
    }
    region.append(r, false);

    if (background) {
      gc.setColor(backgroundColor);
      gc.fill(r);
    }
    // With no image, a red cross with a black outline is drawn as a placeholder, on white unless a
    // background is set.
    if (image == null) {
      if (!background) {
        gc.setColor(Color.white);
        gc.fill(r);
      }
      gc.setColor(Color.red);
      int xo=r.x, yo=r.y, x1=0, y1=0;
      // The cross is inset 3 pixels only when a side exceeds 9; a 20-wide box gets a stroke from
      // x+3 to x+17.
      if (r.width > 9) { xo += 3; x1 = xo + r.width - 6; } else { x1 = xo+r.width; }
      if (r.height > 9) { yo += 3; y1 = yo + r.height - 6; } else { y1 = yo+r.height; }
      gc.drawLine(xo,yo,x1,y1);
      gc.drawLine(x1,yo,xo,y1);
      gc.setColor(Color.black);
      gc.draw(r);

    } else if (image.getWidth(null) == -1) { // Image not yet loaded
    } else if (scale == Constants.TILE) {
      // Tiles are drawn at natural size from the box's top-left, clipped to the box, and the
      // previous clip is restored afterwards. Example: a 100-wide box with 30-wide tiles puts
      // tiles at 0, 30, 60 and 90, and the last one is cut at 100.
      int xo=bounds.x, yo = bounds.y;
      int x1=xo + bounds.width, y1 = yo + bounds.height;
      int iw = image.getWidth(null), ih = image.getHeight(null);
      java.awt.Shape clip = gc.getClip();
      gc.clip(bounds);
      for (int i = xo; i < x1; i +=iw) {
        for (int j = yo; j < y1; j +=ih) {
          if (background) {
            gc.drawImage(image,i,j,iw, ih, backgroundColor, null);
          } else {
            gc.drawImage(image,i,j,iw, ih, transparentColor, null);
          }
        }
      }
      gc.setClip(clip);
    } else {
      // checkImage registers this object as observer. The cached copy is used only once it is
      // complete (ALLBITS); until then the original is scaled while drawing.
      if (scaledImage != null && (Toolkit.getDefaultToolkit().checkImage(scaledImage, -1, -1, this)&ImageObserver.ALLBITS) != 0)
        gc.drawImage(scaledImage, bounds.x, bounds.y, transparentColor, null);
      else
        gc.drawImage(image, bounds.x, bounds.y, bounds.width, bounds.height,transparentColor, null);
    }

    if (border) {
      gc.setColor(borderColor);
      gc.setStroke(borderStroke);
      gc.drawRect(r.x, r.y, r.width, r.height);
    }

    Rectangle temp = region.getBounds();
    if (temp.width < 0 || temp.height < 0)
		System.out.println("Negative values");


    drawText(gc, r);

  	// Text bounds join the hit region unless the text anchor is CENTER.
  	if (textBounds!= null && textAnchor != Constants.CENTER)
  		region.append(textBounds, false);

    // For rotation
    if (rotationAngle != 0.0) {
      // Drawing was rotated through gc, but region and textBounds were built unrotated, so they
      // get the same rotation to match the pixels on screen.
      AffineTransform at = AffineTransform.getRotateInstance(-rotationAngle, anchorScreen.x, anchorScreen.y);
  	  region.transform(at);
  	  textBounds = at.createTransformedShape(textBounds);
    }

    gc.dispose();
  }

  // Bounds with double precision
  protected Rectangle2D.Double computeBoundsInDouble(){
    // A null result from computeBounds is ignored, so boundsD may still hold the previous box.
    computeBounds();
    return boundsD;
  }
  
  /**
   * Blocks the calling thread, polling every 100 ms. It returns false if the file is missing,
   * creation throws, loading fails, or loading takes more than 120000 ms. An interrupt does not end the wait.
   */
  public boolean setResource(String url) {
    // path is recorded before any check, so it stays set even when loading fails.
    path = url;
    if (!new File(path).exists()) return false;
    try {
      image = Toolkit.getDefaultToolkit().createImage(url);
    } catch (Exception ee) {
      image = null;
      return false;
    }
    // Asking for the dimensions starts production of the lazily loaded Toolkit image.
    image.getHeight(null);
    image.getWidth(null);
    int wait = 0;
    // Wait up to two minutes for the image to load
    while ((Toolkit.getDefaultToolkit().checkImage(image, -1, -1, null)&ImageObserver.ALLBITS) == 0) {
      // An error or abort flag ends the wait at once with image cleared.
      if ((Toolkit.getDefaultToolkit().checkImage(image, -1, -1, null)&(ImageObserver.ERROR|ImageObserver.ABORT)) != 0) {
        image = null;
        return false;
      }
      try {
        Thread.sleep(100);
        wait += 100;
        if (wait > (1000*60*2)) {
          image = null;
          return false;
        }
      } catch (InterruptedException interruptedexception) {
      }
    }
    return true;
  }

  /**
   * Returns null when the anchor cannot be placed. Sizes use linearScaleFactor, whereas the anchor
   * uses dataDPIScaleFactor. Example: for a 200x100 image with width 80 px and height unset, h =
   * 100*80/200 = 40.
   */
  protected Rectangle2D.Double computeBounds(){
    anchorScreen=container.getScreenPoint(anchorPoint, dataDPIScaleFactor);
    if (anchorScreen == null) return null;
    Point pt = getPoint(anchorScreen);
  	if (pt.x == Integer.MIN_VALUE || pt.y == Integer.MIN_VALUE)
  		return null;

    double w;
    double h;
    if (scale != Constants.TILE && image != null) {
      Point2D size = container.getScreenSize(this.size, linearScaleFactor);
      if (size.getX() < Integer.MAX_VALUE || size.getY() < Integer.MAX_VALUE) {
        if (size.getX() >= Integer.MAX_VALUE) {
          h=size.getY();
          w=(double) image.getWidth(null) * h / image.getHeight(null);
        } else {
          if (size.getY() >= Integer.MAX_VALUE) {
            w=size.getX();
            h=(double) image.getHeight(null) * w / image.getWidth(null);
          } else {
            w=size.getX();
            h=size.getY();
          }
        }            
      }
      else {
        // With neither side set, the natural size is used, multiplied by linearScaleFactor.
        w=(double)image.getWidth(null)*linearScaleFactor ;
        h=(double)image.getHeight(null)*linearScaleFactor ;
      }
    } else {
      // Tiling or no image: each unset side is sized as 10 percent of the graph just for this
      // conversion, and the NaN is put back afterwards so the stored side stays unset.
      double tempWidth = size.width; 
      if (Double.isNaN(tempWidth)) {
        this.size.width = 10.0;
        this.size.widthSpace = Constants.GRAPH_PERCENT;
      }
      double tempHeight = size.height;
      if (Double.isNaN(tempHeight)) {
        this.size.height = 10.0;
        this.size.heightSpace = Constants.GRAPH_PERCENT;
      }
      Point2D pp = container.getScreenSize(this.size, linearScaleFactor);
      w = pp.getX();
      h = pp.getY();
      this.size.width=tempWidth;
      this.size.height=tempHeight;
    }

    double xo = 0, yo = 0;

  	// The anchor code says which point of the box sits on anchorScreen. Example: BOTTOM with w=80,
  	// h=40 and the anchor at (100,200) puts the box at (60,160).
  	switch(anchor) {
  	case Constants.LEFT:
  		xo+=anchorScreen.x;
      yo+=anchorScreen.y-h/2;
  		break;
  	case Constants.RIGHT:
  		xo+=anchorScreen.x-w ;
      yo+=anchorScreen.y-h/2;
  		break;
  	case Constants.TOP:
  		xo+=anchorScreen.x-w/2;
  		yo+=anchorScreen.y;
  		break;
  	case Constants.BOTTOM:
  		xo+=anchorScreen.x-w/2;
      yo+=anchorScreen.y-h;
  		break;
  	case Constants.TOPLEFT:
  		xo+=anchorScreen.x;
  		yo+=anchorScreen.y;
  		break;
  	case Constants.TOPRIGHT:
  		xo+=anchorScreen.x-w;
  		yo+=anchorScreen.y;
  		break;
  	case Constants.BOTTOMLEFT:
  		xo+=anchorScreen.x;
      yo+=anchorScreen.y-h;
  		break;
  	case Constants.BOTTOMRIGHT:
  		xo+=anchorScreen.x-w;
      yo+=anchorScreen.y-h;
  		break;
  	default:
  		// center
  		xo = anchorScreen.x-w/2;
      yo+=anchorScreen.y-h/2;
  		break;
  	}

    boundsD=new Rectangle2D.Double(xo,yo,w,h);
    Rectangle bounds=boundsD.getBounds();

    // The cached copy is remade only when the box's integer size differs from it; the old copy is
    // flushed first.
    if (w != 0.0 && h != 0.0 && image != null) {
      if (scale != Constants.TILE) {
        int width = -1;
        int height = -1;
        if (scaledImage != null) {
          width = scaledImage.getWidth(null);
          height = scaledImage.getHeight(null);
        }
        if (width != bounds.width || height != bounds.height) {
          if (scaledImage != null) scaledImage.flush();
          if (image.getWidth(null) == bounds.width && image.getHeight(null) == bounds.height)
            scaledImage = null;
          else
            scaledImage = image.getScaledInstance(bounds.width, bounds.height,Image.SCALE_SMOOTH);

        }
      } else scaledImage = null;
    }
    return boundsD;
  }

  /**
   * When an image is complete, bounds are recomputed unless the update is for the scaled copy. The
   * container is repainted, and false stops further updates. Partial updates return true so
   * notifications keep coming.
   */
  public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
    if ((infoflags&ImageObserver.ALLBITS)!=0) {
      if (img != scaledImage) computeBounds();
      container.repaint();
      return false;
    }
    return true;
  }

}
