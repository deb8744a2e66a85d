/*
 * Stand-in for the metadata server's client library: part of a small working in-memory replacement
 * of the metadata server (see README, "Stand-ins in stubs/").
 */
package com.ralnoro.metadata.remote;

import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.meta.server.MetadataServer;

import com.ralnoro.meta.server.ServerObject;
import com.ralnoro.meta.server.ServerRepository;

import java.io.InputStream;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.omg.CORBA.StringHolder;
import org.w3c.dom.Document;

/** Requests to the metadata server as XML, and the reading and writing of metadata objects. */
public class MdOMIUtil {

	private final MdFactory factory;

	MdOMIUtil(MdFactory factory) {
		this.factory = factory;
	}

	public Document parseXML(String xml) throws RemoteException, MdException {
		try {
			return MetadataServer.parse(xml);
		} catch (GenericError e) {
			throw new MdException(e.getMessage());
		}
	}

	public Document parseXML(URL url) throws RemoteException, MdException {
		try (InputStream in = url.openStream()) {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		} catch (Exception e) {
			throw new MdException("Unable to read " + url + ": " + e.getMessage());
		}
	}

	/** Sends a request (a method element, perhaps inside EXCLUSIVE_LOCK) and returns the reply. */
	public Document DoRequest(String request) throws RemoteException, MdException {
		return DoRequest(request, false);
	}

	public Document DoRequest(String request, boolean ignoreErrors) throws RemoteException, MdException {
		try {
			factory.getConnection().getIServer();
			return parseXML(factory.getServer().doRequest(request));
		} catch (GenericError e) {
			if (ignoreErrors) {
				return null;
			}
			throw new MdException(e.getMessage());
		}
	}

