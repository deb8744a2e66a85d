/*
 * Stand-in for the service registry: the URLs of exported services, the base URL (the setting
 * ralnoro.services.url, default http://localhost:8080/ralnoro-platform) followed by the path set
 * for the service interface.
 */
package com.ralnoro.standin.registry;

import com.ralnoro.svcs.registry.client.ServiceRegistryInterface;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceRegistry implements ServiceRegistryInterface {

	private final Map<String, String> servicePaths = new ConcurrentHashMap<String, String>();
	private String baseUrl = System.getProperty("ralnoro.services.url", "http://localhost:8080/ralnoro-platform");

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	/** Interface name to the path the service is exported under. */
	public void setServicePaths(Map<String, String> servicePaths) {
		this.servicePaths.putAll(servicePaths);
	}

	@Override
	public String getServiceUrl(Class<?> serviceInterface) {
		String path = servicePaths.get(serviceInterface.getName());
		return null == path ? null : baseUrl + path;
	}
}
