package com.ralnoro.servlet.tbeans.dataselectors;

/**
 * The keys of the parts of a data selector container, as their templates name them.
 */
public interface SelectorContainerKeysInterface {
	String CONTAINER_ID = "CONTAINER_ID";
}
