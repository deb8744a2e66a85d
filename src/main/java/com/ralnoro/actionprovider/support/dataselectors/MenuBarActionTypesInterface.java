package com.ralnoro.actionprovider.support.dataselectors;

/**
 * The types of the data selectors' actions.
 */
public interface MenuBarActionTypesInterface {
	String FILTER_AND_RANK_SELECTOR_ACTION = "FILTER_AND_RANK_SELECTOR_ACTION";
	String FORMAT_ACTION = "FORMAT_ACTION";
}
