package com.ralnoro.servlet.tbeans.graphics.html;

import com.ralnoro.servlet.tbeans.graphics.BaseGraph;

import javax.swing.JComponent;

/**
 * A tile chart (tree map) in a page. The root path names the tile the chart is zoomed into: the
 * category values from the outermost level down; null shows the whole chart.
 */
public class TileChart extends BaseGraph {
	private String[] rootPath;

	public TileChart(JComponent component) {
		super(component);
	}

	public String[] getRootPath() {
		return rootPath;
	}

	public void setRootPath(String[] rootPath) {
		this.rootPath = rootPath;
	}
}
