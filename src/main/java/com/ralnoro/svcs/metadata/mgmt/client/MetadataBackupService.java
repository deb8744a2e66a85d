/*
 * Contract for the backup side of the metadata server: start a backup, or a recovery from a given
 * backup with options, and read or set the backup configuration. Backups, recoveries and their
 * details can be looked up by name or directory, and the operation history can be read and added
 * to. refreshBackup and refreshRecovery take an object of their type and return one of the same
 * type. Separate checks cover backup GUIDs, cluster GUIDs, whether a recovery is the most recent,
 * and a backup as a whole.
 */
package com.ralnoro.svcs.metadata.mgmt.client;

import java.util.List;

/**
 * Backups and recoveries of the metadata server: take and restore them, their history, details
 * and configuration.
 */
public interface MetadataBackupService {

	Backup backup(BackupOptions backupOptions);

	Recovery recover(Backup backup, RecoveryOptions recoveryOptions);

	BackupConfiguration getBackupConfiguration();

	BackupConfiguration setBackupConfiguration(BackupConfiguration backupConfiguration);

	List<Backup> getAvailableBackups();

	Backup getMostRecentBackup();

	Backup getBackupByName(String name);

	Backup getBackupByDirectory(String directory);

	BackupDetails getBackupDetailsByName(String name);

	BackupDetails getBackupDetailsByDirectory(String directory);

	Backup refreshBackup(Backup backup);

	Recovery getMostRecentRecovery();

	RecoveryDetails getRecoveryDetailsByName(String name);

	RecoveryDetails getRecoveryDetailsByDirectory(String directory);

	Recovery getRecoveryByName(String name);

	Recovery refreshRecovery(Recovery recovery);

	List<Operation> getHistory();

	void addToHistory(Backup backup);

	void cancelBackup();

	void cancelRecovery();

	boolean isBackupGuidValid(String backupGUID);

	boolean isBackupClusterGuidValid(String backupClusterGUID);

	boolean isMostRecentRecovery(Recovery recovery);

	void validateBackup(Backup backup);

	String getAbsoluteBackupDirectory(Backup backup);
}
