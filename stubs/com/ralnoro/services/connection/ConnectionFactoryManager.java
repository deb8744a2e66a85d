/*
 * Stand-in for the platform's foundation services: part of a small working in-memory replacement
 * (see README, "Stand-ins in stubs/").
 */
package com.ralnoro.services.connection;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Connection factories for the servers that run in this process, found by host and port (a server
 * registers itself; see register).
 */
public class ConnectionFactoryManager {

	private static final Map<String, Object> SERVERS = new ConcurrentHashMap<String, Object>();

	/** Makes the server's top-level object reachable at the host and port. */
	public static void register(String host, int port, Object server) {
		SERVERS.put(host + ":" + port, server);
	}

	public Object getFactory(ConnectionFactoryConfiguration configuration) throws ConnectionFactoryException {
		final BridgeServer server = configuration.getServer();
		final Object object = SERVERS.get(server.getHost() + ":" + server.getPort());
		if (object == null) {
			throw new ConnectionFactoryException("No server at " + server.getHost() + ":" + server.getPort());
		}
		return new ConnectionFactoryInterface() {
			public ConnectionInterface getConnection(String user, String password) {
				return new ConnectionInterface() {
					public Object getObject() {
						return object;
					}

					public void close() {
						// a server in this process holds nothing for a connection
					}
				};
			}
		};
	}
}
