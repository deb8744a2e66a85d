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
	 * those to objects of other repositories (Suspect). VerifyMetadataFiles counts the objects filed
	 * in a repository whose id space is not theirs (Errors, which a repair files again under a new id
	 * of the repository: Repairs) and the objects without a name (Warnings).
	 */
	String doRequest(Element method) throws GenericError {
		String name = method.getTagName();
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
							} else if (!id.startsWith(repository.getShortId())) {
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
					if (!object.getId().startsWith(repository.getShortId() + ".")) {
						errors++;
						warnings.append(warning("ERROR", object.getType() + " " + object.getId()
								+ " is filed in the wrong repository."));
						if (repair) {
							refile(repository, object);
						}
					}
					if (object.getAttribute("Name") == null) {
						unnamed++;
					}
				}
				statistics.append(attribute("Errors", repair ? 0 : errors)).append(attribute("Warnings", unnamed))
						.append(attribute("Repairs", repair ? errors : 0));
			} else {
				throw new GenericError("Unsupported option " + option);
			}
		}
		statistics.append("/>");
		return "<" + name + "><Metadata>" + statistics + "</Metadata>"
				+ (warnings.length() > 0 ? "<OmiWarnings>" + warnings + "</OmiWarnings>" : "") + "</" + name + ">";
	}

	private static String attribute(String name, int value) {
		return " " + name + "=\"" + value + "\"";
	}

	private static String warning(String severity, String text) {
		return "<Warning Name=\"" + severity + "\" Desc=\"" + text.replace("&", "&amp;").replace("\"", "&quot;")
				.replace("<", "&lt;") + "\"/>";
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

	@Override
	public int AddMetadata(String inMetadata, String reposId, StringHolder outMetadata, String ns, int flags,
			String options) throws GenericError {
		throw new GenericError("Unsupported request AddMetadata");
	}

	@Override
	public int UpdateMetadata(String inMetadata, StringHolder outMetadata, String ns, int flags, String options)
			throws GenericError {
		throw new GenericError("Unsupported request UpdateMetadata");
	}

	@Override
	public int DeleteMetadata(String inMetadata, StringHolder outMetadata, String ns, int flags, String options)
			throws GenericError {
		throw new GenericError("Unsupported request DeleteMetadata");
	}

	@Override
	public int GetMetadata(String inMetadata, StringHolder outMetadata, String ns, int flags, String options)
			throws GenericError {
		throw new GenericError("Unsupported request GetMetadata");
	}

	@Override
	public int GetMetadataObjects(String reposId, String type, StringHolder objects, String ns, int flags,
			String options) throws GenericError {
		throw new GenericError("Unsupported request GetMetadataObjects");
	}

	@Override
	public void BeginTransactionContext(String resource, int flags, StringHolder transactionContext)
			throws GenericError {
		throw new GenericError("Unsupported request BeginTransactionContext");
	}

	@Override
	public void EndTransactionContext(String transactionContext, String options, int flags) throws GenericError {
		throw new GenericError("Unsupported request EndTransactionContext");
	}

	@Override
	public void SetAuthorizationsOnObj(String transactionContext, String resource, int flags,
			String[][] authorizations) throws GenericError {
		throw new GenericError("Unsupported request SetAuthorizationsOnObj");
	}

	@Override
	public void ApplyACTToObj(String transactionContext, String resource, int flags, String act) throws GenericError {
		throw new GenericError("Unsupported request ApplyACTToObj");
	}

	@Override
	public void CreateAccessControlTemplate(String transactionContext, String repository, String[][] attributes)
			throws GenericError, SECAD_ACT_ALREADY_EXISTS {
		throw new GenericError("Unsupported request CreateAccessControlTemplate");
	}

	@Override
	public void SetAccessControlTemplateAttribs(String transactionContext, String act, String[][] attributes)
			throws GenericError {
		throw new GenericError("Unsupported request SetAccessControlTemplateAttribs");
	}

	@Override
	public void GetAccessControlTemplateList(String transactionContext, String repository, int flags,
			VariableArray2dOfStringHolder list) throws GenericError {
		throw new GenericError("Unsupported request GetAccessControlTemplateList");
	}
}
