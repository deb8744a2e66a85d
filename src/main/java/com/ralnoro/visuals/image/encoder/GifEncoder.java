/*
 * Writes, through ImageIO, the indexed image that ImageAdaptor.setup built, as GIF. It throws an
 * IOException when setup has not run or no GIF writer is found.
 */
package com.ralnoro.visuals.image.encoder;

import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Writes the indexed image of an ImageAdaptor (after its setup) as GIF.
 */
public class GifEncoder {
	private final ImageAdaptor adaptor;
	private final OutputStream out;

	public GifEncoder(ImageAdaptor adaptor, OutputStream out) {
		this.adaptor = adaptor;
		this.out = out;
	}

	public void encode() throws IOException {
		if (adaptor.getIndexedImage() == null)
			throw new IOException("The image was not set up");
		if (!ImageIO.write(adaptor.getIndexedImage(), "gif", out))
			throw new IOException("No GIF writer");
		out.flush();
	}
}
