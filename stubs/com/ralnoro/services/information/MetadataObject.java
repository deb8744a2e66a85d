/*
 * Stand-in for the platform's foundation services: part of a small working in-memory replacement
 * (see README, "Stand-ins in stubs/").
 */
package com.ralnoro.services.information;

import com.ralnoro.meta.server.ServerObject;
import com.ralnoro.services.information.metadata.FolderInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.information.publicobject.TypeDescriptorInterface;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/** A public object that is not a folder: a metadata object and the folder (Trees) it is in. */
public class MetadataObject implements MetadataInterface {

	private final MetadataServerConnection connection;
	private final ServerObject object;

	MetadataObject(MetadataServerConnection connection, ServerObject object) {
		this.connection = connection;
		this.object = object;
	}

	@Override
	public String getName() {
		return object.getAttribute("Name");
	}

	@Override
	public void setName(String name) {
		object.setAttribute("Name", name);
	}

	@Override
	public FolderInterface getParent() {
		List<String> trees = object.getAssociation("Trees");
		ServerObject tree = trees.isEmpty() ? null : connection.getMetadataServer().getObject(trees.get(0));
		return tree == null ? null : new MetadataFolder(connection, tree, 0);
	}

	@Override
	public PathUrl getPathUrl() {
		FolderInterface parent = getParent();
		String path = parent == null ? "" : ((MetadataFolder) parent).getPathUrl().getDisplayPath();
		return new PathUrl(path + "/" + getName());
	}

	@Override
	public RepositoryInterface getRepository() throws RemoteException {
		return connection.getRepository(connection.getMetadataServer().getRepository(object.getId().substring(0, 8)).getName());
	}

	@Override
	public Object getRepositoryEntity() throws RemoteException {
		return connection.getMdFactory().createObjectStore().getObject(object.getId());
	}

	@Override
	public TypeDescriptorInterface getTypeDescriptor() {
		return connection.getTypeDescriptor(object.getAttribute("PublicType"));
	}

	@Override
	public void update() {
		connection.getMetadataServer().journal();
	}

	@Override
	public String getAttribute(String name) {
		return object.getAttribute(name);
	}

	@Override
	public List<MetadataInterface> getAssociatedObjects(String association) {
		List<MetadataInterface> objects = new ArrayList<MetadataInterface>();
		for (String id : object.getAssociation(association)) {
			ServerObject target = connection.getMetadataServer().getObject(id);
			if (target != null) {
				objects.add(new MetadataObject(connection, target));
			}
		}
		return objects;
	}
}
