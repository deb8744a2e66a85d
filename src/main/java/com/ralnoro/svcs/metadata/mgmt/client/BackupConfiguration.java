/*
 * A serializable bean for backup settings: the backup path, whether scheduling is on, the number
 * of days to retain and an array of BackupSchedule entries.
 */
package com.ralnoro.svcs.metadata.mgmt.client;

import java.io.Serializable;

/**
 * Where backups go, how long they are kept and when they are scheduled.
 */
public class BackupConfiguration implements Serializable {

	private static final long serialVersionUID = 1L;

	private String backupPath;
	private boolean scheduleEnabled;
	/**
	 * Zero until set, with no range check.
	 */
	private int daysToRetain;
	/**
	 * Stored and returned as the same array, with no copy, so edits through either reference
	 * change this configuration; null until set.
	 */
	private BackupSchedule[] scheduledBackups;

	public String getBackupPath() {
		return backupPath;
	}

	public void setBackupPath(String backupPath) {
		this.backupPath = backupPath;
	}

	public boolean isScheduleEnabled() {
		return scheduleEnabled;
	}

	public void setScheduleEnabled(boolean scheduleEnabled) {
		this.scheduleEnabled = scheduleEnabled;
	}

	public int getDaysToRetain() {
		return daysToRetain;
	}

	public void setDaysToRetain(int daysToRetain) {
		this.daysToRetain = daysToRetain;
	}

	public BackupSchedule[] getScheduledBackups() {
		return scheduledBackups;
	}

	public void setScheduledBackups(BackupSchedule[] scheduledBackups) {
		this.scheduledBackups = scheduledBackups;
	}
}
