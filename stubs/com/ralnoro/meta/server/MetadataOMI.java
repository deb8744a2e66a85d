/*
 * Stand-in for the metadata server: part of a small working in-memory replacement of the metadata
 * server (see README, "Stand-ins in stubs/").
 */
package com.ralnoro.meta.server;

import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfStringHolder;
import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.meta.SASOMI.ISecurityAdmin;
import com.ralnoro.meta.SASOMI.ISecurityAdminPackage.SECAD_ACT_ALREADY_EXISTS;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.omg.CORBA.StringHolder;
import org.omg.CORBA.portable.ObjectImpl;
import org.w3c.dom.Element;

/** The metadata interface of the server: its repositories' objects, read and written as XML. */
public class MetadataOMI extends ObjectImpl implements IOMI, ISecurityAdmin {

	private final MetadataServer server;

	MetadataOMI(MetadataServer server) {
		this.server = server;
	}

	@Override
	public String[] _ids() {
		return new String[] { "IDL:SASOMI/IOMI:1.0", "IDL:SASOMI/ISecurityAdmin:1.0" };
	}

	/**
	 * AnalyzeMetadata and RepairMetadata of a repository. VerifyAssociations counts the association
	 * links (Total), those to objects that do not exist (Broken, which a repair removes: Deleted) and
	 * those between two repositories neither of which is the foundation, which the others build on
	 * (Suspect). VerifyMetadataFiles counts the objects filed in a repository whose id space is not
	 * theirs (Errors, which a repair files again under a new id of the repository: Repairs) and the
	 * objects without a name (Warnings, which a repair gives the empty name: Repairs too).
	 */
	String doRequest(Element method) throws GenericError {
		String name = method.getTagName();
		if (name.equals("UndoCheckoutLogical")) {
			return undoCheckout(method);
		}
		if (name.equals("ReplicateMetadata")) {
			// An upgrade in place (or forced) brings each repository listed to the server's format.
			synchronized (server) {
				for (Element metadata : MetadataServer.children(method)) {
					for (Element base : metadata.getTagName().equals("Metadata") ? MetadataServer.children(metadata)
							: new ArrayList<Element>()) {
						ServerRepository repository = server.getRepository(base.getAttribute("Id"));
						if (repository == null) {
							throw new GenericError("No repository " + base.getAttribute("Id"));
						}
						repository.getAttributes().put("RepositoryFormat", ServerRepository.FORMAT);
					}
				}
			}
			return "<ReplicateMetadata><Metadata/></ReplicateMetadata>";
		}
		if (!name.equals("AnalyzeMetadata") && !name.equals("RepairMetadata")) {
			throw new GenericError("Unsupported request " + name);
		}
		boolean repair = name.equals("RepairMetadata");
		String reposId = null;
		String option = null;
		for (Element part : MetadataServer.children(method)) {
			if (part.getTagName().equals("ReposId")) {
				reposId = part.getTextContent().trim();
			} else if (part.getTagName().equals("Options") && !MetadataServer.children(part).isEmpty()) {
				option = MetadataServer.children(part).get(0).getTagName();
			}
		}
		StringBuilder warnings = new StringBuilder();
		StringBuilder statistics = new StringBuilder("<Statistics");
		synchronized (server) {
			ServerRepository repository = server.getRepository(reposId);
			if (repository == null) {
				throw new GenericError("No repository " + reposId);
			}
			if ("VerifyAssociations".equals(option)) {
				int total = 0;
				int broken = 0;
				int suspect = 0;
				for (ServerObject object : repository.getObjects().values()) {
					for (Map.Entry<String, List<String>> association : object.getAssociations().entrySet()) {
						for (Iterator<String> ids = association.getValue().iterator(); ids.hasNext();) {
							String id = ids.next();
							total++;
							if (server.getObject(id) == null) {
								broken++;
								warnings.append(warning("WARN", object.getType() + " " + object.getId() + " "
										+ association.getKey() + " leads to the missing object " + id + "."));
								if (repair) {
									ids.remove();
								}
							} else if (!id.startsWith(repository.getShortId()) && !repository.getType().equals("FOUNDATION")
									&& !server.getRepository(id.substring(0, 8)).getType().equals("FOUNDATION")) {
								suspect++;
							}
						}
					}
				}
				statistics.append(repair ? attribute("Deleted", broken) : attribute("Broken", broken) + attribute("Suspect", suspect));
				statistics.append(attribute("Total", total));
			} else if ("VerifyMetadataFiles".equals(option)) {
				int errors = 0;
				int unnamed = 0;
				for (ServerObject object : new ArrayList<ServerObject>(repository.getObjects().values())) {
					if (object.getAttribute("Name") == null) {
						unnamed++;
						if (repair) {
							object.setAttribute("Name", "");
						}
					}
					if (!object.getId().startsWith(repository.getShortId() + ".")) {
						errors++;
						warnings.append(warning("ERROR", object.getType() + " " + object.getId()
								+ " is filed in the wrong repository."));
						if (repair) {
							refile(repository, object);
						}
					}
				}
				statistics.append(attribute("Errors", repair ? 0 : errors)).append(attribute("Warnings", repair ? 0 : unnamed))
						.append(attribute("Repairs", repair ? errors + unnamed : 0));
			} else {
				throw new GenericError("Unsupported option " + option);
			}
		}
		statistics.append("/>");
		return "<" + name + "><Metadata>" + statistics + "</Metadata>"
				+ (warnings.length() > 0 ? "<OmiWarnings>" + warnings + "</OmiWarnings>" : "") + "</" + name + ">";
	}

