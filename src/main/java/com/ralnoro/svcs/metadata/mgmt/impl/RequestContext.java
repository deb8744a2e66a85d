package com.ralnoro.svcs.metadata.mgmt.impl;

import com.ralnoro.meta.SASOMI.IServer;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.discovery.DiscoveryService;
import com.ralnoro.services.discovery.ServiceTemplate;
import com.ralnoro.services.information.InformationServiceInterface;
import com.ralnoro.services.information.OMIRepositoryInterface;
import com.ralnoro.services.information.OMIServer;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;

/**
 * One request of a metadata management service: the caller's session and user, and the metadata
 * server that the user reaches through the information service, with its client library. The
 * server is looked up once per context. The error and warning flags collect what the steps of a
 * request report.
 */
public class RequestContext {

	private final SessionContextInterface session;
	private OMIServer server;
	private boolean error;
	private boolean warning;

	public RequestContext(SessionContextInterface session) {
		this.session = session;
	}

	public SessionContextInterface getSession() {
		return session;
	}

	public UserContextInterface getUser() {
		try {
			return session.getUserContext();
		} catch (RemoteException e) {
			throw new RuntimeException(e);
		}
	}

	/** The metadata server, through the information service that the discovery service finds. */
	public ServerInterface getServer() {
		if (server == null) {
			try {
				InformationServiceInterface informationService = (InformationServiceInterface) DiscoveryService
						.defaultInstance().findService(new ServiceTemplate(new Class[] { InformationServiceInterface.class }));
				server = informationService.getMetadataServer(getUser());
			} catch (ServiceException e) {
				throw new RuntimeException(e);
			} catch (RemoteException e) {
				throw new RuntimeException(e);
			}
		}
		return server;
	}

	public MdFactory getFactory() {
		try {
			return ((OMIServer) getServer()).getMdFactory();
		} catch (ServiceException e) {
			throw new RuntimeException(e);
		} catch (RemoteException e) {
			throw new RuntimeException(e);
		}
	}

	public IServer getIServer() {
		try {
			return getFactory().getConnection().getIServer();
		} catch (RemoteException e) {
			throw new RuntimeException(e);
		}
	}

	/** The repository of that name, or null when the server has none. */
	public OMIRepositoryInterface getRepository(String name) {
		try {
			RepositoryInterface repository = getServer().getRepository(name);
			return repository instanceof OMIRepositoryInterface ? (OMIRepositoryInterface) repository : null;
		} catch (ServiceException e) {
			throw new RuntimeException(e);
		} catch (RemoteException e) {
			throw new RuntimeException(e);
		}
	}

	public boolean isError() {
		return error;
	}

	public void setError(boolean error) {
		this.error = error;
	}

	public boolean isWarning() {
		return warning;
	}

	public void setWarning(boolean warning) {
		this.warning = warning;
	}
}
