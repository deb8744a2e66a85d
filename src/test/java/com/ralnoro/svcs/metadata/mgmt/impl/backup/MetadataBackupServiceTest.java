/*
 * Exercises the backup service end to end against the in-process metadata server started by one
 * shared application context, opened once before all tests and closed after them. Tests take
 * backups through the backup helper and read them back by name, by directory and through the
 * history. They also restore them, cancel an asynchronous one, register a forgotten one again and
 * round-trip the backup configuration. The server and service are shared, so each test that
 * changes server state puts it back itself: it resumes after a restore, shortens the operation
 * delay, clears the cluster or resets the configuration.
 */
package com.ralnoro.svcs.metadata.mgmt.impl.backup;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.meta.server.MetadataServer;
import com.ralnoro.svcs.metadata.mgmt.client.Backup;
import com.ralnoro.svcs.metadata.mgmt.client.BackupConfiguration;
import com.ralnoro.svcs.metadata.mgmt.client.BackupDetails;
import com.ralnoro.svcs.metadata.mgmt.client.BackupOptions;
import com.ralnoro.svcs.metadata.mgmt.client.BackupSchedule;
import com.ralnoro.svcs.metadata.mgmt.client.MetadataBackupService;
import com.ralnoro.svcs.metadata.mgmt.client.Operation;
import com.ralnoro.svcs.metadata.mgmt.client.Recovery;
import com.ralnoro.svcs.metadata.mgmt.client.RecoveryDetails;
import com.ralnoro.svcs.metadata.mgmt.client.RecoveryOptions;
import com.ralnoro.svcs.metadata.mgmt.impl.MetadataContext;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.FileSystemXmlApplicationContext;

class MetadataBackupServiceTest {

	private static FileSystemXmlApplicationContext context;
	private static MetadataBackupService service;
	private static MetadataServer server;

	@BeforeAll
	static void start() {
		context = MetadataContext.start();
		// The service is looked up by bean name and cast, while the server is looked up by type,
		// so a second MetadataServer bean in the context would make the next line throw.
		service = (MetadataBackupService) context.getBean("MetadataBackupService");
		server = context.getBean(MetadataServer.class);
	}

	@AfterAll
	static void stop() {
		context.close();
	}

	/**
	 * With asynchronous false the returned Backup is expected to be finished already. With true it
	 * may still be ACTIVE, which takesAnAsynchronousBackupAndCancelsOne relies on.
	 */
	private static Backup backup(String comment, boolean asynchronous) {
		BackupOptions options = new BackupOptions();
		options.setComment(comment);
		options.setAsynchronous(asynchronous);
		return service.backup(options);
	}

	@Test
	void backsUpAndRestores() throws Exception {
		Backup backup = backup("before the change", false);
		assertEquals(Operation.Status.SUCCESS, backup.getStatus());
		// Both getMostRecentBackup and the last history entry (index size - 1) must name this
		// backup, so no other operation may be recorded between the backup and these reads.
		assertEquals(backup.getName(), service.getMostRecentBackup().getName());
		assertEquals("before the change", service.getBackupByName(backup.getName()).getComment());
		List<Operation> history = service.getHistory();
		assertEquals(backup.getName(), history.get(history.size() - 1).getName());
		assertTrue(service.getAvailableBackups().stream().anyMatch(b -> b.getName().equals(backup.getName())));

		BackupDetails details = service.getBackupDetailsByName(backup.getName());
		assertEquals(backup.getDirectory(), service.getBackupDetailsByDirectory(backup.getDirectory()).getDirectory());
		// The guids read from the backup's own details must validate, and arbitrary strings must
		// not.
		assertTrue(service.isBackupGuidValid(details.getGuid()));
		assertFalse(service.isBackupGuidValid("another server"));
		assertTrue(service.isBackupClusterGuidValid(details.getClusterGuid()));
		assertFalse(service.isBackupClusterGuidValid("another cluster"));
		// Index 1 is expected to hold the foundation repository, so this line depends on the order
		// in which the details list repositories.
		assertEquals("Foundation", details.getRepositories().get(1).getName());

		RecoveryOptions options = new RecoveryOptions();
		options.setComment("back to before");
		options.setPauseComment("check the restore");
		// A successful restore is expected to use the backup's own directory and to carry the
		// pause comment from the options, and the server is then found in ADMIN state.
		Recovery recovery = service.recover(backup, options);
		assertEquals(Operation.Status.SUCCESS, recovery.getStatus());
		assertEquals(backup.getDirectory(), recovery.getDirectory());
		assertEquals("check the restore", recovery.getPauseComment());
		assertTrue(service.isMostRecentRecovery(service.getRecoveryByName(recovery.getName())));
		RecoveryDetails recoveryDetails = service.getRecoveryDetailsByName(recovery.getName());
		assertEquals(2, recoveryDetails.getRepositories().size());
		assertEquals("ADMIN", server.getState());
		// Resuming here matters because the restore leaves the shared server in ADMIN, and later
		// tests would otherwise run against a paused server.
		server.Resume("");
	}

