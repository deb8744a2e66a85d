package com.ralnoro.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A span of days from a first to a last date, such as a week, a month or a quarter.
 */
public class DatePeriod {
	private final Date start;
	private final Date end;

	public DatePeriod(Date start, Date end) {
		this.start = start;
		this.end = end;
	}

	public Date getStart() {
		return start;
	}

	public Date getEnd() {
		return end;
	}

	/**
	 * @param pattern a SimpleDateFormat pattern of the two dates, or null for the locale's medium
	 *                date format
	 * @return the first and the last date joined by " - "
	 */
	public String toDisplayString(String pattern, Locale locale) {
		Locale l = locale == null ? Locale.getDefault() : locale;
		DateFormat format = pattern == null ? DateFormat.getDateInstance(DateFormat.MEDIUM, l) : new SimpleDateFormat(pattern, l);
		return format.format(start) + " - " + format.format(end);
	}
}
