package com.ralnoro.svcs.remoting;

import org.springframework.remoting.support.RemoteInvocationResult;

/**
 * A remote invocation result that result processors work on; it carries the value or exception of
 * the result it was made from.
 */
public class RemoteInvocationAttributeResult extends RemoteInvocationResult {

	private static final long serialVersionUID = 1L;

	public RemoteInvocationAttributeResult(RemoteInvocationResult result) {
		if (result.hasException()) {
			setException(result.getException());
		} else {
			setValue(result.getValue());
		}
	}
}