	@Test
	void restoresABackupGivenByItsNameAlone() throws Exception {
		Backup backup = backup("to restore by name", false);
		// This Backup carries only a name, so recover must find the rest by itself; the test
		// checks that it arrives at the original backup's directory.
		Backup named = new Backup();
		named.setName(backup.getName());
		Recovery recovery = service.recover(named, new RecoveryOptions());
		assertEquals(Operation.Status.SUCCESS, recovery.getStatus());
		assertEquals(backup.getDirectory(), recovery.getDirectory());
		server.Resume("");
	}

	@Test
	void takesAnAsynchronousBackupAndCancelsOne() throws Exception {
		// The long delay keeps the asynchronous backup ACTIVE long enough to be checked and
		// cancelled. The delay is shortened again right after the backup starts, so later
		// operations do not wait on it.
		server.setOperationMillis(5000);
		Backup running = backup("async", true);
		server.setOperationMillis(300);
		assertEquals(Operation.Status.ACTIVE, running.getStatus());
		service.cancelBackup();
		// The object returned by refreshBackup carries the cancelled state checked next; the
		// assertions do not read it from running.
		Backup cancelled = service.refreshBackup(running);
		assertEquals(Operation.Status.CANCELLED, cancelled.getStatus());
		assertFalse(cancelled.isAvailable());
	}

	@Test
	void validatesAndRegistersABackup() {
		Backup backup = backup("to register", false);
		// After forget, the backup can no longer be found by name. Adding a Backup that carries
		// only its directory to the history is expected to mark it available and make it findable
		// by its old name again.
		server.forget(backup.getDirectory());
		assertNull(service.getBackupByName(backup.getName()));

		Backup found = new Backup();
		found.setDirectory(backup.getDirectory());
		service.addToHistory(found);
		assertTrue(found.isAvailable());
		Backup listed = service.getBackupByName(backup.getName());
		service.validateBackup(listed);
		assertTrue(listed.isVerified());
		assertTrue(listed.isAvailable());
		// The absolute directory is expected to be the server configuration directory, a slash,
		// and then the relative directory stored in the backup.
		assertEquals("/opt/ralnoro/config/Lev1/MetadataServer/" + backup.getDirectory(),
				service.getAbsoluteBackupDirectory(listed));
	}

	@Test
	void setsTheConfigurationAndSchedule() {
		BackupConfiguration configuration = new BackupConfiguration();
		configuration.setBackupPath("Nightly");
		configuration.setDaysToRetain(14);
		configuration.setScheduleEnabled(true);
		BackupSchedule monday = new BackupSchedule();
		monday.setDayOfWeek(BackupSchedule.DayOfWeek.MONDAY);
		monday.setHour(2);
		monday.setMinute(30);
		monday.setReorganizeRepositories(true);
		BackupSchedule friday = new BackupSchedule();
		friday.setDayOfWeek(BackupSchedule.DayOfWeek.FRIDAY);
		friday.setHour(23);
		friday.setMinute(5);
		// The schedules are given Friday first, while the read-back below expects Monday first, so
		// the stored schedule comes back in weekday order rather than in insertion order.
		configuration.setScheduledBackups(new BackupSchedule[] { friday, monday });

		BackupConfiguration read = service.setBackupConfiguration(configuration);
		assertEquals("Nightly", read.getBackupPath());
		assertEquals(14, read.getDaysToRetain());
		assertTrue(read.isScheduleEnabled());
		BackupSchedule[] schedule = read.getScheduledBackups();
		assertArrayEquals(new Object[] { BackupSchedule.DayOfWeek.MONDAY, BackupSchedule.DayOfWeek.FRIDAY },
				new Object[] { schedule[0].getDayOfWeek(), schedule[1].getDayOfWeek() });
		assertEquals(2, schedule[0].getHour());
		assertEquals(30, schedule[0].getMinute());
		assertTrue(schedule[0].isReorganizeRepositories());
		assertEquals(5, schedule[1].getMinute());
		// A separate getBackupConfiguration call must also see the new path, so the setting
		// outlives the copy that was returned.
		assertEquals("Nightly", service.getBackupConfiguration().getBackupPath());
		// The path is set back to Backups and no schedule is passed, so the other tests in this
		// shared context do not see the nightly settings; retention and the enabled flag stay as
		// they were set above.
		configuration.setBackupPath("Backups");
		configuration.setScheduledBackups(null);
		service.setBackupConfiguration(configuration);
	}

	@Test
	void refusesARestoreWithConfigurationOnACluster() {
		Backup backup = backup("cluster", false);
		// While any cluster is configured, a restore that includes configuration must be rejected
		// with IllegalArgumentException.
		server.setCluster("C1", Arrays.asList("n1,hosta,8561,Y,Y"));
		try {
			RecoveryOptions options = new RecoveryOptions();
			options.setIncludeConfig(true);
			assertThrows(IllegalArgumentException.class, () -> service.recover(backup, options));
		} finally {
			// Clearing the cluster in finally runs even if the assertion fails, which matters
			// because the server is shared.
			server.setCluster("", Arrays.<String>asList());
		}
	}
}
