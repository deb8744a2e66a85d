package com.ralnoro.servlet.util;

/**
 * Constants and helpers shared by the servlets and AJAX handlers.
 */
public class BaseUtil {
	public static final String TEXT_PLAIN_MIME_TYPE = "text/plain";

	private BaseUtil() {
	}
}
