/*
 * Serializable options that a caller passes to MetadataBackupService.recover. They hold a comment,
 * a pause comment, a roll-forward date, and flags for including configuration, reorganizing
 * repositories, verifying and running asynchronously.
 */
package com.ralnoro.svcs.metadata.mgmt.client;

import java.io.Serializable;
import java.util.Date;

/**
 * Options of a recovery.
 */
public class RecoveryOptions implements Serializable {

	private static final long serialVersionUID = 1L;

	private String comment;
	private boolean includeConfig;
	private String pauseComment;
	private boolean reorganizeRepositories;
	private Date rollForward;
	/**
	 * verify is the only flag that defaults to true; includeConfig, reorganizeRepositories and
	 * asynchronous all start false.
	 */
	private boolean verify = true;
	/**
	 * False until setAsynchronous(true) is called.
	 */
	private boolean asynchronous;

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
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

	public boolean isVerify() {
		return verify;
	}

	public void setVerify(boolean verify) {
		this.verify = verify;
	}

	public boolean isAsynchronous() {
		return asynchronous;
	}

	public void setAsynchronous(boolean asynchronous) {
		this.asynchronous = asynchronous;
	}
}
