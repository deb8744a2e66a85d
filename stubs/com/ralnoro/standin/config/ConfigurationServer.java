/*
 * Stand-in for the configuration server: application settings and the internal URLs of named
 * services, kept in memory as set (the Spring context sets them; the logon service URL points at
 * the CAS server stand-in on this machine).
 */
package com.ralnoro.standin.config;

import com.ralnoro.svcs.config.client.ApplicationNotFoundException;
import com.ralnoro.svcs.config.client.ConfigurationServiceInterface;
import com.ralnoro.svcs.config.client.UrlGeneratorInterface;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class ConfigurationServer implements ConfigurationServiceInterface, UrlGeneratorInterface {

	private final Map<String, Properties> settings = new ConcurrentHashMap<String, Properties>();
	private final Map<String, String> serviceUrls = new ConcurrentHashMap<String, String>();

	/** Application name to its settings. */
	public void setSettings(Map<String, Properties> settings) {
		this.settings.putAll(settings);
	}

	/** Service name to its base URL. */
	public void setServiceUrls(Map<String, String> serviceUrls) {
		this.serviceUrls.putAll(serviceUrls);
	}

	@Override
	public Properties getSettings(String application) throws ApplicationNotFoundException {
		Properties found = settings.get(application);
		if (null == found) {
			throw new ApplicationNotFoundException(application);
		}
		return found;
	}

	@Override
	public String generateInternalUrl(String serviceName, String suffix, String query) {
		String base = serviceUrls.get(serviceName);
		if (null == base) {
			throw new IllegalArgumentException("No URL for service " + serviceName);
		}
		return base + (null == suffix ? "" : suffix) + (null == query || query.isEmpty() ? "" : "?" + query);
	}
}
