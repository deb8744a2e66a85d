package com.ralnoro.graphics.silk.event;

/**
 * A change of a data filter. Types: 1 source changed, 2 selection, 3 data or subset, 4 variable
 * defined, 5 variable removed, 6 format, 8 graphed, 9 colour. The index fields give the range of
 * variables and observations that changed, -1 when they do not apply.
 */
public class DvrDataFilterEvent {
	public Object source;
	public int type;
	public int varStartIndex = -1;
	public int varEndIndex = -1;
	public int obsStartIndex = -1;
	public int obsEndIndex = -1;
	/** For a selection event the int[] list of observations when the filter gives one. */
	public Object oldValue;
	/** For a selection event the number of observations in oldValue. */
	public Object newValue;
	/** True while more events of the same change follow. */
	public boolean isAdjusting;
	public int info;

	public DvrDataFilterEvent() {
	}

	public DvrDataFilterEvent(DvrDataFilterEvent e) {
		source = e.source;
		type = e.type;
		varStartIndex = e.varStartIndex;
		varEndIndex = e.varEndIndex;
		obsStartIndex = e.obsStartIndex;
		obsEndIndex = e.obsEndIndex;
		oldValue = e.oldValue;
		newValue = e.newValue;
		isAdjusting = e.isAdjusting;
		info = e.info;
	}
}
