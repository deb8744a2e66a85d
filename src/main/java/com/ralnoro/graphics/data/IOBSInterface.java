package com.ralnoro.graphics.data;

/**
 * Maps the items of an observation list to observation indices.
 */
public interface IOBSInterface {

	/** @return the observation index that <code>item</code> stands for */
	public long getObservationIndex(Object item);
}
