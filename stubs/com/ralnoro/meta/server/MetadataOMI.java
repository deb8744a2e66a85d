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

	String doRequest(Element method) throws GenericError {
		throw new GenericError("Unsupported request " + method.getTagName());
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
