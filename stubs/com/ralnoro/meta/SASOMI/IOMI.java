/*
 * Stand-in for the metadata server's CORBA interfaces: part of a small working in-memory replacement
 * of the metadata server (see README, "Stand-ins in stubs/").
 */
package com.ralnoro.meta.SASOMI;

import com.ralnoro.iom.SASIOMDefs.GenericError;

import org.omg.CORBA.StringHolder;

/** The metadata interface: add, update, delete and read metadata objects given as XML. */
public interface IOMI extends org.omg.CORBA.Object {

	int AddMetadata(String inMetadata, String reposId, StringHolder outMetadata, String ns, int flags, String options)
			throws GenericError;

	int UpdateMetadata(String inMetadata, StringHolder outMetadata, String ns, int flags, String options)
			throws GenericError;

	int DeleteMetadata(String inMetadata, StringHolder outMetadata, String ns, int flags, String options)
			throws GenericError;

	int GetMetadata(String inMetadata, StringHolder outMetadata, String ns, int flags, String options)
			throws GenericError;

	int GetMetadataObjects(String reposId, String type, StringHolder objects, String ns, int flags, String options)
			throws GenericError;
}
