package com.ralnoro.servlet.tbeans.graphics;

import com.ralnoro.actionprovider.AbstractPool;
import com.ralnoro.codepolicy.SASScope;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

/**
 * The ImagePool class is implemented as a Singleton
 * that manages the allocation and
 * pooling of image buffers and byte streams to simplify
 * Java2D object management when getting bytestreams.
 */
@SASScope
public class ImagePool extends AbstractPool {

	// THE MAX NUMBER OF ITEMS WE WILL LET THE POOL MANAGE
	private static final int MAX_SIZE = 20;

	// THE POOL INSTANCE
	private static ImagePool _instance = new ImagePool();

	private long _itemsCleared = 0; // internal debugging.
	private long _newObjectsCreated = 0; // internal debugging.


	// RESTRICT CONSTRUCTION
	private ImagePool() {

		super("ImagePool");
		// The pool keeps at most MAX_SIZE entries.
		setMaxSize(MAX_SIZE);
	}

	// THESE METHOD WRAPS THE INSTANCE METHODS
	public static ImagePoolEntry getImage() {
		return (ImagePoolEntry)_instance.getObj();
	}

	public static void returnImage(ImagePoolEntry pobj) {
		_instance.returnObj(pobj);
	}


	// ABSTRACT METHOD IMPLEMENTATIONS

	// COUNT SANITIZED ITEMS
	// NOT THREAD SAFE
	protected void sanitize(Object pobject) {

		_itemsCleared++;

	}

	// RETURN A NEWLY CREATED, INITIALIZED IMAGE
	// NOT THREAD SAFE
	protected Object createNewObj() {

		_newObjectsCreated++;
		return new ImagePoolEntry();
	}


	// TEST IF AN OBJECT CAN BE ADDED TO THE POOL
	protected boolean isClassAcceptable(Object pobj) {
		// Only exact ImagePoolEntry instances are accepted, never subclasses or null.
		return ((pobj != null) &&
			(pobj.getClass() == ImagePoolEntry.class));
	}

	// OVERRIDE TO STRING
	@Override
	public String toString() {
		return super.toString()+
	    ",\n\t BufferedImage items cleared("+_itemsCleared+").,"+
	    "\n\t New BufferedImages Created("+_newObjectsCreated+").";
	}


  @SASScope
	public static class ImagePoolEntry {

		// THE IMAGES THIS POOL MANAGES
		private BufferedImage intImage = null;
		private BufferedImage shortImage = null;
		private ByteArrayOutputStream stream = null;


		public BufferedImage getImage(int width, int height, int type) {
			BufferedImage img, rtn;
			switch(type) {
				case BufferedImage.TYPE_INT_RGB:
					reallocIntImage(width, height);
					img = intImage;
					break;
				case BufferedImage.TYPE_USHORT_555_RGB:
					reallocShortImage(width, height);
					img = shortImage;
					break;
				default:
					// Only INT_RGB and USHORT_555_RGB are pooled.
					throw new IllegalArgumentException("Unkown image type: " + type);

			}
			// The subimage shares pixels with the backing buffer. It is valid only until the entry
			// is handed to the next borrower. For example, a 400x300 request on an 800x600 buffer
			// returns its top-left corner.
			rtn = img.getSubimage(0, 0, width, height);
			return rtn;
		}

		public ByteArrayOutputStream getStream() {

			// The first call allocates with a 5000-byte initial capacity; later calls reset and
			// reuse the same stream.
			if (stream == null)
				stream = new ByteArrayOutputStream(5000);
			else
				stream.reset();

			return stream;
		}

		private void reallocIntImage(int width, int height) {

			if (intImage == null) {
				intImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			} else {
				// The backing image is replaced by one of exactly the requested size. So after
				// 800x600, a 900x300 request yields 900x300, and the next 800x600 request
				// allocates again.
				if(intImage.getWidth() < width || intImage.getHeight() < height) {
					intImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
				}
			}
		}
		private void reallocShortImage(int width, int height) {

			if (shortImage == null) {
				shortImage = new BufferedImage(width, height, BufferedImage.TYPE_USHORT_555_RGB);
			} else {
				if(shortImage.getWidth() < width || shortImage.getHeight() < height) {
					shortImage = new BufferedImage(width, height, BufferedImage.TYPE_USHORT_555_RGB);
				}
			}
		}
  }

}
