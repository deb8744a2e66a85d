package com.ralnoro.graphics.applets.statgraph.sgchart.grid;

import java.awt.Insets;

/**
 * Companion of {@code MarginInterface} giving access to a second inner margin.
 * 
 * @see MarginInterface
 * 
 * @exclude
 */
public interface MarginInterface2 {
	/**
	 * Returns margin requested from an alternate component
	 * @return Preferred margin (AWT Insets)
	 */
	Insets getPreferredInnerMargin2();

	/**
	 * Sets the inner margin available for an alternate component.
	 * 
	 * @param margin Allowed inner margin
	 */
	void setInnerMargin2(Insets margin);
	
	/**
	 * Returns the inner margin agreed upon for the alternate component.
	 */
	Insets getInnerMargin2();
	
	void setInnerMargins(Insets inner, Insets outer);
}
