package com.ralnoro.servlet.tbeans.dataselectors.html;

/**
 * The keys of the style map entries of a data selector container.
 */
public interface SelectorContainerStyleKeysInterface {
	String SELECTOR_CONTAINER_STYLE = "SELECTOR_CONTAINER_STYLE";
}
