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
	 * Whether the object meets the XMLSelect search in the text: "Type[expression]" (* for any
	 * type) or a bare expression. An expression joins terms with and/or (either case) and
	 * parentheses; a term is @Attribute='value' (equal), @Attribute?'value' (contains, ignoring
	 * case), or Association/Type[expression] (an associated object of the type that meets it). A
	 * text without a search selects every object.
	 */
	public static boolean selects(ServerObject object, String select) {
		if (select == null || select.trim().isEmpty()) {
			return true;
		}
		String search = search(select).trim();
		if (!search.startsWith("@") && !search.startsWith("(")) {
			int bracket = search.indexOf('[');
			String type = bracket < 0 ? search : search.substring(0, bracket).trim();
			if (!type.equals("*") && !type.isEmpty() && !isOfType(object, type)) {
				return false;
			}
			if (bracket < 0) {
				return true;
			}
			search = search.substring(bracket);
		}
		return new Selection(object, search).predicates();
	}

	/** One evaluation of a search on an object (see selects). */
	private static final class Selection {
		private final ServerObject object;
		private final String text;
		private int at;

		Selection(ServerObject object, String text) {
			this.object = object;
			this.text = text;
		}

		private void skip() {
			while (at < text.length() && Character.isWhitespace(text.charAt(at))) {
				at++;
			}
		}

		private boolean next(String word) {
			skip();
			if (text.regionMatches(true, at, word, 0, word.length())) {
				at += word.length();
				return true;
			}
			return false;
		}

		/** [expression][expression]..., all of them, or a bare expression. */
		boolean predicates() {
			skip();
			if (at < text.length() && text.charAt(at) != '[') {
				return expression();
			}
			boolean met = true;
			while (next("[")) {
				met &= expression();
				next("]");
			}
			return met;
		}

		boolean expression() {
			boolean met = conjunction();
			while (next("or ") || next("OR ")) {
				met |= conjunction();
			}
			return met;
		}

		private boolean conjunction() {
			boolean met = term();
			while (next("and ")) {
				met &= term();
			}
			return met;
		}

		private boolean term() {
			skip();
			if (next("(")) {
				boolean met = expression();
				next(")");
				return met;
			}
			Matcher condition = CONDITION.matcher(text).region(at, text.length());
			if (condition.lookingAt()) {
				at = condition.end();
				String value = condition.group(1).equalsIgnoreCase("Id") ? object.getId() : object.getAttribute(condition.group(1));
				value = value == null ? "" : value;
				return condition.group(2).equals("=") ? value.equals(condition.group(3))
						: value.toLowerCase().contains(condition.group(3).toLowerCase());
			}
			// Association/Type[expression]
			Matcher path = Pattern.compile("(\\w+)/(\\w+|\\*)").matcher(text).region(at, text.length());
			if (!path.lookingAt()) {
				throw new IllegalArgumentException("Invalid XMLSelect search: " + text);
			}
			at = path.end();
			int end = at;
			String inner = null;
			if (next("[")) {
				int depth = 1;
				end = at;
				while (depth > 0) {
					char c = text.charAt(end++);
					depth += c == '[' ? 1 : c == ']' ? -1 : 0;
				}
				inner = text.substring(at, end - 1);
				at = end;
			}
			for (String id : object.getAssociation(path.group(1))) {
				ServerObject target = SERVER.get() == null ? null : SERVER.get().getObject(id);
				if (target != null && (path.group(2).equals("*") || isOfType(target, path.group(2)))
						&& (inner == null || new Selection(target, inner).expression())) {
					return true;
				}
			}
			return false;
		}
	}

	/** The server whose objects a selection follows through associations. */
	private static final ThreadLocal<com.ralnoro.meta.server.MetadataServer> SERVER = new ThreadLocal<com.ralnoro.meta.server.MetadataServer>();

	/** The types of the supertypes that the object model names (Root and PrimaryType stand for all). */
	private static boolean isOfType(ServerObject object, String type) {
		if (type == null || type.equals("Root") || type.equals("PrimaryType") || type.equals(object.getType())) {
			return true;
		}
		return type.equals("Identity") && (object.getType().equals("Person") || object.getType().equals("IdentityGroup"));
	}

	private static final Pattern SEARCH = Pattern.compile("search\\s*=\\s*\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

	/** The search of an XMLSelect element in the text (its entities resolved), else the text. */
	private static String search(String select) {
		Matcher matcher = SEARCH.matcher(select);
		if (!matcher.find()) {
			// Options without an XMLSelect (a template, say) select every object.
			return select.trim().startsWith("<") ? "" : select;
		}
		return matcher.group(1).replace("&apos;", "'").replace("&quot;", "\"").replace("&lt;", "<")
				.replace("&gt;", ">").replace("&amp;", "&");
	}

	/** A search that the server understands (tried on an empty object). */
	private static void checkSelect(String select) throws MdException {
		try {
			selects(new ServerObject("", ""), select);
		} catch (RuntimeException e) {
			throw new MdException("Invalid XMLSelect search: " + search(select));
		}
	}

	private List<ServerObject> find(String reposId, String type, String select) throws MdException {
		checkSelect(select);
		SERVER.set(factory.getServer());
		List<ServerObject> found = new ArrayList<ServerObject>();
		synchronized (factory.getServer()) {
			for (ServerObject object : factory.getServer().getObjects(reposId, null)) {
				if (isOfType(object, type) && selects(object, select)) {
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
		for (ServerObject object : find(ServerRepository.MANAGER_ID, "RepositoryBase", null)) {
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
