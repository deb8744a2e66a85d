package com.ralnoro.servlet.tbeans;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A page component ("transformation bean"): it turns its data into markup for the request it is
 * given.
 */
public interface TransformationInterface {
	String getId();

	void setId(String id);

	Locale getLocale();

	void setLocale(Locale locale);

	HttpServletRequest getRequest();

	void setRequest(HttpServletRequest request);

	HttpServletResponse getResponse();

	void setResponse(HttpServletResponse response);

	/** Writes the component's markup. */
	void write(PrintWriter out) throws IOException;
}
