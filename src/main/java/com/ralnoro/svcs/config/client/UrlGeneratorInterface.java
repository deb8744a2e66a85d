package com.ralnoro.svcs.config.client;

/**
 * Client of the configuration server: URLs of the deployed services.
 */
public interface UrlGeneratorInterface {

	/**
	 * The internal URL of the named service with the suffix appended and, when the query is not
	 * empty, "?" and the query.
	 */
	String generateInternalUrl(String serviceName, String suffix, String query);
}
