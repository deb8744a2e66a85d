/* Stand-in for the workspace and metadata servers' CORBA error (see README, "Stand-ins in stubs/"). */
package com.ralnoro.iom.SASIOMDefs;

import org.omg.CORBA.UserException;

/** A failed request to a server. */
public final class GenericError extends UserException {

	private static final long serialVersionUID = 1L;

	public GenericError(String message) {
		super(message);
	}
}
