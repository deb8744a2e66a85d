package com.ralnoro.graphics.data;

/**
 * A data filter that keeps shared custom models on its data model.
 */
public interface CustomModelManagerInterface {

	/** Unregisters and disposes of the custom models this filter shares through its data model. */
	public void detachCustomModels();
}
