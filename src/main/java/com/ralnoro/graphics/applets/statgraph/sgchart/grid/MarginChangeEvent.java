package com.ralnoro.graphics.applets.statgraph.sgchart.grid;

/**
 * 
 * @exclude
 */
public class MarginChangeEvent extends java.util.EventObject {
	private static final long serialVersionUID = 1L;
	/**
	 * Both flags start true, so an event built without calling the setters reports that both
	 * margins changed.
	 */
	private boolean _innerChanged = true;
	private boolean _outerChanged = true;

	public MarginChangeEvent(Object source) {
		super(source);
	}
	/**
	 * @return Returns the _innerChanged.
	 */
	public boolean getInnerChanged() {
		return _innerChanged;
	}
	/**
	 * @param aInnerChanged The _innerChanged to set.
	 */
	public void setInnerChanged(boolean aInnerChanged) {
		_innerChanged = aInnerChanged;
	}
	/**
	 * @return Returns the _outerChanged.
	 */
	public boolean getOuterChanged() {
		return _outerChanged;
	}
	/**
	 * @param aOuterChanged The _outerChanged to set.
	 */
	public void setOuterChanged(boolean aOuterChanged) {
		_outerChanged = aOuterChanged;
	}
}
