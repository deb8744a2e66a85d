package com.ralnoro.visuals.image.encoder;

import com.ralnoro.visuals.image.ImageFormatException;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Turns an image into an indexed one (a palette of at most 256 colours and one index a pixel),
 * the form GifEncoder writes.
 */
public class ImageAdaptor {
	private final BufferedImage image;
	private BufferedImage indexed;

	public ImageAdaptor(BufferedImage image) {
		this.image = image;
	}

	/**
	 * Builds the palette and the indexed image.
	 * @return true when done
	 * @throws ImageFormatException if the image has more than 256 colours
	 * @throws InterruptedException if the thread is interrupted meanwhile
	 */
	public boolean setup() throws ImageFormatException, InterruptedException {
		int width = image.getWidth();
		int height = image.getHeight();
		int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
		Map<Integer, Integer> palette = new LinkedHashMap<>();
		byte[] indexes = new byte[pixels.length];
		for (int i = 0; i < pixels.length; i++) {
			if (Thread.interrupted())
				throw new InterruptedException();
			int rgb = pixels[i] & 0xffffff;
			Integer index = palette.get(rgb);
			if (index == null) {
				if (palette.size() == 256)
					throw new ImageFormatException("More than 256 colours");
				index = palette.size();
				palette.put(rgb, index);
			}
			indexes[i] = (byte) index.intValue();
		}
		int size = Math.max(2, palette.size());
		byte[] r = new byte[size], g = new byte[size], b = new byte[size];
		for (Map.Entry<Integer, Integer> colour : palette.entrySet()) {
			int rgb = colour.getKey(), i = colour.getValue();
			r[i] = (byte) (rgb >> 16);
			g[i] = (byte) (rgb >> 8);
			b[i] = (byte) rgb;
		}
		IndexColorModel model = new IndexColorModel(8, size, r, g, b);
		indexed = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_INDEXED, model);
		indexed.getRaster().setDataElements(0, 0, width, height, indexes);
		return true;
	}

	/** @return the indexed image made by setup, or null before. */
	public BufferedImage getIndexedImage() {
		return indexed;
	}
}
