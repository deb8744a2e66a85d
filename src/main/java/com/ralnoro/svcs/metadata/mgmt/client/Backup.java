/*
 * Describes one entry in the metadata server's backup history, adding to Operation the comment,
 * directory, expiry and verification dates, state flags, progress, size and a time zone offset.
 * All fields are plain properties with no checks. The getters return the stored Date objects
 * themselves, so a caller who changes one changes this backup.
 */
package com.ralnoro.svcs.metadata.mgmt.client;

import java.util.Date;

/**
 * A backup of the metadata server, as listed in its backup history.
 */
public class Backup extends Operation {

	private static final long serialVersionUID = 1L;

	private String comment;
	private String directory;
	/**
	 * Both dates have no default and stay null until set.
	 */
	private Date expiredDate;
	private Date verifiedDate;
	/**
	 * The four boolean flags default to false until their setters are called.
	 */
	private boolean available;
	private boolean offline;
	private boolean verified;
	/**
	 * A float with no range check, so any value set is kept as given.
	 */
	private float percentComplete;
	private boolean reorganizeRepositories;
	/**
	 * A long, so values beyond Integer.MAX_VALUE fit.
	 */
	private long size;
	/**
	 * A double, so fractional offsets can be stored; it is zero until set.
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

	public Date getExpiredDate() {
		return expiredDate;
	}

	public void setExpiredDate(Date expiredDate) {
		this.expiredDate = expiredDate;
	}

	public Date getVerifiedDate() {
		return verifiedDate;
	}

	public void setVerifiedDate(Date verifiedDate) {
		this.verifiedDate = verifiedDate;
	}

	public boolean isAvailable() {
		return available;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}

	public boolean isOffline() {
		return offline;
	}

	public void setOffline(boolean offline) {
		this.offline = offline;
	}

	public boolean isVerified() {
		return verified;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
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
