/*
 * Stand-in for the platform's foundation services: part of a small working in-memory replacement
 * (see README, "Stand-ins in stubs/").
 */
package com.ralnoro.services.connection;

/** An open connection to a server. */
public interface ConnectionInterface {

	/** The server's top-level object. */
	Object getObject();

	/** Releases the connection. */
	void close();
}
