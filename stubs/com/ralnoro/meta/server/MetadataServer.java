/*
 * Stand-in for the metadata server: a small working in-memory replacement (see README, "Stand-ins
 * in stubs/"). It keeps the server's state, pause comment, cluster, backup configuration and
 * schedule, the backup and recovery history with a snapshot of the repositories for each backup,
 * and the repositories with their metadata objects. Status answers each requested element from
 * that state; Pause, Resume, Refresh and Stop change it.
 */
package com.ralnoro.meta.server;

import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.meta.SASOMI.IServer;

import java.io.StringReader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.omg.CORBA.StringHolder;
import org.omg.CORBA.portable.ObjectImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MetadataServer extends ObjectImpl implements IServer {

	/** Seconds from 01Jan1960 (the server's date origin) to 01Jan1970. */
	static final long SECONDS_1960_TO_1970 = 315619200L;

	private final String guid = UUID.randomUUID().toString().toUpperCase();
	private final Date started = new Date();
	private String state = "ONLINE";
	private String pauseComment = "";
	private String alertEmail = "";
	private String serverPath = "/opt/ralnoro/config/Lev1/MetadataServer";
	private String modelVersion = "15.01";
	private String platformVersion = "9.4";
	private volatile boolean stopped;
	private long journalEntry;

	private String clusterGuid = "";
	/** Name, host, port, active (Y/N) and self (Y/N) of each defined cluster node. */
	private final List<String[]> clusterNodes = new ArrayList<String[]>();

	private final Map<String, String> backupConfiguration = new LinkedHashMap<String, String>();
	private final String[] schedule = { "", "", "", "", "", "", "" };
	private final List<Element> history = new CopyOnWriteArrayList<Element>();
	/** The backups that exist on disk, by directory: their manifest and the repositories they hold. */
	private final Map<String, Backup> disk = new LinkedHashMap<String, Backup>();
	private final Document historyDocument = newDocument();
	private volatile Operation running;
	private long operationMillis = 1000;

	private final Map<String, ServerRepository> repositories = new LinkedHashMap<String, ServerRepository>();
	private final List<MetadataServer> clusterPeers = new ArrayList<MetadataServer>();
	private final Map<String, String> synchResults = new LinkedHashMap<String, String>();
	private final List<String> alerts = new ArrayList<String>();
	private final Map<String, ServerRepository> unregistered = new LinkedHashMap<String, ServerRepository>();
	private final MetadataOMI omi = new MetadataOMI(this);
	private final Map<String, String> userClasses = new LinkedHashMap<String, String>();
	private final Map<String, String> groups = new LinkedHashMap<String, String>();

	public MetadataServer() {
		backupConfiguration.put("BackupLocation", "Backups");
		backupConfiguration.put("RunScheduledBackups", "Y");
		backupConfiguration.put("DaysToRetainBackups", "7");
		ServerRepository manager = new ServerRepository(ServerRepository.MANAGER_ID, "REPOSMGR",
				"REPOSMGR", "rposmgr");
		repositories.put(manager.getId(), manager);
	}

	@Override
	public String[] _ids() {
		return new String[] { "IDL:SASOMI/IServer:1.0" };
	}

	// ---- settings (the Spring context and tests set them)

	public void setServerPath(String serverPath) {
		this.serverPath = serverPath;
	}

	/** How long a backup or a recovery runs. */
	public void setOperationMillis(long operationMillis) {
		this.operationMillis = operationMillis;
	}

	/** Configures a cluster: its id and, per node, "name,host,port,active(Y/N),self(Y/N)". */
	public synchronized void setCluster(String clusterGuid, List<String> nodes) {
		this.clusterGuid = clusterGuid == null ? "" : clusterGuid;
		clusterNodes.clear();
		for (String node : nodes) {
			clusterNodes.add(node.split(","));
		}
	}

	/**
	 * Registers repositories, each given as "name,type,path" (type FOUNDATION, CUSTOM or PROJECT).
	 * A foundation gets its root folder component (BIP Service) with the folders System, Shared
	 * Data and Users, the access control templates (the repository's default, the administrators'
	 * and the private folders') and the identity groups of the platform.
	 */
	public synchronized void setRepositories(List<String> repositories) {
		for (String repository : repositories) {
			String[] parts = repository.split(",");
			ServerRepository added = addRepository(parts[0], parts[1], parts[2]);
			if (parts[1].equals("FOUNDATION")) {
				ServerObject root = added.newObject("SoftwareComponent").setAttribute("Name", "BIP Service")
						.setAttribute("ClassIdentifier", ROOT_CLASS).setAttribute("PublicType", "RootFolder");
				for (String name : new String[] { "System", "Shared Data", "Users" }) {
					ServerObject folder = added.newObject("Tree").setAttribute("Name", name)
							.setAttribute("TreeType", "BIP Folder").setAttribute("PublicType", "Folder");
					folder.associate("SoftwareComponents", root.getId());
					root.associate("SoftwareTrees", folder.getId());
				}
				for (String[] act : new String[][] { { "Default ACT", "REPOS" }, { "SAS Administrator Settings", "" },
						{ "Private User Folder ACT", "" } }) {
					added.newObject("AccessControlTemplate").setAttribute("Name", act[0]).setAttribute("Use", act[1])
							.setAttribute("Desc", "");
				}
				for (String group : new String[] { "PUBLIC", "SASUSERS", "SASAdministrators", "META: Unrestricted Users Role",
						"META: User and Group Administrators Role", "META: Operators Role", "SAS System Services" }) {
					added.newObject("IdentityGroup").setAttribute("Name", group);
				}
			}
		}
		addPersons();
	}

	/** The class identifier of a repository's root folder component. */
	public static final String ROOT_CLASS = "E5F27790-2149-11D6-8828-AA0004006D06";

	/**
	 * Registers the repository that a RepositoryBase element describes: with the repository
	 * manager's ID, the one on disk at its path, else a new one; with another ID, the one of that ID
	 * on disk. The element gets the id and
	 * every detail of the repository.
	 */
	synchronized void registerRepository(Element element) throws GenericError {
		String id = element.getAttribute("ID");
		ServerRepository repository;
		if (id.equals(ServerRepository.MANAGER_ID)) {
			// A repository on disk at the path (unregistered) is registered again under its own id.
			for (ServerRepository other : disk().values()) {
				if (other.getAttributes().get("Path").equals(element.getAttribute("Path"))) {
					if (repositories.containsKey(other.getId())) {
						throw new GenericError("A repository is registered at " + element.getAttribute("Path"));
					}
					id = other.getId();
				}
			}
		}
		if (id.equals(ServerRepository.MANAGER_ID)) {
			repository = addRepository(element.getAttribute("Name"), element.getAttribute("RepositoryType"),
					element.getAttribute("Path"));
		} else {
			repository = unregistered.remove(id);
			if (repository == null) {
				throw new GenericError("No repository " + id + " on disk.");
			}
			repositories.put(id, repository);
			repositoryBase(repository);
		}
		for (String attribute : new String[] { "Name", "Desc", "Engine", "Options", "Access" }) {
			if (element.hasAttribute(attribute)) {
				repository.getAttributes().put(attribute, element.getAttribute(attribute));
			}
			element.setAttribute(attribute, repository.getAttributes().get(attribute));
		}
		element.setAttribute("ID", repository.getId());
		element.setAttribute("Path", repository.getAttributes().get("Path"));
	}

	synchronized void updateRepository(String id, Element element) throws GenericError {
		ServerRepository repository = repositories.get(id);
		if (repository == null) {
			throw new GenericError("No repository " + id);
		}
		for (String attribute : new String[] { "Name", "Desc", "Options", "Access" }) {
			if (element.hasAttribute(attribute)) {
				repository.getAttributes().put(attribute, element.getAttribute(attribute));
			}
		}
		repository.getAttributes().put("Updated", Long.toString(new Date().getTime()));
	}

	/** Unregisters the repository; it stays on disk unless its contents are deleted too. */
	synchronized void unregisterRepository(String id, boolean delete) throws GenericError {
		ServerRepository repository = repositories.remove(id);
		if (repository == null) {
			throw new GenericError("No repository " + id);
		}
		repositories.get(ServerRepository.MANAGER_ID).getObjects().remove(id);
		if (!delete) {
			unregistered.put(id, repository);
		}
	}

	/** The repositories on disk by id: the registered ones and the unregistered ones kept. */
	private Map<String, ServerRepository> disk() {
		Map<String, ServerRepository> all = new LinkedHashMap<String, ServerRepository>(repositories);
		all.putAll(unregistered);
		return all;
	}

	/** The repository manager's entry for a repository: a RepositoryBase object of the same id. */
	private void repositoryBase(ServerRepository repository) {
		ServerRepository manager = repositories.get(ServerRepository.MANAGER_ID);
		if (manager != null && manager != repository) {
			manager.getObjects().put(repository.getId(),
					new ServerObject(repository.getId(), "RepositoryBase").setAttribute("Name", repository.getName()));
		}
	}

	/** The class of each identity: "Unrestricted", "Administrator", "Operator" or "Normal" (the default). */
	public void setUserClasses(Map<String, String> userClasses) {
		this.userClasses.putAll(userClasses);
		addPersons();
	}

	/** The identity groups of each identity, comma-separated. */
	public void setGroups(Map<String, String> groups) {
		this.groups.putAll(groups);
		addPersons();
	}

	/** A Person in the foundation for each identity given that the server holds none of. */
	private synchronized void addPersons() {
		Set<String> names = new LinkedHashSet<String>(userClasses.keySet());
		names.addAll(groups.keySet());
		for (ServerRepository repository : repositories.values()) {
			if (!repository.getType().equals("FOUNDATION")) {
				continue;
			}
			for (String name : names) {
				if (getIdentityId(name).isEmpty()) {
					repository.newObject("Person").setAttribute("Name", name);
				}
			}
		}
	}

	public String getUserClass(String user) {
		String userClass = userClasses.get(user);
		return userClass == null ? "Normal" : userClass;
	}

	public List<String> getGroups(String user) {
		List<String> names = new ArrayList<String>();
		String list = groups.get(user);
		if (list != null) {
			for (String name : list.split(",")) {
				names.add(name.trim());
			}
		}
		return names;
	}

	/** The id of the person or group of that name, or "" when the server holds none. */
	public synchronized String getIdentityId(String name) {
		for (ServerRepository repository : repositories.values()) {
			for (ServerObject object : repository.getObjects().values()) {
				if ((object.getType().equals("Person") || object.getType().equals("IdentityGroup"))
						&& name.equals(object.getAttribute("Name"))) {
					return object.getId();
				}
			}
		}
		return "";
	}

	public synchronized String getPauseComment() {
		return pauseComment;
	}

	/** The metadata and security administration handle. */
	public MetadataOMI getOMI() {
		return omi;
	}

	/**
	 * A request given as its method element (Status, or a metadata method), perhaps inside
	 * EXCLUSIVE_LOCK; the reply is the method element with the answer in it.
	 */
	public String doRequest(String request) throws GenericError {
		checkRunning();
		Element method = parse(request).getDocumentElement();
		if (method.getTagName().equals("EXCLUSIVE_LOCK")) {
			method = children(method).get(0);
		}
		if (method.getTagName().equals("Status")) {
			Element metadata = null;
			String options = "";
			for (Element part : children(method)) {
				if (part.getTagName().equals("Metadata")) {
					metadata = part;
				} else if (part.getTagName().equals("Options")) {
					options = toXml(part);
				}
			}
			StringHolder reply = new StringHolder();
			StringBuilder input = new StringBuilder();
			for (Element element : children(metadata)) {
				input.append(toXml(element));
			}
			Status(input.toString(), reply, options);
			return "<Status><Metadata>" + reply.value + "</Metadata></Status>";
		}
		return omi.doRequest(method);
	}

	/** Starts the server again after Stop. */
	public void start() {
		stopped = false;
	}

	public synchronized String getState() {
		return state;
	}

	/** Repositories by id, the repository manager first. */
	public Map<String, ServerRepository> getRepositories() {
		return repositories;
	}

	public synchronized ServerRepository getRepositoryByName(String name) {
		for (ServerRepository repository : repositories.values()) {
			if (repository.getName().equalsIgnoreCase(name)) {
				return repository;
			}
		}
		return null;
	}

	/** The repository of the full or short id, or null. */
	public synchronized ServerRepository getRepository(String id) {
		for (ServerRepository repository : repositories.values()) {
			if (repository.getId().equals(id) || repository.getShortId().equals(id)) {
				return repository;
			}
		}
		return null;
	}

	/** The object of the id (repository short id, a dot, object id), or null. */
	public synchronized ServerObject getObject(String id) {
		ServerRepository repository = id == null || id.length() < 8 ? null : getRepository(id.substring(0, 8));
		return repository == null ? null : repository.getObjects().get(id);
	}

	/** The objects of the type in the repository (full or short id; null for all repositories). */
	public synchronized List<ServerObject> getObjects(String repositoryId, String type) {
		List<ServerObject> found = new ArrayList<ServerObject>();
		for (ServerRepository repository : repositories.values()) {
			if (repositoryId == null || repository == getRepository(repositoryId)) {
				for (ServerObject object : repository.getObjects().values()) {
					if (type == null || object.getType().equals(type)) {
						found.add(object);
					}
				}
			}
		}
		return found;
	}

	/** Adds an object of the type to the repository (full or short id) with a new id. */
	public synchronized ServerObject addObject(String repositoryId, String type) {
		journal();
		return getRepository(repositoryId).newObject(type);
	}

	/** Associations and their inverses: a link one way is a link the other way too. */
	private static final String[][] INVERSES = { { "Extensions", "OwningObject" }, { "SubTrees", "ParentTree" },
			{ "Members", "Trees" }, { "SoftwareTrees", "SoftwareComponents" }, { "Properties", "AssociatedObject" },
			{ "AccessControlEntries", "Objects" }, { "Notes", "Objects" } };

	/** Adds the inverse link of each of the object's links that has one. */
	public synchronized void linkInverses(ServerObject object) {
		for (String[] pair : INVERSES) {
			for (int side = 0; side < 2; side++) {
				for (String id : object.getAssociation(pair[side])) {
					ServerObject target = getObject(id);
					if (target != null) {
						target.associate(pair[1 - side], object.getId());
					}
				}
			}
		}
	}

	/** Writes a copy's attributes and associations over the object; false when it no longer exists. */
	public synchronized boolean putObject(ServerObject copy) {
		ServerObject object = getObject(copy.getId());
		if (object == null) {
			return false;
		}
		journal();
		object.getAttributes().clear();
		object.getAttributes().putAll(copy.getAttributes());
		object.getAssociations().clear();
		for (Map.Entry<String, List<String>> entry : copy.getAssociations().entrySet()) {
			object.getAssociations().put(entry.getKey(), new ArrayList<String>(entry.getValue()));
		}
		linkInverses(object);
		return true;
	}

	/** Deletes the object and every association that leads to it. */
	public synchronized boolean deleteObject(String id) {
		ServerObject object = getObject(id);
		if (object == null) {
			return false;
		}
		journal();
		getRepository(id.substring(0, 8)).getObjects().remove(id);
		for (ServerRepository repository : repositories.values()) {
			for (ServerObject other : repository.getObjects().values()) {
				for (List<String> ids : other.getAssociations().values()) {
					ids.remove(id);
				}
			}
		}
		return true;
	}

	/** Registers a repository of the type (FOUNDATION, CUSTOM or PROJECT) with a new id. */
	public synchronized ServerRepository addRepository(String name, String type, String path) {
		String id;
		do {
			id = ServerRepository.PREFIX + "A5" + UUID.randomUUID().toString().substring(0, 6).toUpperCase();
		} while (repositories.containsKey(id));
		ServerRepository repository = new ServerRepository(id, name, type, path);
		repositories.put(id, repository);
		repositoryBase(repository);
		return repository;
	}

	public synchronized void journal() {
		journalEntry++;
	}

	void checkRunning() throws GenericError {
		if (stopped) {
			throw new GenericError("The metadata server is stopped.");
		}
	}

	// ---- IServer

	@Override
	public int Status(String input, StringHolder output, String options) throws GenericError {
		checkRunning();
		boolean verify = options != null && options.contains("VerifyBackups");
		StringBuilder reply = new StringBuilder();
		for (Element request : children(parse("<Request>" + input + "</Request>").getDocumentElement())) {
			reply.append(toXml(status(request, verify)));
		}
		output.value = reply.toString();
		return 0;
	}

	@Override
	public synchronized int Pause(String options) throws GenericError {
		checkRunning();
		Element request = parse("<Request>" + options + "</Request>").getDocumentElement();
		for (Element element : children(request)) {
			if (element.getTagName().equalsIgnoreCase("SERVER") && element.hasAttribute("State")) {
				state = element.getAttribute("State").toUpperCase();
			} else if (element.getTagName().equalsIgnoreCase("PAUSECOMMENT")) {
				pauseComment = element.getTextContent();
			}
		}
		return 0;
	}

	@Override
	public synchronized int Resume(String options) throws GenericError {
		checkRunning();
		state = "ONLINE";
		pauseComment = "";
		return 0;
	}

	@Override
	public int Refresh(String options) throws GenericError {
		checkRunning();
		for (Element element : children(parse("<Request>" + options + "</Request>").getDocumentElement())) {
			String name = element.getTagName();
			if (name.equals("Backup")) {
				startBackup(element.getAttribute("Comment"), element.getAttribute("Reorg").startsWith("Y"),
						element.getAttribute("RegressionTestingDateTime"));
			} else if (name.equals("Recover")) {
				startRecovery(element);
			} else if (name.equals("Cancel")) {
				Operation operation = running;
				if (operation != null) {
					operation.cancelled = true;
				}
			} else if (name.equals("BackupConfiguration")) {
				synchronized (this) {
					for (String attribute : backupConfiguration.keySet()) {
						if (element.hasAttribute(attribute)) {
							backupConfiguration.put(attribute, element.getAttribute(attribute));
						}
					}
				}
			} else if (name.equals("Schedule")) {
				synchronized (this) {
					for (int day = 0; day < 7; day++) {
						schedule[day] = element.getAttribute("Weekday" + (day + 1));
					}
				}
			} else if (name.equalsIgnoreCase("OMA") && element.hasAttribute("ALERTEMAIL")) {
				synchronized (this) {
					alertEmail = element.getAttribute("ALERTEMAIL");
				}
			} else {
				refreshOther(element);
			}
		}
		return 0;
	}

	/**
	 * Refresh requests other than backup, recovery and configuration. SynchCheck compares, on every
	 * node of the cluster, the named repository with this node's; with SendAlerts="Y" a node that
	 * differs raises an alert. SERVER and CLUSTER have nothing to reload.
	 */
	protected void refreshOther(Element element) throws GenericError {
		if (element.getTagName().equals("SynchCheck")) {
			// The check is a journal entry of the cluster: every node reaches the same number.
			String name = element.getAttribute("ReposName");
			ServerRepository master = getRepositoryByName(name);
			journal();
			for (MetadataServer node : clusterPeers.isEmpty() ? java.util.Collections.singletonList(this) : clusterPeers) {
				node.synchCheck(name, master, "Y".equals(element.getAttribute("SendAlerts")), journalEntry);
			}
		}
	}

	/** The servers of the nodes of the cluster (this one among them), for SynchCheck. */
	public void setClusterPeers(List<MetadataServer> peers) {
		clusterPeers.clear();
		clusterPeers.addAll(peers);
	}

	/** A node of the same cluster: a server holding a copy of this one's repositories. */
	public synchronized MetadataServer replica() {
		MetadataServer replica = new MetadataServer();
		replica.repositories.clear();
		for (ServerRepository repository : repositories.values()) {
			replica.repositories.put(repository.getId(), repository.copy());
		}
		return replica;
	}

	/** Compares this node's repository with the master's, type by type (the containers). */
	private synchronized void synchCheck(String name, ServerRepository master, boolean alert, long entry) {
		journalEntry = entry;
		ServerRepository mine = getRepositoryByName(name);
		Map<String, Boolean> containers = new java.util.TreeMap<String, Boolean>();
		for (ServerRepository side : new ServerRepository[] { master, mine }) {
			for (ServerObject object : side == null ? new ArrayList<ServerObject>() : side.getObjects().values()) {
				containers.put(object.getType(), true);
			}
		}
		StringBuilder result = new StringBuilder();
		boolean same = master != null && mine != null;
		for (String type : containers.keySet()) {
			boolean ok = master != null && mine != null && sameObjects(master, mine, type);
			same &= ok;
			result.append("<Container Name=\"").append(type).append("\" Status=\"").append(ok ? "OK" : "ERROR").append("\"/>");
			if (!ok && alert) {
				alerts.add("The " + type + " objects of " + name + " differ from the master's.");
			}
		}
		synchResults.put(name, "<Repository Name=\"" + name + "\" Status=\"" + (same ? "OK" : "ERROR") + "\""
				+ (same ? "" : " Problem=\"The repository differs from the master's.\"") + ">" + result + "</Repository>");
	}

	private static boolean sameObjects(ServerRepository master, ServerRepository mine, String type) {
		return contents(master, type).equals(contents(mine, type));
	}

	/** The repository's objects of the type by id, each with its attributes and associations. */
	private static Map<String, String> contents(ServerRepository repository, String type) {
		Map<String, String> contents = new java.util.TreeMap<String, String>();
		for (ServerObject object : repository.getObjects().values()) {
			if (object.getType().equals(type)) {
				contents.put(object.getId(), object.getAttributes() + " " + object.getAssociations());
			}
		}
		return contents;
	}

	@Override
	public int Stop(String options) throws GenericError {
		checkRunning();
		stopped = true;
		return 0;
	}

	// ---- Status, element by element

	private synchronized Element status(Element request, boolean verify) throws GenericError {
		Document doc = request.getOwnerDocument();
		String name = request.getTagName();
		if (name.equals("PauseComment")) {
			request.setTextContent(pauseComment);
		} else if (name.equals("ServerState")) {
			request.setTextContent(state);
		} else if (name.equals("ModelVersion")) {
			request.setTextContent(modelVersion);
		} else if (name.equals("PlatformVersion")) {
			request.setTextContent(platformVersion);
		} else if (name.equals("OMA")) {
			fill(request, "ALERTEMAIL", alertEmail);
			fill(request, "SERVER_STARTED", sasDateTime(started));
			fill(request, "CURRENT_TIME", sasDateTime(new Date()));
			fill(request, "SERVERSTARTPATH", serverPath);
			fill(request, "JOURNALENTRYNUMBER", Long.toString(journalEntry));
		} else if (name.equals("ClusterState")) {
			request.setTextContent(clusterGuid.isEmpty() ? "" : (hasQuorum() ? "QUORUM" : "NOQUORUM"));
		} else if (name.equals("Cluster")) {
			fill(request, "Defined_Nodes", Integer.toString(clusterNodes.size()));
			fill(request, "Current_Nodes", Integer.toString(activeNodes()));
			fill(request, "Has_Quorum", hasQuorum() ? "YES" : "NO");
			fill(request, "ClusterGUID", clusterGuid);
			if (request.hasAttribute("List")) {
				for (String[] node : clusterNodes) {
					if ("Y".equals(node[3])) {
						Element active1 = doc.createElement("ClusterNode");
						active1.setAttribute("Name", node[0]);
						active1.setAttribute("Self", node[4]);
						request.appendChild(active1);
					}
				}
				for (String[] node : clusterNodes) {
					Element defined = doc.createElement("ClusterDefn");
					defined.setAttribute("Name", node[0]);
					defined.setAttribute("Host", node[1]);
					defined.setAttribute("Port", node[2]);
					request.appendChild(defined);
				}
			}
		} else if (name.equals("Backup")) {
			Operation operation = running;
			boolean isRunning = operation != null && operation.backup;
			fill(request, "BytesToCopy", isRunning ? Long.toString(operation.bytesToCopy) : "0");
			fill(request, "BytesCopied", isRunning ? Long.toString(operation.bytesCopied()) : "0");
			fill(request, "IsRunning", isRunning ? "Y" : "N");
		} else if (name.equals("BackupConfiguration")) {
			for (Map.Entry<String, String> entry : backupConfiguration.entrySet()) {
				request.setAttribute(entry.getKey(), entry.getValue());
			}
		} else if (name.equals("Schedule")) {
			for (int day = 0; day < 7; day++) {
				request.setAttribute("Weekday" + (day + 1), schedule[day]);
			}
		} else if (name.equals("MetadataServerBackupHistory")) {
			return history(request, verify);
		} else if (name.equals("MetadataServerBackupManifest") || name.equals("MetadataServerRecoveryManifest")) {
			return manifest(request, verify);
		} else {
			return statusOther(request);
		}
		return request;
	}

	/**
	 * Status requests of other elements. ReposId Path: the id of the repository on disk at the path,
	 * or an empty id (the directory exists, empty). Others are answered as they came.
	 */
	protected Element statusOther(Element request) throws GenericError {
		if (request.getTagName().equals("SynchCheck")) {
			for (Element results : children(request)) {
				String result = synchResults.get(results.getAttribute("ReposName"));
				if (result != null) {
					results.appendChild(request.getOwnerDocument().importNode(parse(result).getDocumentElement(), true));
				}
			}
		} else if (request.getTagName().equals("Scheduler")) {
			for (Element conditions : children(request)) {
				for (String alert : alerts) {
					Element condition = request.getOwnerDocument().createElement("AlertCondition");
					condition.setTextContent(alert);
					conditions.appendChild(condition);
				}
			}
		}
		if (request.getTagName().equals("ReposId")) {
			request.setAttribute("ReposId", "");
			request.setAttribute("Exists", "Yes");
			for (ServerRepository repository : disk().values()) {
				if (repository.getAttributes().get("Path").equals(request.getAttribute("Path"))) {
					request.setAttribute("ReposId", repository.getId());
				}
			}
		}
		return request;
	}

	private int activeNodes() {
		int active = 0;
		for (String[] node : clusterNodes) {
			active += "Y".equals(node[3]) ? 1 : 0;
		}
		return active;
	}

	private boolean hasQuorum() {
		return activeNodes() * 2 > clusterNodes.size();
	}

	private static void fill(Element request, String attribute, String value) {
		if (request.hasAttribute(attribute)) {
			request.setAttribute(attribute, value);
		}
	}

	/** The history, whole or the entries that its XPath selects; BackupPath registers a backup on disk first. */
	private Element history(Element request, boolean verify) throws GenericError {
		if (request.hasAttribute("BackupPath")) {
			register(request.getAttribute("BackupPath"));
		}
		Element reply = request.getOwnerDocument().createElement("MetadataServerBackupHistory");
		Element manifest = historyManifest(request.getOwnerDocument(), verify);
		if (!request.hasAttribute("XPath")) {
			reply.appendChild(manifest);
			return reply;
		}
		if (request.hasAttribute("BackupPath")) {
			for (Element entry : children((Element) manifest.getFirstChild())) {
				if (entry.getAttribute("Directory").equals(request.getAttribute("BackupPath"))) {
					reply.appendChild(entry);
				}
			}
			return reply;
		}
		String xpath = request.getAttribute("XPath").replace("POSITION()", "position()").replace("LAST()", "last()");
		try {
			Document holder = newDocument();
			holder.appendChild(holder.importNode(manifest, true));
			NodeList selected = (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, holder,
					XPathConstants.NODESET);
			for (int i = 0; i < selected.getLength(); i++) {
				reply.appendChild(request.getOwnerDocument().importNode(selected.item(i), true));
			}
		} catch (Exception e) {
			throw new GenericError("Invalid XPath " + xpath + ": " + e.getMessage());
		}
		return reply;
	}

	private Element historyManifest(Document doc, boolean verify) {
		Element manifest = doc.createElement("MetadataServerBackupManifest");
		Element backups = doc.createElement("Backups");
		manifest.appendChild(backups);
		for (Element entry : history) {
			backups.appendChild(copy(doc, entry, verify));
		}
		return manifest;
	}

	/** A history entry for a reply; a backup's with its verification when asked for. */
	private Element copy(Document doc, Element entry, boolean verify) {
		Element copy = (Element) doc.importNode(entry, true);
		if (verify && copy.getTagName().equals("Backup")) {
			copy.setAttribute("Verify", verify(copy));
		}
		return copy;
	}

	private String verify(Element backup) {
		if (!disk.containsKey(backup.getAttribute("Directory"))) {
			return "Offline";
		}
		return "Successful".equals(backup.getAttribute("Status")) ? "Successful" : "Failed";
	}

	/** The server's manifest, or the manifest of the backup or recovery that the request names. */
	private Element manifest(Element request, boolean verify) throws GenericError {
		Document doc = request.getOwnerDocument();
		Element manifest = doc.createElement(request.getTagName());
		Element server = doc.createElement("MetadataServer");
		server.setAttribute("GUID", guid);
		server.setAttribute("ClusterGUID", clusterGuid);
		manifest.appendChild(server);
		Element backups = doc.createElement("Backups");
		manifest.appendChild(backups);
		Collection<ServerRepository> listed = repositories.values();
		Element selected = null;
		for (Element entry : history) {
			boolean match = entry.getTagName().equals("Backup")
					? entry.getAttribute("Name").equals(request.getAttribute("BackupName"))
							|| entry.getAttribute("Directory").equals(request.getAttribute("BackupPath"))
					: entry.getAttribute("Name").equals(request.getAttribute("RecoveryName"))
							|| entry.getAttribute("Directory").equals(request.getAttribute("RecoveryPath"));
			if (match) {
				selected = entry;
			}
		}
		String path = request.getAttribute("BackupPath");
		if (selected == null && disk.containsKey(path)) {
			selected = disk.get(path).entry;
		}
		boolean named = request.hasAttribute("BackupName") || request.hasAttribute("BackupPath")
				|| request.hasAttribute("RecoveryName") || request.hasAttribute("RecoveryPath");
		if (named && selected == null) {
			throw new GenericError("No backup or recovery found for " + toXml(request));
		}
		if (selected != null) {
			Backup backup = disk.get(selected.getTagName().equals("Backup") ? selected.getAttribute("Directory")
					: selected.getAttribute("BackupPath"));
			if (backup != null) {
				listed = backup.repositories.values();
				server.setAttribute("GUID", backup.guid);
				server.setAttribute("ClusterGUID", backup.clusterGuid);
			}
			backups.appendChild(copy(doc, selected, verify));
		}
		for (ServerRepository repository : listed) {
			Element element = doc.createElement("Repository");
			element.setAttribute("Name", repository.getId());
			element.setAttribute("RepositoryName", repository.getName());
			element.setAttribute("RepositoryType", repository.getType());
			element.setAttribute("RepositoryDesc", repository.getAttributes().get("Desc"));
			element.setAttribute("Path", repository.getAttributes().get("Path"));
			server.appendChild(element);
		}
		return manifest;
	}

	// ---- backups and recoveries

	/** A running backup or recovery. */
	private static final class Operation {
		final boolean backup;
		final Element entry;
		final long start = System.currentTimeMillis();
		final long millis;
		final long bytesToCopy;
		volatile boolean cancelled;

		Operation(boolean backup, Element entry, long millis, long bytesToCopy) {
			this.backup = backup;
			this.entry = entry;
			this.millis = millis;
			this.bytesToCopy = bytesToCopy;
		}

		long bytesCopied() {
			return Math.min(bytesToCopy, bytesToCopy * (System.currentTimeMillis() - start) / Math.max(1, millis));
		}
	}

	/** A backup on disk: its history entry, the ids it was taken under and a copy of the repositories. */
	private static final class Backup {
		Element entry;
		String guid;
		String clusterGuid;
		Map<String, ServerRepository> repositories = new LinkedHashMap<String, ServerRepository>();
	}

	private synchronized void startBackup(String comment, boolean reorg, String seed) throws GenericError {
		if (running != null) {
			throw new GenericError("A backup or recovery is already running.");
		}
		Date start = new Date();
		if (seed != null && !seed.isEmpty()) {
			try {
				start = new SimpleDateFormat("ddMMMyyyy:HH:mm:ss", java.util.Locale.ENGLISH).parse(seed);
			} catch (java.text.ParseException e) {
				throw new GenericError("Invalid RegressionTestingDateTime " + seed);
			}
		}
		String stamp = new SimpleDateFormat("yyyy-MM-dd'T'HH_mm_ss").format(start);
		String name = stamp;
		for (int n = 1; nameUsed(name); n++) {
			name = stamp + "_" + n;
		}
		Element entry = historyDocument.createElement("Backup");
		entry.setAttribute("Name", name);
		entry.setAttribute("Directory", backupConfiguration.get("BackupLocation") + "/" + name);
		entry.setAttribute("Comment", comment);
		entry.setAttribute("Reorg", reorg ? "Y" : "N");
		entry.setAttribute("StartDateTime", iso8601(start));
		entry.setAttribute("StartingUserID", currentUser());
		entry.setAttribute("Status", "Started");
		long size = 0;
		Backup backup = new Backup();
		backup.entry = entry;
		backup.guid = guid;
		backup.clusterGuid = clusterGuid;
		for (ServerRepository repository : repositories.values()) {
			ServerRepository copy = repository.copy();
			backup.repositories.put(copy.getId(), copy);
			long repositorySize = size(copy);
			Element element = historyDocument.createElement("Repository");
			element.setAttribute("Name", copy.getId());
			element.setAttribute("Size", Long.toString(repositorySize));
			entry.appendChild(element);
			size += repositorySize;
		}
		entry.setAttribute("Size", Long.toString(size));
		history.add(entry);
		final Operation operation = new Operation(true, entry, operationMillis, size);
		running = operation;
		run(operation, backup);
	}

	/** The size of a repository's files: a header and a block per object. */
	private static long size(ServerRepository repository) {
		return 8192L + 512L * repository.getObjects().size();
	}

	private boolean nameUsed(String name) {
		for (Element entry : history) {
			if (entry.getAttribute("Name").equals(name)) {
				return true;
			}
		}
		return false;
	}

	private synchronized void startRecovery(Element request) throws GenericError {
		if (running != null) {
			throw new GenericError("A backup or recovery is already running.");
		}
		Backup backup = disk.get(request.getAttribute("BackupPath"));
		if (backup == null) {
			throw new GenericError("No backup at " + request.getAttribute("BackupPath"));
		}
		if (!"Y".equals(request.getAttribute("IgnoreVerify")) && !"Successful".equals(backup.entry.getAttribute("Status"))) {
			throw new GenericError("The backup at " + request.getAttribute("BackupPath") + " did not verify.");
		}
		Date start = new Date();
		Element entry = historyDocument.createElement("Recovery");
		entry.setAttribute("Name", new SimpleDateFormat("yyyy-MM-dd'T'HH_mm_ss_SSS").format(start));
		entry.setAttribute("BackupPath", request.getAttribute("BackupPath"));
		for (String attribute : new String[] { "Comment", "IncludeAllConfigFiles", "PauseComment", "Reorg", "RollForward" }) {
			entry.setAttribute(attribute, request.getAttribute(attribute));
		}
		entry.setAttribute("Reorg", request.getAttribute("Reorg").startsWith("Y") ? "Y" : "N");
		entry.setAttribute("StartDateTime", iso8601(start));
		entry.setAttribute("StartingUserID", currentUser());
		entry.setAttribute("Status", "Started");
		for (ServerRepository repository : backup.repositories.values()) {
			Element element = historyDocument.createElement("Repository");
			element.setAttribute("Name", repository.getId());
			element.setAttribute("Size", Long.toString(size(repository)));
			entry.appendChild(element);
		}
		history.add(entry);
		Operation operation = new Operation(false, entry, operationMillis, 0);
		running = operation;
		state = "RECOVERY";
		run(operation, backup);
	}

	private void run(final Operation operation, final Backup backup) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				while (!operation.cancelled && System.currentTimeMillis() - operation.start < operation.millis) {
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						operation.cancelled = true;
					}
				}
				finish(operation, backup);
			}
		}, "metadata server " + (operation.backup ? "backup" : "recovery"));
		thread.setDaemon(true);
		thread.start();
	}

	private void finish(Operation operation, Backup backup) {
		synchronized (this) {
			running = null;
			if (operation.cancelled) {
				operation.entry.setAttribute("Status", "Cancelled");
				if (!operation.backup) {
					state = "ONLINE";
				}
				return;
			}
			operation.entry.setAttribute("Status", "Successful");
			if (operation.backup) {
				disk.put(operation.entry.getAttribute("Directory"), backup);
				return;
			}
			// A recovery puts the backup's repositories back, then a backup of the recovered
			// server follows.
			repositories.clear();
			for (ServerRepository repository : backup.repositories.values()) {
				ServerRepository copy = repository.copy();
				repositories.put(copy.getId(), copy);
			}
			String comment = operation.entry.getAttribute("PauseComment");
			state = comment.isEmpty() ? "ONLINE" : "ADMIN";
			pauseComment = comment;
		}
		try {
			startBackup(operation.entry.getAttribute("Comment"), false, null);
		} catch (GenericError e) {
			// Another operation started first; the recovery stands without its backup.
		}
	}

	/** Registers a backup on disk at the directory into the history, unless it is listed already. */
	private void register(String directory) throws GenericError {
		Backup backup = disk.get(directory);
		if (backup == null) {
			throw new GenericError("No backup at " + directory);
		}
		if (!history.contains(backup.entry)) {
			history.add(backup.entry);
		}
	}

	/** Removes a backup from the history; it stays on disk and can be registered again. */
	public void forget(String directory) {
		for (Element entry : history) {
			if (entry.getAttribute("Directory").equals(directory)) {
				history.remove(entry);
			}
		}
	}

	private String currentUser() {
		String user = CURRENT_USER.get();
		return user == null ? "" : user;
	}

	/** The identity the current request runs as (the connection sets it). */
	private static final ThreadLocal<String> CURRENT_USER = new ThreadLocal<String>();

	public static void setCurrentUser(String user) {
		CURRENT_USER.set(user);
	}

	// ---- XML

	static String sasDateTime(Date date) {
		return Double.toString(date.getTime() / 1000.0 + SECONDS_1960_TO_1970);
	}

	static String iso8601(Date date) {
		String text = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(date);
		return text.substring(0, text.length() - 2) + ":" + text.substring(text.length() - 2);
	}

	static Document newDocument() {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static Document parse(String xml) throws GenericError {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			throw new GenericError("Invalid XML: " + e.getMessage());
		}
	}

	public static List<Element> children(Element parent) {
		List<Element> children = new ArrayList<Element>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				children.add((Element) node);
			}
		}
		return children;
	}

	public static String toXml(Node node) {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(node), new StreamResult(writer));
			return writer.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