	/**
	 * Undoes the checkouts into a project repository: the saved states it holds (TextStores named
	 * SavedPrimaryState) are deleted and the objects checked out to it are released.
	 */
	private String undoCheckout(Element method) throws GenericError {
		String projectId = null;
		for (Element part : MetadataServer.children(method)) {
			if (part.getTagName().equals("ProjectReposId")) {
				projectId = part.getTextContent().trim();
			}
		}
		synchronized (server) {
			ServerRepository project = server.getRepository(projectId);
			if (project == null) {
				throw new GenericError("No repository " + projectId);
			}
			for (ServerObject object : server.getObjects(project.getId(), "TextStore")) {
				if ("SavedPrimaryState".equals(object.getAttribute("Name"))) {
					server.deleteObject(object.getId());
				}
			}
			for (ServerObject object : server.getObjects(null, null)) {
				String state = object.getAttribute("ChangeState");
				if (state != null && state.contains(project.getShortId())) {
					object.getAttributes().remove("ChangeState");
				}
			}
		}
		return "<UndoCheckoutLogical><Metadata/></UndoCheckoutLogical>";
	}

	private static String attribute(String name, int value) {
		return " " + name + "=\"" + value + "\"";
	}

	private static String warning(String severity, String text) {
		return "<Warning Name=\"" + severity + "\" Desc=\"" + escape(text) + "\"/>";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}

	/** The Id of an element, also when written ID. */
	private static String id(Element element) {
		return element.hasAttribute("Id") ? element.getAttribute("Id") : element.getAttribute("ID");
	}

	/** Files a misfiled object again under a new id of the repository and points every link at it. */
	private void refile(ServerRepository repository, ServerObject object) {
		ServerObject refiled = repository.newObject(object.getType());
		refiled.getAttributes().putAll(object.getAttributes());
		refiled.getAssociations().putAll(object.getAssociations());
		repository.getObjects().remove(object.getId());
		for (ServerRepository each : server.getRepositories().values()) {
			for (ServerObject other : each.getObjects().values()) {
				for (List<String> ids : other.getAssociations().values()) {
					Collections.replaceAll(ids, object.getId(), refiled.getId());
				}
			}
		}
	}

	/**
	 * Adds the objects that the XML describes: each element an object of its type with its
	 * attributes, each child element an association holding references (ObjRef or Objref, or the
	 * Id of an existing object) or new objects. A RepositoryBase added to the repository manager
	 * registers a repository. The reply is the XML with the new ids filled in.
	 */
	@Override
	public int AddMetadata(String inMetadata, String reposId, StringHolder outMetadata, String ns, int flags,
			String options) throws GenericError {
		server.checkRunning();
		Element root = MetadataServer.parse("<Metadata>" + inMetadata + "</Metadata>").getDocumentElement();
		synchronized (server) {
			Map<String, String> ids = new HashMap<String, String>();
			for (Element element : MetadataServer.children(root)) {
				if (element.getTagName().equals("RepositoryBase")) {
					server.registerRepository(element);
				} else {
					add(element, reposId, ids);
				}
			}
			resolve(ids);
		}
		outMetadata.value = inner(root);
		return 0;
	}

	private String add(Element element, String reposId, Map<String, String> ids) throws GenericError {
		ServerRepository repository = server.getRepository(reposId);
		if (repository == null) {
			throw new GenericError("No repository " + reposId);
		}
		ServerObject object = server.addObject(repository.getId(), element.getTagName());
		String temporary = id(element);
		if (!temporary.isEmpty()) {
			ids.put(temporary, object.getId());
		}
		element.setAttribute("Id", object.getId());
		element.removeAttribute("ID");
		update(object, element, reposId, ids);
		return object.getId();
	}

