/*
 * Serializable base record of a server operation: name, status, start and completion dates, user
 * and a warning flag. Recovery, RepositoryCreationResult and UpgradeResult extend it, so every
 * field here and in those subclasses has to stay serializable.
 */
package com.ralnoro.svcs.metadata.mgmt.client;

import java.io.Serializable;
import java.util.Date;

/**
 * An operation of the metadata server (a backup, a recovery, an analysis, an upgrade) and its status.
 */
public class Operation implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	/**
	 * A new operation starts as NOT_STARTED rather than null, so getStatus returns null only after
	 * an explicit setStatus(null).
	 */
	private Status status = Status.NOT_STARTED;
	private Date startedDate;
	private Date completedDate;
	private String user;
	private boolean warningDetected;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public Date getStartedDate() {
		return startedDate;
	}

	public void setStartedDate(Date startedDate) {
		this.startedDate = startedDate;
	}

	public Date getCompletedDate() {
		return completedDate;
	}

	public void setCompletedDate(Date completedDate) {
		this.completedDate = completedDate;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public boolean isWarningDetected() {
		return warningDetected;
	}

	public void setWarningDetected(boolean warningDetected) {
		this.warningDetected = warningDetected;
	}

	/** The state of an operation. */
	public enum Status {
		/**
		 * Enum constants serialize by name, so renaming one breaks reading objects serialized with
		 * the old name.
		 */
		NOT_STARTED, ACTIVE, SUCCESS, ERROR, FATAL, CANCELLED, UNKNOWN
	}
}