	/** Escapes the five XML special characters. */
	public String cleanStringForXML(String text) throws RemoteException {
		if (text == null) {
			return null;
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	// ---- reading objects

	private static final Pattern CONDITION = Pattern.compile("@(\\w+)\\s*(=|\\?)\\s*'([^']*)'");

	/**
	 * Whether the object meets the XMLSelect search in the text: its conditions
	 * (@Attribute='value' for equal, @Attribute?'value' for contains) joined by "or" when the search
	 * says so, else all of them. A text without conditions selects every object.
	 */
	public static boolean selects(ServerObject object, String select) {
		if (select == null) {
			return true;
		}
		Matcher matcher = CONDITION.matcher(select);
		boolean any = false;
		boolean all = true;
		boolean conditions = false;
		while (matcher.find()) {
			conditions = true;
			String value = object.getAttribute(matcher.group(1));
			if (matcher.group(1).equalsIgnoreCase("Id")) {
				value = object.getId();
			}
			value = value == null ? "" : value;
			boolean met = (matcher.group(2).equals("=") ? value.equals(matcher.group(3))
					: value.toLowerCase().contains(matcher.group(3).toLowerCase()));
			any |= met;
			all &= met;
		}
		return !conditions || (select.toLowerCase().contains(" or ") ? any : all);
	}

	private List<ServerObject> find(String reposId, String type, String select) {
		List<ServerObject> found = new ArrayList<ServerObject>();
		synchronized (factory.getServer()) {
			for (ServerObject object : factory.getServer().getObjects(reposId, "Root".equals(type) ? null : type)) {
				if (selects(object, select)) {
					found.add(object);
				}
			}
		}
		return found;
	}

	/** The objects of the type in the repository that the XMLSelect in the options selects, read into the store. */
	public List getMetadataObjectsSubset(MdStore store, String reposId, String type, int flags, String options)
			throws RemoteException, MdException {
		List<CMetadata> objects = new ArrayList<CMetadata>();
		for (ServerObject object : find(reposId, type, options)) {
			objects.add(store.getObject(object.getId()));
		}
		return objects;
	}

	public List getMetadataObjectsSubset(MdObjectStore store, String reposId, String type, int flags, String options,
			boolean includeSubtypes) throws RemoteException, MdException {
		return getMetadataObjectsSubset((MdStore) store, reposId, type, flags, options);
	}

	public List getMetadataObjects(String reposId, String type, int flags, String options)
			throws RemoteException, MdException {
		return getMetadataObjectsSubset(factory.createObjectStore(), reposId, type, flags, options);
	}

	public List<FastMetadata> getFastMetadataObjects(String type, String reposId, String xmlSelect, int flags)
			throws RemoteException, MdException {
		List<FastMetadata> objects = new ArrayList<FastMetadata>();
		synchronized (factory.getServer()) {
			for (ServerObject object : find(reposId, type, xmlSelect)) {
				objects.add(fast(object, 0, new HashSet<String>()));
			}
		}
		return objects;
	}

	/** Each object with its attributes and its associations, three levels deep. */
	public List<FastMetadata> getFastMetadata(Map<String, String> ids, String template, int flags)
			throws RemoteException, MdException {
		List<FastMetadata> objects = new ArrayList<FastMetadata>();
		synchronized (factory.getServer()) {
			for (String id : ids.keySet()) {
				ServerObject object = factory.getServer().getObject(id);
				if (object != null) {
					objects.add(fast(object, 3, new HashSet<String>()));
				}
			}
		}
		return objects;
	}

	public FastMetadata getFastMetadata(String type, String id, String template, int flags)
			throws RemoteException, MdException {
		List<FastMetadata> objects = getFastMetadata(Collections.singletonMap(id, type), template, flags);
		if (objects.isEmpty()) {
			throw new MdException("No " + type + " object " + id);
		}
		return objects.get(0);
	}

	private FastMetadata fast(ServerObject object, int depth, Set<String> path) {
		FastMetadata fast = new FastMetadata();
		fast.putAll(object.getAttributes());
		fast.put("Id", object.getId());
		fast.put("MetadataObjectType", object.getType());
		if (depth > 0 && path.add(object.getId())) {
			for (Map.Entry<String, List<String>> association : object.getAssociations().entrySet()) {
				List<FastMetadata> associated = new ArrayList<FastMetadata>();
				for (String id : association.getValue()) {
					ServerObject other = factory.getServer().getObject(id);
					if (other != null) {
						associated.add(fast(other, depth - 1, path));
					}
				}
				fast.put(association.getKey(), associated);
			}
			path.remove(object.getId());
		}
		return fast;
	}

	public CMetadata getMetadataAllDepths(MdObjectStore store, String type, String id, List<String> attributes,
			List<String> associations, String template, int flags) throws RemoteException, MdException {
		CMetadata object = store.getObject(id);
		if (object == null) {
			throw new MdException("No " + type + " object " + id);
		}
		return object;
	}

	public CMetadata getMetadataAllDepths(CMetadata object, List<String> attributes, List<String> associations,
			String template, int flags) throws RemoteException, MdException {
		MdStoreUtil.refreshMetaObject(object.getObjectStore(), object.getObjectStore(), object.getFQID());
		return object.getObjectStore().getObject(object.getFQID());
	}

	/** The names of the attributes and associations that objects of the type have on the server. */
	public void getTypeProperties(String type, Map<String, Map<String, String>> attributes,
			Map<String, Map<String, String>> associations) throws RemoteException, MdException {
		for (ServerObject object : find(null, type, null)) {
			for (String name : object.getAttributes().keySet()) {
				attributes.put(name, Collections.<String, String>emptyMap());
			}
			for (String name : object.getAssociations().keySet()) {
				associations.put(name, Collections.<String, String>emptyMap());
			}
		}
	}

	public String getFoundationReposID() throws RemoteException, MdException {
		for (ServerRepository repository : factory.getServer().getRepositories().values()) {
			if ("FOUNDATION".equals(repository.getType())) {
				return repository.getId();
			}
		}
		throw new MdException("The server has no foundation repository.");
	}

	/** The foundation's RepositoryBase object in the repository manager. */
	public CMetadata getFoundationRepository() throws RemoteException, MdException {
		String foundation = getFoundationReposID();
		for (ServerObject object : find(ServerRepository.PREFIX + "A0000001", "RepositoryBase", null)) {
			if (object.getId().equals(foundation)) {
				return factory.createObjectStore().getObject(object.getId());
			}
		}
		throw new MdException("The repository manager has no entry for the foundation.");
	}

	/** The path of a folder, from its topmost parent: "/Shared Data/Reports". */
	public String getObjectPath(MdObjectStore store, Tree folder, boolean includeRoot) throws RemoteException, MdException {
		StringBuilder path = new StringBuilder();
		Set<String> seen = new HashSet<String>();
		for (Tree tree = folder; tree != null && seen.add(tree.getId());) {
			path.insert(0, "/" + tree.getName());
			List<Tree> parents = tree.getParentTrees();
			tree = parents.isEmpty() ? null : parents.get(0);
		}
		return path.toString();
	}

	/** The folder of that name under the person's home folder ("My Folder" is the home folder itself). */
	public Tree getUserHomeFolder(MdObjectStore store, String person, String folderName, String template, int flags,
			boolean create) throws RemoteException, MdException {
		for (ServerObject object : find(null, "Tree", null)) {
			Tree tree = (Tree) store.getObject(object.getId());
			if (tree.getName().equals(folderName)) {
				String path = getObjectPath(store, tree, true);
				if (path.contains("/" + person + "/")) {
					return tree;
				}
			}
		}
		throw new MdException("No folder " + folderName + " for " + person);
	}

	/** The number of objects of the type in the repository that the XMLSelect selects. */
	public int doesObjectExist(String reposId, String type, String select) throws RemoteException, MdException {
		return find(reposId, type, select).size();
	}

	// ---- writing objects

	public List<String> deleteMetadataObject(String type, String id) throws RemoteException, MdException {
		return deleteMetadataObject(type, id, null);
	}

	/** Deletes the object (with the associations that lead to it); the ids deleted. */
	public List<String> deleteMetadataObject(String type, String id, String template) throws RemoteException, MdException {
		if (!factory.getServer().deleteObject(id)) {
			throw new MdException("No " + type + " object " + id);
		}
		return new ArrayList<String>(Collections.singletonList(id));
	}

	public List<String> deleteMetadataObjects(Map<String, String> objects) throws RemoteException, MdException {
		List<String> deleted = new ArrayList<String>();
		for (Map.Entry<String, String> object : objects.entrySet()) {
			if (factory.getServer().deleteObject(object.getKey())) {
				deleted.add(object.getKey());
			}
		}
		return deleted;
	}

	/** Adds the objects that the XML describes to the repository (short id). */
	public int addMetadata(String xml, String reposId, StringHolder out, int flags) throws RemoteException, MdException {
		try {
			return factory.getConnection().getCMRHandle().AddMetadata(xml, ServerRepository.PREFIX + reposId, out, "SAS",
					flags, "");
		} catch (GenericError e) {
			throw new MdException(e.getMessage());
		}
	}

	public void updateMetadata(String xml) throws RemoteException, MdException {
		updateMetadata(xml, new StringHolder(), 0);
	}

	public int updateMetadata(String xml, StringHolder out, int flags) throws RemoteException, MdException {
		try {
			return factory.getConnection().getCMRHandle().UpdateMetadata(xml, out, "SAS", flags, "");
		} catch (GenericError e) {
			throw new MdException(e.getMessage());
		}
	}
}
