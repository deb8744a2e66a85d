/* Stand-in for the servers' CORBA holder of a table of strings (see README, "Stand-ins in stubs/"). */
package com.ralnoro.iom.SASIOMDefs;

/** Holds the rows a call returns. */
public final class VariableArray2dOfStringHolder {

	public String[][] value;

	public VariableArray2dOfStringHolder() {
	}
}
