/*
 * Stand-in for the platform's foundation services: part of a small working in-memory replacement
 * (see README, "Stand-ins in stubs/").
 */
package com.ralnoro.services.information;

import com.ralnoro.meta.server.MetadataServer;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.discovery.DiscoveryService;
import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;

/** The information service over the one metadata server (the in-memory replacement). */
public class InformationService implements InformationServiceInterface {

	private MetadataServer metadataServer;
	private String domain = "DefaultAuth";

	public void setMetadataServer(MetadataServer metadataServer) {
		this.metadataServer = metadataServer;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	/** Makes the service known to the discovery service (the Spring context calls it at start). */
	public void start() {
		DiscoveryService.defaultInstance().register(this);
	}

	public void stop() {
		DiscoveryService.defaultInstance().unregister(this);
	}

	@Override
	public OMIServer getMetadataServer(UserContextInterface user) throws ServiceException, RemoteException {
		if (metadataServer == null) {
			throw new ServiceException("No metadata server is configured.");
		}
		return new MetadataServerConnection(metadataServer, user, domain);
	}
}
