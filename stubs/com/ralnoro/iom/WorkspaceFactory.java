package com.ralnoro.iom;

import java.io.PrintWriter;
import java.util.Properties;

/**
 * STAND-IN for the workspace server's client factory (the server that runs programs is not
 * available here). It keeps the connection properties (host and port) and hands out connectors to
 * an in-process workspace; no network connection is made.
 */
public class WorkspaceFactory {

    private final Properties[] serverProperties;

    public WorkspaceFactory(Properties[] serverProperties, Properties loginProperties, PrintWriter logWriter) {
        this.serverProperties = serverProperties;
    }

    /**
     * Returns a connector to the first server whose properties name a host and a numeric port.
     * @param timeoutMillis how long a real client would wait; not used
     */
    public WorkspaceConnector getWorkspaceConnector(long timeoutMillis) throws Exception {
        if (serverProperties != null)
            for (int i = 0; i < serverProperties.length; i++) {
                Properties p = serverProperties[i];
                if (p != null && p.getProperty("host") != null && p.getProperty("port") != null) {
                    int port = Integer.parseInt(p.getProperty("port").trim());
                    return new WorkspaceConnector(p.getProperty("host"), port);
                }
            }
        throw new Exception("No workspace server: the properties name no host and port");
    }
}
