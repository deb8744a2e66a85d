package com.ralnoro.servlet.util;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

/**
 * Writes the script tags of the components' page scripts, each once a request: an alias (such as
 * "DND") stands for the script {@code <context>/scripts/<alias>.js}. The aliases written so far
 * are kept in the request attribute INC_COLLECTION.
 */
public class JavaScriptIncludeHandler {
	public static final String INC_COLLECTION = JavaScriptIncludeHandler.class.getName() + ".INC_COLLECTION";

	private static final Map<String, Class<?>> aliases = new ConcurrentHashMap<>();

	private JavaScriptIncludeHandler() {
	}

	/** Records the alias of the script that a component class needs. */
	public static void addAlias(Class<?> component, String alias) {
		aliases.put(alias, component);
	}

	public static String getScriptURL(String alias, HttpServletRequest request) {
		return (request == null ? "" : request.getContextPath()) + "/scripts/" + alias + ".js";
	}

	/** Writes the script tag of the alias unless the request has written it already. */
	@SuppressWarnings("unchecked")
	public static void writeIncludes(Writer out, String alias, HttpServletRequest request) throws IOException {
		if (request != null) {
			Vector<String> included = (Vector<String>) request.getAttribute(INC_COLLECTION);
			if (included == null) {
				included = new Vector<>();
				request.setAttribute(INC_COLLECTION, included);
			}
			if (included.contains(alias))
				return;
			included.add(alias);
		}
		out.write("<script type=\"text/javascript\" src=\"" + getScriptURL(alias, request) + "\"></script>\n");
	}

	public static String getStartScript() {
		return "<script type=\"text/javascript\">";
	}

	/** @param language unused: every script is JavaScript */
	public static String getEndScript(Object language) {
		return "</script>";
	}
}
