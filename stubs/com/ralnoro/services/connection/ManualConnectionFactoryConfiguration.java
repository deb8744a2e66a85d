/*
 * Stand-in for the platform's foundation services: part of a small working in-memory replacement
 * (see README, "Stand-ins in stubs/").
 */
package com.ralnoro.services.connection;

/** A configuration given by hand: one server. */
public class ManualConnectionFactoryConfiguration implements ConnectionFactoryConfiguration {

	private final BridgeServer server;

	public ManualConnectionFactoryConfiguration(BridgeServer server, boolean useDefaults) {
		this.server = server;
	}

	@Override
	public BridgeServer getServer() {
		return server;
	}
}
