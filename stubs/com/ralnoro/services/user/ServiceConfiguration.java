/* Stand-in for the platform's foundation services: the settings a user service runs with. */
package com.ralnoro.services.user;

import java.util.Properties;

public class ServiceConfiguration {

	private final Properties environment;

	public ServiceConfiguration(Properties environment) {
		this.environment = environment;
	}

	public Properties getEnvironment() {
		return environment;
	}
}
