package com.ralnoro.util.transforms;

/**
 * Turns a value into another form, such as the text a field shows.
 */
public interface TransformInterface {
	Object transform(Object value);
}
