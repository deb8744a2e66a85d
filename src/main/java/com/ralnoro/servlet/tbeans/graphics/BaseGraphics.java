package com.ralnoro.servlet.tbeans.graphics;

import com.objectplanet.image.PngEncoder;
import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.servlet.tbeans.BaseActionTransformation;
import com.ralnoro.util.Util;
import com.ralnoro.visuals.image.ImageFormatException;
import com.ralnoro.visuals.image.encoder.GifEncoder;
import com.ralnoro.visuals.image.encoder.ImageAdaptor;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

@SASScope("DEFAULT")
public abstract class BaseGraphics extends BaseActionTransformation {

	private JComponent comp;
	private String contentServletURL = "/StreamContentServlet";

	public final static String CONTENT_TYPE_GIF = "image/gif";
	public final static String CONTENT_TYPE_PNG = "image/png";

	private String contentType = CONTENT_TYPE_PNG;
	private String contentDisposition;
	private boolean disposeContents = false;
	private Dimension imagesize;
	private BufferedImage bimage;
	private ImagePool.ImagePoolEntry imagePoolEntry;

	/** @serial */
	private String name, image, alt, align, url;
	/** @serial */
	private int width, height, hspace, vspace, borderWidth;
	/** @serial */
	private boolean useAsForm;
	private String target;
	private String useMap;
	private String styleClassPrefix;
	private Dimension dimension = null;
	private String tableProperties = null;
	private boolean allActionsVisible;

	private boolean galleryImage;
	private boolean resizable;
	private boolean poolingOn;
	
	private boolean useImageIOEncoder = false;
	private static final String IMAGEIO_PNG = "png";	

	public BaseGraphics(Object obj) {	
		// The argument must be a JComponent, or this cast throws.
		comp = (JComponent)obj;
		// -1 marks a width, height or spacing as unset.
		width = -1;
		height = -1;
		hspace = -1;
		vspace = -1;
		borderWidth = 0;
		setId(Util.getName("gv"));
		allActionsVisible = true;
		galleryImage = false;
		resizable = false;
		poolingOn = true;

		// Determine which encoder to use
		if( "true".equalsIgnoreCase(System.getProperty("sun.pngencoder")) ) {
			useImageIOEncoder = true;
		}
	}

	public void setTableProperties(String tableProperties) {
		this.tableProperties = tableProperties;
	}

	public String getTableProperties() {
		return this.tableProperties;
	}

	public void setOpaque(boolean isOpaque) {
		comp.setOpaque(isOpaque);
	}

	public boolean isOpaque() {
		return comp.isOpaque();
	}

	public void setGalleryImageVisible(boolean b) {
		this.galleryImage = b;
	}

	public boolean isGalleryImageVisible() {
		return this.galleryImage;
	}

	/**
	 * Explicitly sets the width and height of the graph image.
	 * @param width Width in pixels.
	 * @param height Height in pixels.
	 */
	public void setSize(int width, int height) {
		setWidth(width);
		setHeight(height);
	}

	public Dimension getSize() {
		// The same Dimension instance is returned on every call, so later calls change what
		// earlier callers hold.
		if (dimension == null) dimension = new Dimension();
		dimension.setSize(width, height);
		return dimension;
	}

	/**
	 * Gets the image size.
	 * @return The image size in pixels.
	 */
	public Dimension getImageSize() {
		return imagesize;
	}

	/**
	 * Sets the image location.
	 * @param image Image location
	 */
	public void setImage(String image) {
		this.image = image;
	}

	public String getImage() {
		return image;
	}

	public void setAlternateText(String alt) {
		this.alt = alt;
	}

	public String getAlternateText() {
		return alt;
	}

	public void setAlignment(String align) {
		this.align = align;
	}

	public String getAlignment() {
		return align;
	}

	public void setWidth(int width) {
		this.width = width;
		boolean vis = comp.isVisible();
		// A component without a parent is hidden while resized, then shown again only if it was
		// visible before.
		if (comp.getParent() == null) comp.setVisible(false);
		comp.setSize(width, comp.getHeight());
		if (comp.getParent() == null && vis) comp.setVisible(true);
	}

	public int getWidth() {
		int w = comp.getWidth();
		// The field follows the component's width, except when it is -1 and the component width is
		// 0, which keeps the unset marker. For example, -1 with width 0 stays -1, and -1 with
		// width 300 becomes 300.
		if (width != w) if (width != -1 || w != 0) width = w;
		return width;
	}

