package com.ralnoro.visuals.image;

/**
 * An image cannot be put into the form an encoder needs, such as more than 256 colours for GIF.
 */
public class ImageFormatException extends Exception {
	private static final long serialVersionUID = 1L;

	public ImageFormatException(String message) {
		super(message);
	}
}
