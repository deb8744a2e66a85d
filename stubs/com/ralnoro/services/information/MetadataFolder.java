/*
 * Stand-in for the platform's foundation services: part of a small working in-memory replacement
 * (see README, "Stand-ins in stubs/").
 */
package com.ralnoro.services.information;

import com.ralnoro.meta.server.MetadataServer;
import com.ralnoro.meta.server.ServerObject;
import com.ralnoro.meta.server.ServerRepository;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.FolderAdminInterface;
import com.ralnoro.services.information.metadata.FolderInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.information.metadata.RootFolderInterface;
import com.ralnoro.services.information.publicobject.TypeDescriptorInterface;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/**
 * A folder: a Tree object of the server, its subfolders in the association SubTrees (and
 * ParentTree back), its members in Members. The server's root folder has no Tree; its subfolders
 * are the repositories' top-level folders (the Trees of their root SoftwareComponent).
 */
public class MetadataFolder implements RootFolderInterface, FolderAdminInterface {

	private final MetadataServerConnection connection;
	private final ServerObject tree;
	private final int state;

	MetadataFolder(MetadataServerConnection connection, ServerObject tree, int state) {
		this.connection = connection;
		this.tree = tree;
		this.state = state;
	}

	private MetadataServer server() {
		return connection.getMetadataServer();
	}

	/** The repository's root SoftwareComponent, or null. */
	static ServerObject rootComponent(MetadataServer server, ServerRepository repository) {
		for (ServerObject component : server.getObjects(repository.getId(), "SoftwareComponent")) {
			if (MetadataServer.ROOT_CLASS.equals(component.getAttribute("ClassIdentifier"))) {
				return component;
			}
		}
		return null;
	}

	static List<FolderInterface> topLevel(MetadataServerConnection connection, ServerRepository repository) {
		List<FolderInterface> folders = new ArrayList<FolderInterface>();
		synchronized (connection.getMetadataServer()) {
			ServerObject root = rootComponent(connection.getMetadataServer(), repository);
			if (root != null) {
				for (String id : root.getAssociation("SoftwareTrees")) {
					ServerObject folder = connection.getMetadataServer().getObject(id);
					if (folder != null) {
						folders.add(new MetadataFolder(connection, folder, 0));
					}
				}
			}
		}
		return folders;
	}

	private List<FolderInterface> subfolders() {
		if (tree == null) {
			List<FolderInterface> folders = new ArrayList<FolderInterface>();
			for (ServerRepository repository : server().getRepositories().values()) {
				folders.addAll(topLevel(connection, repository));
			}
			return folders;
		}
		List<FolderInterface> folders = new ArrayList<FolderInterface>();
		synchronized (server()) {
			for (String id : tree.getAssociation("SubTrees")) {
				ServerObject folder = server().getObject(id);
				if (folder != null) {
					folders.add(new MetadataFolder(connection, folder, 0));
				}
			}
		}
		return folders;
	}

	@Override
	public String getName() {
		return tree == null ? "" : tree.getAttribute("Name");
	}

	@Override
	public void setName(String name) {
		tree.setAttribute("Name", name);
	}

	@Override
	public FolderInterface getParent() {
		if (tree == null) {
			return null;
		}
		// A subfolder's parent is its ParentTree, a top-level folder's the root; a folder in neither
		// place has none.
		List<String> parents = tree.getAssociation("ParentTree");
		ServerObject parent = parents.isEmpty() ? null : server().getObject(parents.get(0));
		if (parent == null && tree.getAssociation("SoftwareComponents").isEmpty() && !isTopLevel()) {
			return null;
		}
		return new MetadataFolder(connection, parent, 0);
	}

