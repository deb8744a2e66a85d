/*
 * Grid axis that can also be flagged as mirrored.
 */
package com.ralnoro.graphics.applets.statgraph.sgchart.grid;

/**
 * 
 * @exclude
 */
public interface GridAxisInterface2 extends GridAxisInterface {
	void setMirror(boolean bool);
	boolean isMirror();
}
