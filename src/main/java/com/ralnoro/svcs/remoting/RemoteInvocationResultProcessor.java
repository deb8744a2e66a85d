package com.ralnoro.svcs.remoting;

/**
 * Works on the result of a remote invocation before it is handed on.
 */
public interface RemoteInvocationResultProcessor {

	void process(RemoteInvocationAttributeResult result);
}
