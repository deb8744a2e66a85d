/*
 * A serializable bean of options for taking a backup: a comment, a date-time seed string, and
 * flags for reorganizing the repositories and for running asynchronously.
 */
package com.ralnoro.svcs.metadata.mgmt.client;

import java.io.Serializable;

/**
 * Options of a backup.
 */
public class BackupOptions implements Serializable {

	private static final long serialVersionUID = 1L;

	private String comment;
	/**
	 * Kept as a raw string, with no parsing or format check here.
	 */
	private String regressionTestingDateTimeSeed;
	/**
	 * Both flags default to false when not set.
	 */
	private boolean reorganizeRepositories;
	private boolean asynchronous;

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getRegressionTestingDateTimeSeed() {
		return regressionTestingDateTimeSeed;
	}

	public void setRegressionTestingDateTimeSeed(String regressionTestingDateTimeSeed) {
		this.regressionTestingDateTimeSeed = regressionTestingDateTimeSeed;
	}

	public boolean isReorganizeRepositories() {
		return reorganizeRepositories;
	}

	public void setReorganizeRepositories(boolean reorganizeRepositories) {
		this.reorganizeRepositories = reorganizeRepositories;
	}

	public boolean isAsynchronous() {
		return asynchronous;
	}

	public void setAsynchronous(boolean asynchronous) {
		this.asynchronous = asynchronous;
	}
}
