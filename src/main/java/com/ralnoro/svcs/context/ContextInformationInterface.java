package com.ralnoro.svcs.context;

/**
 * One piece of client context that can be read on one side of a remote call and restored on the
 * other, under its key.
 */
public interface ContextInformationInterface {

	String getKey();

	Object getContextInformation();

	void setContextInformation(Object information);

	void clearContextInformation();
}
