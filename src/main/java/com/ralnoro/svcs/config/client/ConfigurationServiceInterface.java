package com.ralnoro.svcs.config.client;

import java.util.Properties;

/**
 * Client of the configuration server: the settings of an application.
 */
public interface ConfigurationServiceInterface {

	Properties getSettings(String application) throws ApplicationNotFoundException;
}
