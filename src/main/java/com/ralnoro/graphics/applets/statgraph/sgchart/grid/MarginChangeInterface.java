/*
 * Lets margin listeners register with, and unregister from, a component.
 */
package com.ralnoro.graphics.applets.statgraph.sgchart.grid;

/**
 * 
 * @exclude
 */
public interface MarginChangeInterface {
	void addMarginListener(MarginListener l);
	void removeMarginListener(MarginListener l);
}
