/*
 * Stand-in for the platform's foundation services: part of a small working in-memory replacement
 * (see README, "Stand-ins in stubs/").
 */
package com.ralnoro.services.connection;

/** How a connection factory reaches its server. */
public interface ConnectionFactoryConfiguration {

	BridgeServer getServer();
}
