package com.ralnoro.servlet.util;

import com.ralnoro.servlet.tbeans.graphics.BaseGraphics;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Sends the image of a graph that a page wrote: the component with the id parameter, from the
 * session's component manager, painted and encoded in its content type. NOOP=true answers
 * nothing (the pages use it to keep the session alive); an unknown id answers 404.
 */
public class StreamContentServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		if ("true".equals(request.getParameter("NOOP"))) {
			response.setStatus(HttpServletResponse.SC_NO_CONTENT);
			return;
		}
		String id = request.getParameter("id");
		Object component = id == null ? null : ComponentSessionManager.getSessionManager(request).get(id);
		if (!(component instanceof BaseGraphics)) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		BaseGraphics graphics = (BaseGraphics) component;
		byte[] bytes;
		synchronized (graphics) {
			bytes = graphics.getByteStream();
		}
		response.setContentType(graphics.getContentType());
		if (graphics.getContentDisposition() != null)
			response.setHeader("Content-Disposition", graphics.getContentDisposition());
		response.setHeader("Cache-Control", "no-cache");
		response.setContentLength(bytes.length);
		response.getOutputStream().write(bytes);
	}
}
