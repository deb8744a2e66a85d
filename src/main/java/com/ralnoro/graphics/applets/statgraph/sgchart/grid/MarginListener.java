package com.ralnoro.graphics.applets.statgraph.sgchart.grid;

/**
 * 
 * @exclude
 */
public interface MarginListener {
	/**
	 * Called with the event that reports which margins changed.
	 */
	public void marginChanged(MarginChangeEvent ce);
}
