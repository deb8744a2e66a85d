package com.ralnoro.svcs.config.client;

/**
 * The configuration service knows no application of the given name.
 */
public class ApplicationNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public ApplicationNotFoundException(String application) {
		super("Application not found: " + application);
	}
}
