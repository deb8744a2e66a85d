package com.ralnoro.servlet.tbeans.dataselectors.filters.html;

/**
 * The keys of the calendar selector's components in its template.
 */
public interface CalendarSelectorKeysInterface {
	String START_DAY = "AFS_CALENDAR_START_DAY";
	String START_MONTH = "AFS_CALENDAR_START_MONTH";
	String START_YEAR = "AFS_CALENDAR_START_YEAR";
	String END_DAY = "AFS_CALENDAR_END_DAY";
	String END_MONTH = "AFS_CALENDAR_END_MONTH";
	String END_YEAR = "AFS_CALENDAR_END_YEAR";
}
