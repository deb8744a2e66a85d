package com.ralnoro.svcs.remoting;

import org.springframework.remoting.support.RemoteInvocation;
import org.springframework.remoting.support.RemoteInvocationResult;

/**
 * A result that server-side result processors may change, with the invocation and the service that
 * produced it. Neither of those is sent back: toRemoteInvocationAttributeResult gives the result
 * alone.
 */
public class MutableRemoteInvocationAttributeResult extends RemoteInvocationAttributeResult {

	private static final long serialVersionUID = 1L;

	private final transient RemoteInvocation invocation;

	private final transient Object service;

	public MutableRemoteInvocationAttributeResult(RemoteInvocation invocation, Object service,
			RemoteInvocationResult result) {
		super(result);
		this.invocation = invocation;
		this.service = service;
	}

	public RemoteInvocation getInvocation() {
		return invocation;
	}

	public Object getService() {
		return service;
	}

	public RemoteInvocationAttributeResult toRemoteInvocationAttributeResult() {
		return new RemoteInvocationAttributeResult(this);
	}
}
