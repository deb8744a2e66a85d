/*
 * Exposes the client application name held in ClientApplicationNameHolder through the
 * context-information contract, under this class's name as key.
 */
package com.ralnoro.svcs.context;

import com.ralnoro.framework.commons.holders.ClientApplicationNameHolder;

/**
 * The client application name held in the ClientApplicationNameHolder.
 */
public class ClientApplicationInformation implements ContextInformationInterface {

	public static final String KEY = ClientApplicationInformation.class.getName();

	@Override
	public String getKey() {
		return KEY;
	}

	@Override
	public Object getContextInformation() {
		return ClientApplicationNameHolder.get();
	}

	@Override
	public void setContextInformation(Object information) {
		// The information must be a String or null; any other type fails with a
		// ClassCastException.
		ClientApplicationNameHolder.set((String) information);
	}

	@Override
	public void clearContextInformation() {
		ClientApplicationNameHolder.clear();
	}
}
