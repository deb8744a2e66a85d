package com.ralnoro.servlet.tbeans.graphics.html;

import com.ralnoro.servlet.tbeans.graphics.BaseGraph;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes a graph in a page with its client image map: the image, using the map named after the
 * graph, then the map made from the graph's image map information.
 */
public abstract class BaseGraphSupport {
	private final BaseGraph graph;

	protected BaseGraphSupport(BaseGraph graph) {
		this.graph = graph;
	}

	public abstract void writeClientMap(PrintWriter out, Object imageMapInfo) throws IOException;

	public void write(PrintWriter out) throws IOException {
		graph.setUseMap(graph.getId());
		graph.write(out);
		writeClientMap(out, graph.getImageMapInfo());
	}
}
