package com.ralnoro.svcs.registry.client;

/**
 * Client of the service registry: where a remote service is exported.
 */
public interface ServiceRegistryInterface {

	/** The URL of the service that implements the interface, or null. */
	String getServiceUrl(Class<?> serviceInterface);
}