	public void setHeight(int height) {
		this.height = height;
		boolean vis = comp.isVisible();
		if (comp.getParent() == null) comp.setVisible(false);
		comp.setSize(comp.getWidth(), height);
		if (comp.getParent() == null && vis) comp.setVisible(true);
	}

	public int getHeight() {
		int h = comp.getHeight();
		if (height != h) if (height != -1 || h != 0) height = h;
		return height;
	}

	public void setHorizontalSpace(int hspace) {
		this.hspace = hspace;
	}

	public int getHorizontalSpace() {
		return hspace;
	}

	public void setVerticalSpace(int vspace) {
		this.vspace = vspace;
	}

	public int getVerticalSpace() {
		return vspace;
	}

	/**
	 * Sets whether the image is used as a form element; while set,
	 * getURL returns null.
	 * @param b Whether the image is a form element
	 */
	public void setUseAsFormElement(boolean b) {
		useAsForm = b;
	}

	public boolean getUseAsFormElement() {
		return useAsForm;
	}

	public void setURL(String url) {
		this.url = url;
	}

	public String getURL() {
		if (!getUseAsFormElement()) return url;
		return null;
	}

	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
	}

	public int getBorderWidth() {
		return borderWidth;
	}

	/**
	 * Gets the window target where new page will be loaded.
	 * @return The target.
	 */

	public String getTarget() {
		return target;
	}

	/**
	 * Sets the window target where new page will be loaded.
	 * @param target The target.
	 */
	public void setTarget(String target) {
		this.target = target;
	}

	public String getUseMap() {
		return useMap;
	}

	public void setUseMap(String useMap) {
		this.useMap = useMap;
	}

	public String getContentServletURL() {
		return contentServletURL;
	}

	public void setContentServletURL(String url) {
		this.contentServletURL = url;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getContentType() {
		return this.contentType;
	}

	public void setContentDisposition(String value) {
		contentDisposition = value;
	}

	public String getContentDisposition() {
		return contentDisposition;
	}

	public String getStyleClassPrefix() {
		return styleClassPrefix;
	}

	public void setStyleClassPrefix(String str) {
		this.styleClassPrefix = str;
	}

	public void setAllActionsVisible(boolean b) {
		this.allActionsVisible = b;
	}

	public boolean isAllActionsVisible()	{
		return allActionsVisible;
	}

 	/**
 	 * Paints, encodes, then copies the bytes. With pooling on, the stream and image belong to a
 	 * pool entry that must be returned afterwards.
 	 */
 	public byte[] getByteStream() throws IOException {
		paint();

		ByteArrayOutputStream stream;
		if (isPoolingOn()) stream = imagePoolEntry.getStream();
		else stream = new ByteArrayOutputStream();

		encode(stream);

		byte[] byteArray = stream.toByteArray();

		// The bytes are already copied by toByteArray, which matters because the next borrower
		// resets the pooled stream. bimage is cleared because it is a view of the pooled buffer.
		if (isPoolingOn()){
			ImagePool.returnImage(imagePoolEntry);
			imagePoolEntry = null;
		}
		bimage = null;

		return byteArray;
	}

	/**
	 * Encodes the painted image to the stream in the format given by the
	 * content type (PNG or GIF).
	 * @param stream The stream this image is written to.
	 * @see com.ralnoro.visuals.image.encoder.ImageAdaptor
	 * @see com.ralnoro.visuals.image.encoder.GifEncoder
	 */
	public void encode(OutputStream stream) throws IOException {
		// Any other content type writes nothing.
		if (contentType.equals(CONTENT_TYPE_PNG)) encodePng(stream);
		else if (contentType.equals(CONTENT_TYPE_GIF)) { encodeGif(stream); }
	}

	private void encodeGif(OutputStream stream) throws IOException {

		ImageAdaptor adaptor = new ImageAdaptor(bimage);
		boolean success = false;

		// If the image cannot be converted as is, it is redrawn into an indexed buffer and tried
		// once more. When both attempts fail, an IOException is thrown.
		try {
			// attempt to convert to GIF
			success = adaptor.setup();
		} catch (InterruptedException ex2) {
			Thread.currentThread().interrupt();
			throw new InterruptedIOException("GIF conversion interrupted");
		} catch (ImageFormatException ex3) {
			// create local buffer
			BufferedImage buffer =  new BufferedImage(bimage.getWidth(null),
							  bimage.getHeight(null),
							  BufferedImage.TYPE_BYTE_INDEXED);
			Graphics g = buffer.createGraphics();
			g.drawImage(bimage, 0, 0, null);
			adaptor =  new ImageAdaptor(buffer);
			try {
				success = adaptor.setup();
			} catch (InterruptedException ex4) {
				Thread.currentThread().interrupt();
				throw new InterruptedIOException("GIF conversion interrupted");
			} catch (ImageFormatException ex5) {
				// give up
				throw new IOException("Image cannot be converted to GIF", ex5);
			}
		}

		// An IOException from the GIF encoder is passed on to the caller.
		if (success) {
			GifEncoder encoder = new GifEncoder(adaptor, stream);
			try {
				encoder.encode();
			} catch (java.io.IOException e) {
				throw e;
			}
		}
	}

	private void encodePng(OutputStream stream) throws IOException {
		
		if (useImageIOEncoder) { // Using the Sun ImageIO Encoder
			// This switches ImageIO caching off for the whole JVM, not just this encoder.
			ImageIO.setUseCache(false);
			ImageIO.write(bimage, IMAGEIO_PNG, new BufferedOutputStream(stream));
		}
		else { // Using the ObjectPlanet PNG Encoder
			PngEncoder pngencoder = new PngEncoder("SASPNG92", 2, 9);
			pngencoder.encode(bimage, new BufferedOutputStream(stream));
		}
	}

	public void paint() {
		int h = comp.getHeight();
		int w = comp.getWidth();
		boolean reset = false;
		
		int widthToUse = getWidth();
		int heightToUse = getHeight();

		Dimension size = null; 
		size = comp.getPreferredSize();
		// When both sizes are set they are used as is. Otherwise each unset side takes the
		// preferred size clamped to the minimum or maximum. For example, a preferred width of 50
		// with a minimum of 100 gives 100.
		if(widthToUse != -1 && heightToUse != -1) {
			size.height = heightToUse;
			size.width = widthToUse;
		} else {
			Dimension minSize = comp.getMinimumSize();
			Dimension maxSize = comp.getMaximumSize();
			reset = true;
			if(widthToUse == -1) {
				if (minSize != null && size.width < minSize.width) size.width = minSize.width;
				else if(maxSize != null && size.width > maxSize.width) size.width = maxSize.width;
			} else {
				size.width = widthToUse;
			}
			if(heightToUse == -1) {
				if (minSize != null && size.height < minSize.height) size.height = minSize.height;
				else if(maxSize != null && size.height > maxSize.height) size.height = maxSize.height;
			} else {
				size.height = heightToUse;
			}
		}

		Locale l = comp.getLocale();
		if (l == null || !l.equals(getLocale()))
			comp.setLocale(getLocale());
		imagesize = size;
		if (isPoolingOn()){
			imagePoolEntry = ImagePool.getImage();
			// GIF output paints into a USHORT_555_RGB image and PNG into INT_RGB, the only two
			// types ImagePoolEntry accepts.
			bimage = imagePoolEntry.getImage(size.width, size.height, 
											 contentType.equals(CONTENT_TYPE_GIF)? BufferedImage.TYPE_USHORT_555_RGB : BufferedImage.TYPE_INT_RGB);
		}
		else
			bimage = new BufferedImage(size.width, size.height, contentType.equals(CONTENT_TYPE_GIF)? BufferedImage.TYPE_USHORT_555_RGB : BufferedImage.TYPE_INT_RGB);

		// Makes the component displayable so paintAll renders it with no parent.
		comp.addNotify();
		comp.setBounds(0, 0, size.width, size.height);
		prepareToPaint();
		comp.paintAll(bimage.getGraphics());
		// The component's earlier size is restored only when the preferred size was used.
		if(reset) comp.setSize(w, h);
	}

	public void prepareToPaint() {
		// hook called just before the component is painted
	}

	public boolean isResizable() {
		return resizable;
	}

	public void setResizable(boolean b) {
		this.resizable = b;
	}

	// call this method to turn off pooling of Java2D objects used to generate images
	public void setPoolingOn(boolean poolingOn){
		this.poolingOn = poolingOn;
	}

	public boolean isPoolingOn(){
		return this.poolingOn;
	}
	
	@SASScope
	public void setDisposeContents(boolean disposeContents)	{
		this.disposeContents = disposeContents;
	}
	
	@SASScope
	public boolean isDisposeContents() {
		return disposeContents;
	}
	
}
