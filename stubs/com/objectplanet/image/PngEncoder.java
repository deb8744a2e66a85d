/*
 * Replacement for the ObjectPlanet PNG encoder, which no registry serves: it encodes through
 * javax.imageio. See README, "Stand-ins in stubs/".
 */
package com.objectplanet.image;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class PngEncoder {
	/**
	 * @param name the caller's identification, not needed by ImageIO
	 * @param colorType and compression: ImageIO chooses its own
	 */
	public PngEncoder(String name, int colorType, int compression) {
	}

	/** Writes the image as PNG and flushes the stream. */
	public void encode(BufferedImage image, OutputStream out) throws IOException {
		ImageIO.write(image, "png", out);
		out.flush();
	}
}