	/** Sets the element's attributes on the object and adds the associations of its children. */
	private void update(ServerObject object, Element element, String reposId, Map<String, String> ids)
			throws GenericError {
		for (int i = 0; i < element.getAttributes().getLength(); i++) {
			String name = element.getAttributes().item(i).getNodeName();
			if (!name.equals("Id") && !name.equals("ID") && !name.equals("ObjRef") && !name.equals("Objref")) {
				object.setAttribute(name, element.getAttributes().item(i).getNodeValue());
			}
		}
		for (Element association : MetadataServer.children(element)) {
			for (Element target : MetadataServer.children(association)) {
				String id = target.hasAttribute("ObjRef") ? target.getAttribute("ObjRef")
						: target.hasAttribute("Objref") ? target.getAttribute("Objref") : id(target);
				if (server.getObject(id) != null) {
					object.associate(association.getTagName(), id);
				} else if (ids.containsKey(id) && target.getAttributes().getLength() == 1) {
					object.associate(association.getTagName(), ids.get(id));
				} else {
					object.associate(association.getTagName(), add(target, reposId, ids));
				}
			}
		}
		server.linkInverses(object);
	}

	/** Points references to temporary ids ($1) at the objects made for them. */
	private void resolve(Map<String, String> ids) {
		for (ServerRepository repository : server.getRepositories().values()) {
			for (ServerObject object : repository.getObjects().values()) {
				for (List<String> list : object.getAssociations().values()) {
					for (int i = 0; i < list.size(); i++) {
						if (ids.containsKey(list.get(i))) {
							list.set(i, ids.get(list.get(i)));
						}
					}
				}
			}
		}
	}

	private static String inner(Element root) {
		StringBuilder xml = new StringBuilder();
		for (Element element : MetadataServer.children(root)) {
			xml.append(MetadataServer.toXml(element));
		}
		return xml.toString();
	}

	/** Changes the attributes (and adds the associations) of each object the XML names by Id. */
	@Override
	public int UpdateMetadata(String inMetadata, StringHolder outMetadata, String ns, int flags, String options)
			throws GenericError {
		server.checkRunning();
		Element root = MetadataServer.parse("<Metadata>" + inMetadata + "</Metadata>").getDocumentElement();
		synchronized (server) {
			for (Element element : MetadataServer.children(root)) {
				String id = id(element);
				if (element.getTagName().equals("RepositoryBase")) {
					server.updateRepository(id, element);
					continue;
				}
				ServerObject object = server.getObject(id);
				if (object == null) {
					throw new GenericError("No object " + id);
				}
				server.journal();
				update(object, element, id.substring(0, 8), new HashMap<String, String>());
			}
		}
		outMetadata.value = inner(root);
		return 0;
	}

	/**
	 * Deletes each object the XML names by Id. A RepositoryBase is unregistered; with the flag 32
	 * its contents are deleted too, else they stay on disk to be registered again.
	 */
	@Override
	public int DeleteMetadata(String inMetadata, StringHolder outMetadata, String ns, int flags, String options)
			throws GenericError {
		server.checkRunning();
		Element root = MetadataServer.parse("<Metadata>" + inMetadata + "</Metadata>").getDocumentElement();
		for (Element element : MetadataServer.children(root)) {
			String id = id(element);
			if (element.getTagName().equals("RepositoryBase")) {
				server.unregisterRepository(id, (flags & 32) != 0);
			} else if (!server.deleteObject(id)) {
				throw new GenericError("No object " + id);
			}
		}
		outMetadata.value = inner(root);
		return 0;
	}

	/** The attributes of the object the XML names by Id; for the repository manager, its details. */
	@Override
	public int GetMetadata(String inMetadata, StringHolder outMetadata, String ns, int flags, String options)
			throws GenericError {
		server.checkRunning();
		Element element = MetadataServer.parse(inMetadata).getDocumentElement();
		String id = id(element);
		synchronized (server) {
			if (element.getTagName().equals("RepositoryMgrBase")) {
				ServerRepository manager = server.getRepository(id);
				element.setAttribute("Name", manager.getName());
				element.setAttribute("Desc", manager.getAttributes().get("Desc"));
				element.setAttribute("RepositoryPath", manager.getAttributes().get("Path"));
				element.setAttribute("RepositoryEngine", manager.getAttributes().get("Engine"));
				element.setAttribute("RepositoryOptions", manager.getAttributes().get("Options"));
				element.setAttribute("RepositoryFormat", manager.getAttributes().get("RepositoryFormat"));
				element.setAttribute("RepositoryLibref", "RPOSMGR");
			} else {
				ServerObject object = server.getObject(id);
				if (object == null) {
					throw new GenericError("No object " + id);
				}
				for (Map.Entry<String, String> attribute : object.getAttributes().entrySet()) {
					element.setAttribute(attribute.getKey(), attribute.getValue());
				}
			}
		}
		outMetadata.value = MetadataServer.toXml(element);
		return 0;
	}

