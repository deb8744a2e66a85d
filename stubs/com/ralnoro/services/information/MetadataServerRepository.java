/*
 * Stand-in for the platform's foundation services: part of a small working in-memory replacement
 * (see README, "Stand-ins in stubs/").
 */
package com.ralnoro.services.information;

import com.ralnoro.meta.server.ServerRepository;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.FolderInterface;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.List;

/** A repository as the server registers it. */
public class MetadataServerRepository implements OMIServerRepository {

	private static final String[] ACCESS = { "ONLINE", "READONLY", "ADMIN", "ADMIN(READONLY)", "OFFLINE" };

	private final MetadataServerConnection server;
	private final ServerRepository repository;

	MetadataServerRepository(MetadataServerConnection server, ServerRepository repository) {
		this.server = server;
		this.repository = repository;
	}

	private String get(String attribute) {
		return repository.getAttributes().get(attribute);
	}

	@Override
	public String getDefaultRepositoryName() {
		return repository.getName();
	}

	/** The type as the server holds it: FOUNDATION, CUSTOM or PROJECT. */
	@Override
	public String getRepositoryType() {
		return repository.getType();
	}

	@Override
	public String getDefaultRepositoryId() {
		return repository.getId();
	}

	@Override
	public ServerInterface getServer() {
		return server;
	}

	@Override
	public List<FolderInterface> getRootFolders() throws ServiceException, RemoteException {
		return server.getRootFolders(repository);
	}

	@Override
	public String getRepositoryDescription() {
		return get("Desc");
	}

	@Override
	public String getRepositoryPath() {
		return get("Path");
	}

	@Override
	public String getRepositoryEngine() {
		return get("Engine");
	}

	@Override
	public String getRepositoryOptions() {
		return get("Options");
	}

	/** The registered access, by name: the server keeps it as a number (0, 1, 2, 3, 4). */
	@Override
	public String getRepositoryAccess() {
		return ACCESS[Integer.parseInt(get("Access"))];
	}

	/** The registered access, as far as the server's own state allows it. */
	@Override
	public String getRepositoryEffectiveAccess() {
		String state = server.getMetadataServer().getState();
		String access = getRepositoryAccess();
		if (state.equals("OFFLINE") || access.equals("OFFLINE")) {
			return "OFFLINE";
		}
		if (state.startsWith("ADMIN") || state.equals("READONLY")) {
			return access.equals("ONLINE") ? state : access;
		}
		return access;
	}

	@Override
	public String getRepositoryFormat() {
		return get("RepositoryFormat");
	}

	@Override
	public String getRepositoryState() {
		return get("State");
	}

	@Override
	public Date getRepositoryCreatedDate() {
		return new Date(Long.parseLong(get("Created")));
	}

	@Override
	public Date getRepositoryUpdatedDate() {
		return new Date(Long.parseLong(get("Updated")));
	}
}
