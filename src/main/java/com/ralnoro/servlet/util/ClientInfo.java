package com.ralnoro.servlet.util;

import javax.servlet.http.HttpServletRequest;

/**
 * What the browser of a request is, from its User-Agent header: "Nokia", "MSIE", "Firefox",
 * "Chrome", "Safari", or "Unknown".
 */
public class ClientInfo {
	private final String userAgent;

	public ClientInfo(HttpServletRequest request) {
		String agent = request.getHeader("User-Agent");
		userAgent = agent == null ? "" : agent;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public String getBrowserType() {
		if (userAgent.contains("Nokia"))
			return "Nokia";
		if (userAgent.contains("MSIE") || userAgent.contains("Trident/"))
			return "MSIE";
		if (userAgent.contains("Firefox/"))
			return "Firefox";
		if (userAgent.contains("Chrome/"))
			return "Chrome";
		if (userAgent.contains("Safari/"))
			return "Safari";
		return "Unknown";
	}
}
