/*
 * Stand-in for the metadata server's CORBA interfaces: part of a small working in-memory replacement
 * of the metadata server (see README, "Stand-ins in stubs/").
 */
package com.ralnoro.meta.SASOMI;

import com.ralnoro.iom.SASIOMDefs.GenericError;

import org.omg.CORBA.StringHolder;

/** The server interface: status, pause, resume, refresh and stop. Requests are XML elements. */
public interface IServer extends org.omg.CORBA.Object {

	int Status(String input, StringHolder output, String options) throws GenericError;

	int Pause(String options) throws GenericError;

	int Resume(String options) throws GenericError;

	int Refresh(String options) throws GenericError;

	int Stop(String options) throws GenericError;
}
