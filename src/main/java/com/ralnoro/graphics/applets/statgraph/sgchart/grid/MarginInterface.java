package com.ralnoro.graphics.applets.statgraph.sgchart.grid;

import java.awt.Insets;

/**
 * 
 * @exclude
 */
public interface MarginInterface {
	/**
	 * Returns margin requested from a component
	 * @return Preferred margin (AWT Insets)
	 */
	Insets getPreferredInnerMargin();
	
	/**
	 * Returns margin needed around a component for some additional components
	 * (such as axes).
	 * @return Preferred margin (AWT Insets)
	 */
	Insets getPreferredOuterMargin();
	
	/**
	 * Sets the inner margin available for a component.
	 * @param margin Allowed inner margin
	 */
	void setInnerMargin(Insets margin);
	
	/**
	 * Sets the outer margin available for a component (the space left around
	 * it for other components such as axes).
	 * @param margin Allowed outer margin
	 */
	void setOuterMargin(Insets margin);
	
	/**
	 * Returns the inner margin agreed upon for the component.
	 */
	Insets getInnerMargin();
	
	/**
	 * Returns the outer margin agreed upon for the component.
	 */
	Insets getOuterMargin();
	
	/**
	 * Enables calculation of the preferred margin.
	 */
	void enableMarginPrefCalc();
	
	/**
	 * Disables calculation of the preferred margin.
	 */
	void disableMarginPrefCalc();
}
