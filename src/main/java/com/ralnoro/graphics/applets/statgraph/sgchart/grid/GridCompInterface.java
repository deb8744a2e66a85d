/*
 * Minimal component contract the grid uses to read and set bounds and the background colour.
 */
package com.ralnoro.graphics.applets.statgraph.sgchart.grid;

import java.awt.Color;
import java.awt.Rectangle;

/**
 * 
 * @exclude
 */
public interface GridCompInterface {
	Rectangle getBounds();
	void setBounds(int x, int y, int width, int height);
	void setBounds(Rectangle r);
	void setBackground(Color color);
}
