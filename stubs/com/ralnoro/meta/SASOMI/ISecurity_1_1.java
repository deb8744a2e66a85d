/*
 * Stand-in for the metadata server's CORBA interfaces: part of a small working in-memory replacement
 * of the metadata server (see README, "Stand-ins in stubs/").
 */
package com.ralnoro.meta.SASOMI;

import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfStringHolder;

import org.omg.CORBA.BooleanHolder;
import org.omg.CORBA.StringHolder;

/** The security interface of a connected identity. */
public interface ISecurity_1_1 {

	void GetInfo(String infoType, String context, String[][] options, VariableArray2dOfStringHolder output)
			throws GenericError;

	void GetAuthorizations(String authType, String resource, String permission, String options,
			VariableArray2dOfStringHolder output) throws GenericError;

	void IsAuthorized(String resource, String permissionType, String permission, StringHolder condition,
			BooleanHolder authorized) throws GenericError;
}
