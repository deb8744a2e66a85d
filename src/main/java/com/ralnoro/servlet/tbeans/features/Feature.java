package com.ralnoro.servlet.tbeans.features;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.http.HttpServletRequest;

/**
 * A page feature added to a component (drag and drop, table editing): it writes its scripts.
 */
public interface Feature {
	void write(HttpServletRequest request, Writer out) throws IOException;
}
