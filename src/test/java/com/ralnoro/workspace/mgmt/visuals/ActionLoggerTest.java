package com.ralnoro.workspace.mgmt.visuals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ActionLoggerTest {

    @Test
    void opensASessionLogWritesActionsAndClosesIt(@TempDir Path appData) throws Exception {
        System.setProperty("sas.appdatapath", appData.toString());
        try {
            Logger logger = LogManager.getLogger("com.ralnoro.workspace.actions");
            ActionLogger actionLogger = new ActionLogger("act", List.of(logger));
            actionLogger.setLogLevel(Level.DEBUG);
            actionLogger.open();
            String name = actionLogger.getLogFileName();
            assertTrue(new File(name).getName().matches("act_\\d{12}\\.log"), name);
            assertEquals(appData.resolve("SAS").resolve("Logs").toString(), new File(name).getParent());
            logger.debug("server stopped");
            actionLogger.close();
            logger.info("after close");
            String text = Files.readString(Path.of(name));
            assertTrue(text.contains("DEBUG [") && text.contains("com.ralnoro.workspace.actions - server stopped"), text);
            assertTrue(!text.contains("after close"), text);
            assertTrue(actionLogger.deleteLogFile());
        } finally {
            System.clearProperty("sas.appdatapath");
        }
    }
}
