package com.ralnoro.scheduler.model;

/** A scheduler request or a scheduler document that could not be carried out or read.
 */
public class SchedulerException extends Exception {

	private static final long serialVersionUID = 1L;

	public SchedulerException(String message) {
		super(message);
	}

	public SchedulerException(String message, Throwable cause) {
		super(message, cause);
	}
}
