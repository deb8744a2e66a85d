package com.ralnoro.servlet.util;

import com.ralnoro.servlet.tbeans.TransformationInterface;
import com.ralnoro.util.SimpleTemplate;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Constants and helpers shared by the servlets and AJAX handlers.
 */
public class BaseUtil {
	public static final String TEXT_PLAIN_MIME_TYPE = "text/plain";

	private BaseUtil() {
	}

	/**
	 * Writes a component as a dialog page: the page template's %CONTENT is the component's markup,
	 * %TITLE its id and %CONTEXTPATH the application's path.
	 */
	public static void writeDialog(PrintWriter out, HttpServletRequest request, TransformationInterface component, String template)
			throws IOException {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		component.write(pw);
		pw.flush();
		Map<String, Object> values = new HashMap<>();
		values.put("CONTENT", sw.toString());
		values.put("TITLE", component.getId());
		values.put("CONTEXTPATH", request.getContextPath());
		out.print(new SimpleTemplate(template).format(values));
	}
}