	/** Whether a root folder component lists this folder among its trees. */
	private boolean isTopLevel() {
		synchronized (server()) {
			for (ServerObject component : server().getObjects(tree.getId().substring(0, 8), "SoftwareComponent")) {
				if (component.getAssociation("SoftwareTrees").contains(tree.getId())) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public PathUrl getPathUrl() {
		String path = "";
		for (MetadataFolder folder = this; folder != null && folder.tree != null; folder = (MetadataFolder) folder.getParent()) {
			path = "/" + folder.getName() + path;
		}
		return new PathUrl(path.isEmpty() ? "/" : path);
	}

	@Override
	public RepositoryInterface getRepository() throws RemoteException {
		return tree == null ? null : connection.getRepository(server().getRepository(tree.getId().substring(0, 8)).getName());
	}

	@Override
	public Object getRepositoryEntity() throws RemoteException {
		return tree == null ? null : connection.getMdFactory().createObjectStore().getObject(tree.getId());
	}

	@Override
	public TypeDescriptorInterface getTypeDescriptor() {
		return connection.getTypeDescriptor("Folder");
	}

	@Override
	public void update() {
		server().journal();
	}

	@Override
	public int getState() {
		return state;
	}

	@Override
	public FolderInterface getSubfolder(String name) {
		for (FolderInterface folder : subfolders()) {
			if (((MetadataFolder) folder).getName().equals(name)) {
				return folder;
			}
		}
		return null;
	}

	@Override
	public boolean hasDuplicateSubfolder(String name) {
		int count = 0;
		for (FolderInterface folder : subfolders()) {
			count += ((MetadataFolder) folder).getName().equals(name) ? 1 : 0;
		}
		return count > 1;
	}

	@Override
	public FolderInterface makeSubfolder(String name) throws ServiceException {
		FolderInterface existing = getSubfolder(name);
		if (existing != null) {
			return existing;
		}
		if (tree == null) {
			throw new ServiceException("Top-level folders are made in a repository (createTopLevelFolder).");
		}
		synchronized (server()) {
			ServerObject folder = server().addObject(tree.getId().substring(0, 8), "Tree");
			folder.setAttribute("Name", name).setAttribute("TreeType", "BIP Folder").setAttribute("PublicType", "Folder");
			folder.associate("ParentTree", tree.getId());
			tree.associate("SubTrees", folder.getId());
			return new MetadataFolder(connection, folder, 1);
		}
	}

	@Override
	public void addChild(MetadataInterface child) throws ServiceException, RemoteException {
		Object entity = child.getRepositoryEntity();
		String id = entity instanceof com.ralnoro.metadata.remote.CMetadata
				? ((com.ralnoro.metadata.remote.CMetadata) entity).getFQID() : null;
		// A subfolder is linked by SubTrees and ParentTree, a member by Members and Trees.
		String children = child instanceof FolderInterface ? "SubTrees" : "Members";
		String parents = child instanceof FolderInterface ? "ParentTree" : "Trees";
		synchronized (server()) {
			if (id != null) {
				for (ServerObject folder : server().getObjects(null, "Tree")) {
					folder.getAssociation(children).remove(id);
				}
				tree.associate(children, id);
				server().getObject(id).getAssociation(parents).clear();
				server().getObject(id).associate(parents, tree.getId());
			}
			server().journal();
		}
	}

	@Override
	public FolderInterface createTopLevelFolder(OMIRepositoryInterface repository, String name)
			throws ServiceException, RemoteException {
		synchronized (server()) {
			ServerRepository target = server().getRepository(repository.getDefaultRepositoryId());
			ServerObject root = rootComponent(server(), target);
			if (root == null) {
				throw new ServiceException("The repository " + target.getName() + " has no root folder component.");
			}
			ServerObject folder = server().addObject(target.getId(), "Tree");
			folder.setAttribute("Name", name).setAttribute("TreeType", "BIP Folder").setAttribute("PublicType", "Folder");
			folder.associate("SoftwareComponents", root.getId());
			root.associate("SoftwareTrees", folder.getId());
			return new MetadataFolder(connection, folder, 1);
		}
	}
}
