package com.ralnoro.servlet.tbeans.graphics.html;

import com.ralnoro.servlet.tbeans.graphics.BaseGraph;

import javax.swing.JComponent;

/**
 * A scatter plot in a page; its X axis is a variable, not a list of categories.
 */
public class ScatterPlot extends BaseGraph {
	public ScatterPlot(JComponent component) {
		super(component);
	}
}
