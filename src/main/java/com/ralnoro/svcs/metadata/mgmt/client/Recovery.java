/*
 * Bean for one recovery, extending Operation with the options it ran with and its progress and
 * output. The options are a comment, includeConfig, a pause comment, reorganizeRepositories and a
 * roll-forward date; the progress and output are the directory, percent complete, size and
 * time-zone offset. The option fields share names with those of RecoveryOptions, but nothing here
 * copies values between the two.
 */
package com.ralnoro.svcs.metadata.mgmt.client;

import java.util.Date;

/**
 * A recovery (restore) of the metadata server from a backup, as listed in its backup history.
 */
public class Recovery extends Operation {

	private static final long serialVersionUID = 1L;

	private String comment;
	private String directory;
	private boolean includeConfig;
	private String pauseComment;
	/**
	 * Stored as given: the setter does not check range, so negative values or values above 100 are
	 * kept unchanged.
	 */
	private float percentComplete;
	private boolean reorganizeRepositories;
	/**
	 * Null until set.
	 */
	private Date rollForward;
	/**
	 * Zero until set; no unit is fixed by this class.
	 */
	private long size;
	/**
	 * A double, so a fractional offset such as 5.5 is kept exactly; zero until set.
	 */
	private double timeZoneOffset;

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getDirectory() {
		return directory;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}

	public boolean isIncludeConfig() {
		return includeConfig;
	}

	public void setIncludeConfig(boolean includeConfig) {
		this.includeConfig = includeConfig;
	}

	public String getPauseComment() {
		return pauseComment;
	}

	public void setPauseComment(String pauseComment) {
		this.pauseComment = pauseComment;
	}

	public float getPercentComplete() {
		return percentComplete;
	}

	public void setPercentComplete(float percentComplete) {
		this.percentComplete = percentComplete;
	}

	public boolean isReorganizeRepositories() {
		return reorganizeRepositories;
	}

	public void setReorganizeRepositories(boolean reorganizeRepositories) {
		this.reorganizeRepositories = reorganizeRepositories;
	}

	public Date getRollForward() {
		return rollForward;
	}

	public void setRollForward(Date rollForward) {
		this.rollForward = rollForward;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public double getTimeZoneOffset() {
		return timeZoneOffset;
	}

	public void setTimeZoneOffset(double timeZoneOffset) {
		this.timeZoneOffset = timeZoneOffset;
	}
}
