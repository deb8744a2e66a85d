/*
 * Exposes the platform SecurityContext in SecurityContextHolder through the context-information
 * contract, under this class's name as key; reads and writes follow the holder's current mode.
 */
package com.ralnoro.svcs.context;

import com.ralnoro.svcs.authentication.client.SecurityContext;
import com.ralnoro.svcs.authentication.client.SecurityContextHolder;

/**
 * The platform security context held in the SecurityContextHolder.
 */
public class SecurityContextInformation implements ContextInformationInterface {

	public static final String KEY = SecurityContextInformation.class.getName();

	@Override
	public String getKey() {
		return KEY;
	}

	@Override
	public Object getContextInformation() {
		return SecurityContextHolder.get();
	}

	@Override
	public void setContextInformation(Object information) {
		// Anything other than a SecurityContext or null fails with a ClassCastException.
		SecurityContextHolder.set((SecurityContext) information);
	}

	@Override
	public void clearContextInformation() {
		// Empties the holder's thread-local and global stores alike.
		SecurityContextHolder.clear();
	}
}
