/*
 * Stand-in for the platform's foundation services: part of a small working in-memory replacement
 * (see README, "Stand-ins in stubs/").
 */
package com.ralnoro.services.information;

import com.ralnoro.meta.server.MetadataServer;
import com.ralnoro.meta.server.ServerRepository;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdOMIUtil;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserIdentityInterface;

import com.ralnoro.meta.server.ServerObject;
import com.ralnoro.services.information.metadata.FolderInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.RootFolderInterface;
import com.ralnoro.services.information.publicobject.PublicTypeUtility;
import com.ralnoro.services.information.publicobject.TypeDescriptorInterface;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/** A user's connection to the metadata server: its repositories and its client library. */
public class MetadataServerConnection implements OMIServer, MetadataServerInterface {

	private final MetadataServer server;
	private final UserContextInterface user;
	private final String domain;
	private final MdFactory factory;
	private List<OMIRepositoryInterface> repositories;

	public MetadataServerConnection(MetadataServer server, UserContextInterface user, String domain)
			throws ServiceException, RemoteException {
		this.server = server;
		this.user = user;
		this.domain = domain;
		this.factory = new MdFactory(server, user.getName());
	}

	@Override
	public UserIdentityInterface generatePassword(String login) throws ServiceException {
		throw new ServiceException("This metadata server issues no one-time passwords.");
	}

	MetadataServer getMetadataServer() {
		return server;
	}

	@Override
	public MdFactory getMdFactory() {
		return factory;
	}

	@Override
	public synchronized List<OMIRepositoryInterface> getRepositories(boolean refresh) {
		if (repositories == null) {
			reloadRepositoryData();
		}
		return new ArrayList<OMIRepositoryInterface>(repositories);
	}

	@Override
	public RepositoryInterface getRepository(String name) throws RemoteException {
		for (OMIRepositoryInterface repository : getRepositories(false)) {
			if (repository.getDefaultRepositoryName().equals(name)) {
				return repository;
			}
		}
		return null;
	}

	/** The repositories, without the repository manager. */
	@Override
	public synchronized void reloadRepositoryData() {
		repositories = new ArrayList<OMIRepositoryInterface>();
		synchronized (server) {
			for (ServerRepository repository : server.getRepositories().values()) {
				if (!"REPOSMGR".equals(repository.getType())) {
					repositories.add(new MetadataServerRepository(this, repository));
				}
			}
		}
	}

	@Override
	public synchronized void RepositoryDeleted(String name) throws RemoteException {
		if (repositories != null) {
			repositories.remove(getRepository(name));
		}
	}

	/** The repository's top-level folders. */
	List<FolderInterface> getRootFolders(ServerRepository repository) {
		return MetadataFolder.topLevel(this, repository);
	}

	@Override
	public RootFolderInterface getRootFolder() {
		return new MetadataFolder(this, null, 0);
	}

	/** The public type: its name, and its label as shown. */
	@Override
	public TypeDescriptorInterface getTypeDescriptor(final String type) {
		return type == null ? null : new TypeDescriptorInterface() {
			public String getType() {
				return type;
			}

			public String getName() {
				return type;
			}

			public String getLabel() {
				return PublicTypeUtility.getLocalizedName(type);
			}

			public String getIconName() {
				return type;
			}
		};
	}

	/**
	 * The public objects of the filter's type in its repository whose properties meet the filter's
	 * search strings (the server's XMLSelect syntax, @Name='x').
	 */
	@Override
	public List<MetadataInterface> search(Filter filter) throws RemoteException {
		List<MetadataInterface> found = new ArrayList<MetadataInterface>();
		for (final ServerObject object : server.getObjects(filter.getOMRRepository(), null)) {
			boolean matches = filter.getType() == null || filter.getType().equals(object.getType());
			for (String search : filter.getExplicitSearchStrings().values()) {
				matches &= MdOMIUtil.selects(object, search);
			}
			if (matches) {
				found.add(object.getType().equals("Tree") ? new MetadataFolder(this, object, 0) : new MetadataObject(this, object));
			}
		}
		return found;
	}

	@Override
	public String getDomain() {
		return domain;
	}

	@Override
	public UserContextInterface getUserContext() {
		return user;
	}
}
