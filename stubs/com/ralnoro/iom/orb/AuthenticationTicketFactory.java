/* Stand-in for the workspace server's client library: something that acquires service tickets. */
package com.ralnoro.iom.orb;

public interface AuthenticationTicketFactory {

	/** A service ticket for the service URL, or null if none could be obtained. */
	String acquireServiceTicket(String serviceUrl);
}
