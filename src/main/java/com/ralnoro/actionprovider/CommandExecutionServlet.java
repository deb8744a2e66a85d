/*
 * Runs a command on an action provider kept in the session, then forwards to a URI the caller
 * supplies. The provider is looked up under "_actionProvider" first and, failing that, under
 * "sasAP_" plus APNAME. The forward target has the context path stripped and goes through
 * isProtectedPath. A target that names WEB-INF or META-INF returns 404 if the response is not yet
 * committed.
 */
package com.ralnoro.actionprovider;

import com.ralnoro.codepolicy.SASScope;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Executes an action provider command and forwards to the referring URI.
 */
@SASScope
public class CommandExecutionServlet extends HttpServlet {
	/**
	 * @param req HttpServletRequest
	 * @param resp HttpServletResponse
	 * @exception ServletException if servlet exception
	 * @exception IOException      if I/O exception
	 */
	public void service(HttpServletRequest req, HttpServletResponse resp)
	throws ServletException, IOException {
		String cmdId = req.getParameter("CMDID");
		if (cmdId != null) {
			HttpSession session = req.getSession();
			HttpActionProvider ap = (HttpActionProvider) session.getAttribute("_actionProvider");
			if (ap == null) {
				String apName = req.getParameter("APNAME");
				if (apName != null) {
					ap = (HttpActionProvider) session.getAttribute("sasAP_" + apName);
				}
			}

			if (ap != null) {
				try {
					// An IOException here is swallowed, so the forward below is still attempted.
					ap.executeCommand(req, resp, null);
				}
				catch (IOException e) {
					//If the client closes the connection prematurely, an
					//IOException will be thrown when we try to send a response.
				}
			}
		}

		String referringURI = req.getParameter("_referringURI");
		if (referringURI != null) {
			String contextPath = req.getContextPath();
			if (contextPath != null && referringURI.startsWith(contextPath)) {
				// Dispatcher paths are relative to the context, so with context "/app" the value
				// "/app/page.jsp" becomes "/page.jsp".
				referringURI = referringURI.substring(contextPath.length());
			}
			if (isProtectedPath(referringURI)) {
				if (!resp.isCommitted()) {
					resp.sendError(HttpServletResponse.SC_NOT_FOUND);
				}
				return;
			}
			RequestDispatcher rd = req.getRequestDispatcher(referringURI);
			rd.forward(req, resp);
		}
	}

	private static boolean isProtectedPath(String path) {
		int end = path.indexOf('?');
		if (end >= 0) {
			path = path.substring(0, end);
		}
		String decoded = path;
		try {
			// Decodes until the value stops changing, at most five passes, so "%252F" becomes
			// "%2F" and then "/". Rewriting "+" as "%2B" keeps a plus sign literal instead of
			// turning it into a space.
			for (int i = 0; i < 5; i++) {
				String next = URLDecoder.decode(decoded.replace("+", "%2B"), "UTF-8");
				if (next.equals(decoded)) {
					break;
				}
				decoded = next;
			}
		}
		catch (IllegalArgumentException | UnsupportedEncodingException e) {
			// Malformed escapes are treated as protected.
			return true;
		}
		// Splits on both forward and back slashes.
		for (String segment : decoded.split("[/\\\\]")) {
			// Drops path parameters, so "WEB-INF;x" still matches.
			int semi = segment.indexOf(';');
			if (semi >= 0) {
				segment = segment.substring(0, semi);
			}
			segment = segment.trim();
			if (segment.equalsIgnoreCase("WEB-INF") || segment.equalsIgnoreCase("META-INF")) {
				return true;
			}
		}
		return false;
	}
}
