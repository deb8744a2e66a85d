package com.ralnoro.servlet.tbeans;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A component that can be refreshed on its own: by default its container is a div with its own
 * id, and a partial refresh writes the whole component for the new request.
 */
public abstract class BaseTransformation2 extends BaseTransformation implements TransformationInterface2 {
	private String containerId;

	public String getContainerId() {
		return containerId != null ? containerId : getId();
	}

	public void setContainerId(String containerId) {
		this.containerId = containerId;
	}

	public void writePartialRefresh(HttpServletRequest request, HttpServletResponse response, PrintWriter out) throws IOException {
		setRequest(request);
		setResponse(response);
		write(out);
	}
}
