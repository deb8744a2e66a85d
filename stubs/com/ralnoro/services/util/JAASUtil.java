/*
 * Stand-in for the platform's foundation services: reads an option of a JAAS login configuration
 * entry. The environment may name the configuration file under java.security.auth.login.config;
 * otherwise the JVM's configuration is read.
 */
package com.ralnoro.services.util;

import java.io.File;
import java.security.GeneralSecurityException;
import java.security.URIParameter;
import java.util.Properties;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

public final class JAASUtil {

	private JAASUtil() {
	}

	public static String getJAASOption(Properties environment, String loginConfigAppName, String option) {
		String file = null == environment ? null : environment.getProperty("java.security.auth.login.config");
		Configuration configuration;
		try {
			configuration = null == file ? Configuration.getConfiguration()
					: Configuration.getInstance("JavaLoginConfig", new URIParameter(new File(file).toURI()));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		AppConfigurationEntry[] entries = configuration.getAppConfigurationEntry(loginConfigAppName);
		if (null != entries) {
			for (AppConfigurationEntry entry : entries) {
				Object value = entry.getOptions().get(option);
				if (null != value) {
					return value.toString();
				}
			}
		}
		return null;
	}
}
