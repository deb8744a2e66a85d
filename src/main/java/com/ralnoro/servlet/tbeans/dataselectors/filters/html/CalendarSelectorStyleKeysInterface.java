package com.ralnoro.servlet.tbeans.dataselectors.filters.html;

/**
 * The keys of the calendar selector's styles in its style map.
 */
public interface CalendarSelectorStyleKeysInterface {
	String CALENDARSELECTOR_LABEL_STYLE = "CALENDARSELECTOR_LABEL_STYLE";
}
