/*
 * Stand-in for the platform's foundation services: part of a small working in-memory replacement
 * (see README, "Stand-ins in stubs/").
 */
package com.ralnoro.services.connection;

/** A server reached through the bridge protocol: its class id, host and port. */
public class BridgeServer {

	private final String host;
	private final int port;

	public BridgeServer(String classIdentifier, String host, int port) {
		this.host = host;
		this.port = port;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}
}
