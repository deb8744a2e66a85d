package com.ralnoro.util;

/**
 * The kinds of date prompts: a date, an interval of days (weekday, week, month, quarter, year),
 * a time of day or a timestamp.
 */
public class DateTypes {
	public static final int DATE = 0;
	public static final int WEEKDAY = 1;
	public static final int WEEK = 2;
	public static final int MONTH = 3;
	public static final int QUARTER = 4;
	public static final int YEAR = 5;
	public static final int TIME = 6;
	public static final int TIMESTAMP = 7;

	private DateTypes() {
	}
}
