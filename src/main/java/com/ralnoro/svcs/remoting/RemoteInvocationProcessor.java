package com.ralnoro.svcs.remoting;

import org.springframework.remoting.support.RemoteInvocation;

/**
 * Works on a remote invocation before it is carried out (process) and after (finish).
 */
public interface RemoteInvocationProcessor {

	void process(RemoteInvocation invocation);

	void finish(RemoteInvocation invocation);
}
