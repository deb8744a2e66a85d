/*
 * Stand-in for the platform's foundation services: part of a small working in-memory replacement
 * (see README, "Stand-ins in stubs/").
 */
package com.ralnoro.services.connection;

/** Makes connections to one server. */
public interface ConnectionFactoryInterface {

	ConnectionInterface getConnection(String user, String password) throws ConnectionFactoryException;
}
