package com.ralnoro.servlet.util;

import com.ralnoro.util.log.CommonLoggerInterface;
import com.ralnoro.util.log.LoggerRepository2;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Runs a server-side handler by name, for the pages' AJAX calls: the public static method
 * METHOD (by default servletInvocationMethod) of the class CLASS_PARAMETER, taking the request
 * and the response. Only the platform's own classes (com.ralnoro.*) are run; anything else, a
 * missing class or a missing method answers 404.
 */
public class MethodInvocationServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	public static final String CLASS_PARAMETER = "CLASS_PARAMETER";
	public static final String METHOD = "METHOD";
	public static final String DEFAULT_METHOD = "servletInvocationMethod";

	private static final CommonLoggerInterface log = LoggerRepository2.getLogger(MethodInvocationServlet.class.getName(), null);

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String className = request.getParameter(CLASS_PARAMETER);
		String methodName = request.getParameter(METHOD);
		if (methodName == null)
			methodName = DEFAULT_METHOD;
		Method method = findMethod(className, methodName);
		if (method == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		try {
			method.invoke(null, request, response);
		} catch (InvocationTargetException e) {
			log.error(className + "." + methodName + " failed", e.getTargetException());
			throw new ServletException(e.getTargetException());
		} catch (IllegalAccessException e) {
			throw new ServletException(e);
		}
	}

	private static Method findMethod(String className, String methodName) {
		if (className == null || !className.startsWith("com.ralnoro."))
			return null;
		try {
			Class<?> handler = Class.forName(className, false, MethodInvocationServlet.class.getClassLoader());
			Method method = handler.getMethod(methodName, HttpServletRequest.class, HttpServletResponse.class);
			return Modifier.isStatic(method.getModifiers()) ? method : null;
		} catch (ClassNotFoundException | NoSuchMethodException | LinkageError e) {
			return null;
		}
	}
}
