package com.ralnoro.servlet.tbeans;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A component that can write again just the part of the page it fills (its container), for a
 * partial refresh.
 */
public interface TransformationInterface2 extends TransformationInterface {
	/** @return the id of the page element whose content writePartialRefresh replaces. */
	String getContainerId();

	void writePartialRefresh(HttpServletRequest request, HttpServletResponse response, PrintWriter out) throws IOException;
}
