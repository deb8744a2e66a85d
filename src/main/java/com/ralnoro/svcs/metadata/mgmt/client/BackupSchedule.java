package com.ralnoro.svcs.metadata.mgmt.client;

import java.io.Serializable;

/**
 * One scheduled backup: the day of the week, the time of day and whether it reorganizes the repositories.
 */
public class BackupSchedule implements Serializable {

	private static final long serialVersionUID = 1L;

	private DayOfWeek dayOfWeek;
	private int hour;
	private int minute;
	private boolean reorganizeRepositories;

	public DayOfWeek getDayOfWeek() {
		return dayOfWeek;
	}

	public void setDayOfWeek(DayOfWeek dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public boolean isReorganizeRepositories() {
		return reorganizeRepositories;
	}

	public void setReorganizeRepositories(boolean reorganizeRepositories) {
		this.reorganizeRepositories = reorganizeRepositories;
	}

	/** The days of the week in the server's order, Weekday1 to Weekday7. */
	public enum DayOfWeek {
		SUNDAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY
	}
}
