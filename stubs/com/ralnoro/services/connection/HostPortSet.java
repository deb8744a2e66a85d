/*
 * Stand-in for the platform's foundation services: part of a small working in-memory replacement
 * (see README, "Stand-ins in stubs/").
 */
package com.ralnoro.services.connection;

import java.util.LinkedHashSet;

/** The hosts and ports of a group of servers, in the order they were added. */
public final class HostPortSet extends LinkedHashSet<HostPortPair> {

	private static final long serialVersionUID = 1L;
}