	/** The objects of the type in the repository, each as an element with its Id and Name. */
	@Override
	public int GetMetadataObjects(String reposId, String type, StringHolder objects, String ns, int flags,
			String options) throws GenericError {
		server.checkRunning();
		StringBuilder xml = new StringBuilder("<Objects>");
		for (ServerObject object : server.getObjects(reposId, type)) {
			xml.append("<").append(type).append(" Id=\"").append(object.getId()).append("\" Name=\"")
					.append(escape(String.valueOf(object.getAttribute("Name"))))
					.append("\"/>");
		}
		objects.value = xml.append("</Objects>").toString();
		return 0;
	}

	// ---- security administration: access control templates are AccessControlTemplate objects of
	// their repository; authorizations are kept on the object they are set on.

	private final Map<String, String> transactions = new HashMap<String, String>();
	private int nextTransaction = 1;

	/** Opens a transaction on the resource ("" for the template that the transaction makes). */
	@Override
	public synchronized void BeginTransactionContext(String resource, int flags, StringHolder transactionContext)
			throws GenericError {
		server.checkRunning();
		transactionContext.value = "T" + nextTransaction++;
		transactions.put(transactionContext.value, resource);
	}

	@Override
	public synchronized void EndTransactionContext(String transactionContext, String options, int flags)
			throws GenericError {
		transactions.remove(transactionContext);
	}

	/** The object that a resource names ("OMSOBJ:Type/id", an id, or "" for the transaction's own). */
	private ServerObject resource(String transactionContext, String resource) throws GenericError {
		if (resource == null || resource.isEmpty()) {
			resource = transactions.get(transactionContext);
		}
		if (resource == null) {
			throw new GenericError("No resource given.");
		}
		ServerObject object = server.getObject(resource.substring(resource.lastIndexOf('/') + 1));
		if (object == null) {
			throw new GenericError("No object " + resource);
		}
		return object;
	}

	@Override
	public synchronized void SetAuthorizationsOnObj(String transactionContext, String resource, int flags,
			String[][] authorizations) throws GenericError {
		server.checkRunning();
		ServerObject object = resource(transactionContext, resource);
		StringBuilder text = new StringBuilder(String.valueOf(object.getAttribute("Authorizations")).replace("null", ""));
		for (String[] authorization : authorizations) {
			text.append(String.join(",", authorization)).append(';');
		}
		object.setAttribute("Authorizations", text.toString());
		server.journal();
	}

	@Override
	public synchronized void ApplyACTToObj(String transactionContext, String resource, int flags, String act)
			throws GenericError {
		server.checkRunning();
		resource(transactionContext, resource).associate("AccessControls", resource(transactionContext, act).getId());
		server.journal();
	}

	private static String value(String[][] attributes, String name) {
		for (String[] attribute : attributes) {
			if (attribute[0].equalsIgnoreCase(name)) {
				return attribute[1];
			}
		}
		return null;
	}

	@Override
	public synchronized void CreateAccessControlTemplate(String transactionContext, String repository,
			String[][] attributes) throws GenericError, SECAD_ACT_ALREADY_EXISTS {
		server.checkRunning();
		String reposId = repository.substring(repository.indexOf(':') + 1);
		String name = value(attributes, "NAME");
		for (ServerObject act : server.getObjects(reposId, "AccessControlTemplate")) {
			if (act.getAttribute("Name").equals(name)) {
				throw new SECAD_ACT_ALREADY_EXISTS(name);
			}
		}
		ServerObject act = server.addObject(reposId, "AccessControlTemplate").setAttribute("Name", name)
				.setAttribute("Use", String.valueOf(value(attributes, "USE")).replace("null", ""))
				.setAttribute("Desc", String.valueOf(value(attributes, "DESC")).replace("null", ""));
		transactions.put(transactionContext, act.getId());
	}

	@Override
	public synchronized void SetAccessControlTemplateAttribs(String transactionContext, String act,
			String[][] attributes) throws GenericError {
		server.checkRunning();
		ServerObject template = resource(transactionContext, act);
		for (String[] attribute : attributes) {
			String name = attribute[0].substring(0, 1) + attribute[0].substring(1).toLowerCase();
			template.setAttribute(name, attribute[1]);
		}
		server.journal();
	}

	/** Rows of the repository's templates: repository, id, name, description, use. */
	@Override
	public synchronized void GetAccessControlTemplateList(String transactionContext, String repository, int flags,
			VariableArray2dOfStringHolder list) throws GenericError {
		server.checkRunning();
		String reposId = repository.substring(repository.indexOf(':') + 1);
		List<String[]> rows = new ArrayList<String[]>();
		for (ServerObject act : server.getObjects(reposId, "AccessControlTemplate")) {
			rows.add(new String[] { reposId, act.getId(), act.getAttribute("Name"), act.getAttribute("Desc"),
					act.getAttribute("Use") });
		}
		list.value = rows.toArray(new String[rows.size()][]);
	}
}
