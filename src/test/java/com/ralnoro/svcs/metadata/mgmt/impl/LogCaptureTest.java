package com.ralnoro.svcs.metadata.mgmt.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.junit.jupiter.api.Test;

class LogCaptureTest {

    @Test
    void copiesThisThreadsLinesUntilEnded() throws Exception {
        Logger logger = LogManager.getLogger("com.ralnoro.test.LogCaptureTest");
        LogCapture capture = new LogCapture(logger);
        logger.info("Backup started");
        logger.error("Backup failed");
        Thread other = new Thread(() -> logger.error("from another thread"));
        other.start();
        other.join();
        String captured = capture.endLogging();
        logger.error("after the end");

        assertTrue(captured.contains("INFO  Backup started"), captured);
        assertTrue(captured.contains("ERROR Backup failed"), captured);
        assertFalse(captured.contains("another thread"), captured);
        assertEquals(captured, capture.endLogging().substring(0, captured.length()));
        assertFalse(capture.endLogging().contains("after the end"));
    }
}
