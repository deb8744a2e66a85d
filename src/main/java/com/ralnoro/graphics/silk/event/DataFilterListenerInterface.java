package com.ralnoro.graphics.silk.event;

import java.util.EventListener;

/**
 * Listener of the changes of a data filter.
 */
public interface DataFilterListenerInterface extends EventListener {

	/**
	 * Called when the data filter has changed.
	 * @param evt the change; a filter may reuse the event object for its next change
	 */
	public void dataFilterChanged(DvrDataFilterEvent evt);
}
