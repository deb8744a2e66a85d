/*
 * Checks the per-session action log. An ActionLogger attaches a file under the app data path's
 * Logs folder to the loggers it is given when it opens, and detaches it when it closes. Each test
 * points the app data property at a fresh JUnit temporary directory and clears it afterwards, so
 * the file location is known. The tests read the files back to check level filtering, the layout
 * with and without timestamps, and that the loggers' appenders and the root level are left as they
 * were.
 */
package com.ralnoro.workspace.mgmt.visuals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ActionLoggerTest {

	@TempDir
	Path appData;

	/**
	 * Messages to this logger reach a session file only while an ActionLogger is open on it.
	 */
	Logger actions = LogManager.getLogger("com.ralnoro.workspace.mgmt.actions");

	@BeforeEach
	void logUnderTheTemporaryAppData() {
		// Set before each test opens a logger, since the log file is placed under this directory.
		System.setProperty("sas.appdatapath", appData.toString());
	}

	@AfterEach
	void clearTheAppData() {
		System.clearProperty("sas.appdatapath");
	}

	@Test
	void aSessionLogReceivesTheActionsUntilItIsClosed() throws Exception {
		ActionLogger actionLogger = new ActionLogger("act", List.of(actions));
		actionLogger.setTimestampsEnabled(true);
		actionLogger.open();
		String name = actionLogger.getLogFileName();
		assertEquals(appData.resolve("SAS").resolve("Logs").toString(), new File(name).getParent());
		// The file name is the prefix, an underscore, twelve digits and .log.
		assertTrue(new File(name).getName().matches("act_\\d{12}\\.log"));

		actions.info("Created the workspace");
		// Dropped, because the default level admits INFO but not DEBUG.
		actions.debug("below the level");
		actionLogger.close();
		// Logged after close, so it must not appear in the file.
		actions.info("after the close");

		List<String> lines = Files.readAllLines(Path.of(name), StandardCharsets.UTF_8);
		assertEquals(1, lines.size());
		// With timestamps enabled, each line starts with the date and time, then the level padded
		// to five characters.
		assertTrue(lines.get(0).matches("\\d{4}-\\d\\d-\\d\\d [\\d:,]+ INFO  Created the workspace"), lines.get(0));
		assertTrue(actionLogger.deleteLogFile());
		assertFalse(new File(name).exists());
	}

	@Test
	void aSessionLeavesTheApplicationsLoggingAsItWas() throws Exception {
		Logger session = LogManager.getLogger("com.ralnoro.workspace.mgmt.session");
		ActionLogger actionLogger = new ActionLogger("act", List.of(session));
		// DEBUG applies to the session file only; the root logger stays above DEBUG.
		actionLogger.setLogLevel(Level.DEBUG);
		actionLogger.open();
		assertFalse(LogManager.getRootLogger().isDebugEnabled());
		actionLogger.close();
		// After close, the session logger's appenders equal the root's, as they were before open.
		assertEquals(((org.apache.logging.log4j.core.Logger) LogManager.getRootLogger()).getAppenders(),
				((org.apache.logging.log4j.core.Logger) session).getAppenders());
		assertTrue(actionLogger.deleteLogFile());
	}

	@Test
	void aSecondSessionWritesItsOwnFileInItsOwnLayout() throws Exception {
		ActionLogger first = new ActionLogger("first", List.of(actions));
		first.setTimestampsEnabled(true);
		first.open();
		actions.info("in the first session");
		first.close();
		ActionLogger second = new ActionLogger("second", List.of(actions));
		second.setLogLevel(Level.DEBUG);
		second.open();
		actions.debug("in the second session");
		second.close();

		// The first file holds only its own line; the second session's message is not appended to
		// it.
		assertEquals(1, Files.readAllLines(Path.of(first.getLogFileName())).size());
		// Without timestamps, the layout is the level, the thread name in brackets, the last part
		// of the logger name, and the message.
		assertEquals(List.of("DEBUG [" + Thread.currentThread().getName() + "] actions - in the second session"),
				Files.readAllLines(Path.of(second.getLogFileName())));
	}
}
