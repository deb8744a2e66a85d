/*
 * Stand-in for the platform's foundation services: part of a small working in-memory replacement
 * (see README, "Stand-ins in stubs/").
 */
package com.ralnoro.services.connection;

import java.io.Serializable;

/** A host and port of a server. */
public final class HostPortPair implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String host;
	private final int port;

	public HostPortPair(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof HostPortPair && ((HostPortPair) other).host.equals(host)
				&& ((HostPortPair) other).port == port;
	}

	@Override
	public int hashCode() {
		return host.hashCode() * 31 + port;
	}

	@Override
	public String toString() {
		return host + ":" + port;
	}
}
