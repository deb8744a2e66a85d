/*
 * Stand-in for the metadata server's CORBA interfaces: part of a small working in-memory replacement
 * of the metadata server (see README, "Stand-ins in stubs/").
 */
package com.ralnoro.meta.SASOMI;

import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfStringHolder;
import com.ralnoro.meta.SASOMI.ISecurityAdminPackage.SECAD_ACT_ALREADY_EXISTS;

import org.omg.CORBA.StringHolder;

/** The security administration interface: access control templates and authorizations. */
public interface ISecurityAdmin {

	void BeginTransactionContext(String resource, int flags, StringHolder transactionContext) throws GenericError;

	void EndTransactionContext(String transactionContext, String options, int flags) throws GenericError;

	void SetAuthorizationsOnObj(String transactionContext, String resource, int flags, String[][] authorizations)
			throws GenericError;

	void ApplyACTToObj(String transactionContext, String resource, int flags, String act) throws GenericError;

	void CreateAccessControlTemplate(String transactionContext, String repository, String[][] attributes)
			throws GenericError, SECAD_ACT_ALREADY_EXISTS;

	void SetAccessControlTemplateAttribs(String transactionContext, String act, String[][] attributes)
			throws GenericError;

	void GetAccessControlTemplateList(String transactionContext, String repository, int flags,
			VariableArray2dOfStringHolder list) throws GenericError;
}
