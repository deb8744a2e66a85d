package com.ralnoro.servlet.util;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * The settings of the page components for a request: where their images are and the event that
 * opens context menus. The web application's context parameters
 * com.ralnoro.components.contextMenuLaunchEvent and com.ralnoro.components.imageLocation change
 * the defaults (oncontextmenu, and the images folder of the application).
 */
public class ComponentPropertyManager {
	private static final String PREFIX = "com.ralnoro.components.";
	private final String contextMenuLaunchEvent;
	private final String imageLocation;

	private ComponentPropertyManager(HttpServletRequest request) {
		ServletContext context = request == null ? null : request.getServletContext();
		String event = context == null ? null : context.getInitParameter(PREFIX + "contextMenuLaunchEvent");
		String images = context == null ? null : context.getInitParameter(PREFIX + "imageLocation");
		contextMenuLaunchEvent = event != null ? event : "oncontextmenu";
		imageLocation = images != null ? images : (request == null ? "" : request.getContextPath()) + "/images/";
	}

	public static ComponentPropertyManager getInstance(HttpServletRequest request) {
		return new ComponentPropertyManager(request);
	}

	public String getContextMenuLaunchEvent() {
		return contextMenuLaunchEvent;
	}

	public String getImageLocation() {
		return imageLocation;
	}

	/** @return the file name of the image with the key, such as "Arrow_Down_Dnd.gif". */
	public String getImageName(String key) {
		return key + ".gif";
	}

	public String getImageURI(String key) {
		return imageLocation + getImageName(key);
	}
}
