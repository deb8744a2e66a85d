/*
 * Checks that LogCapture collects the lines logged on the thread that created it. Each line is the
 * level padded to five characters, then the message and the platform line separator. Capturing
 * stops at endLogging. Lines from other threads, and lines logged after the end, are left out. A
 * second test overlaps two captures on one logger from two threads and expects each capture to
 * hold only its own thread's line.
 */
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
        // Joining before endLogging makes sure this line was logged while the capture was active,
        // so leaving it out is down to the thread filter.
        Thread other = new Thread(() -> logger.error("from another thread"));
        other.start();
        other.join();
        String captured = capture.endLogging();
        logger.error("after the end");

        assertTrue(captured.contains("INFO  Backup started"), captured);
        assertTrue(captured.contains("ERROR Backup failed"), captured);
        assertFalse(captured.contains("another thread"), captured);
        // Ending again returns text that starts with the first result, and the line logged after
        // the first end is not added.
        assertEquals(captured, capture.endLogging().substring(0, captured.length()));
        assertFalse(capture.endLogging().contains("after the end"));
    }

    /** Two threads capturing the same logger at once each keep their own lines. */
    @Test
    void overlappingCapturesInTwoThreadsEachGetTheirLines() throws Exception {
        Logger logger = LogManager.getLogger("com.ralnoro.test.LogCaptureTest.shared");
        // The first barrier makes both captures exist before either thread logs; the second makes
        // both log before either ends, so the captures overlap.
        java.util.concurrent.CyclicBarrier started = new java.util.concurrent.CyclicBarrier(2);
        java.util.concurrent.CyclicBarrier logged = new java.util.concurrent.CyclicBarrier(2);
        String[] captured = new String[2];
        Thread[] threads = new Thread[2];
        for (int i = 0; i < 2; i++) {
            int n = i;
            threads[i] = new Thread(() -> {
                try {
                    LogCapture capture = new LogCapture(logger);
                    started.await();
                    logger.info("line of thread " + n);
                    logged.await();
                    captured[n] = capture.endLogging();
                } catch (Exception e) {
                    // Storing the exception text makes a failing thread show up in the assertion
                    // message instead of as a null.
                    captured[n] = e.toString();
                }
            });
            threads[i].start();
        }
        for (Thread thread : threads) {
            thread.join();
        }
        // Each capture holds exactly its own thread's single line, for example "INFO  line of
        // thread 0" plus the line separator.
        assertEquals("INFO  line of thread 0" + System.lineSeparator(), captured[0]);
        assertEquals("INFO  line of thread 1" + System.lineSeparator(), captured[1]);
    }
}
