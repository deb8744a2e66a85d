package com.ralnoro.scheduler.api.servers.sasjfs.engine;

import java.util.Properties;

/** The SASJFS server's settings, as its getFlowProp reply gives them: key=value pairs joined by "_;_".
 */
public class SASJFSProperties extends Properties {

	private static final long serialVersionUID = 1L;

	public static SASJFSProperties getPropertiesFromString(String props) {
		SASJFSProperties properties = new SASJFSProperties();
		for (String pair : props.split("_;_")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				properties.setProperty(pair.substring(0, equals).trim(), pair.substring(equals + 1));
			}
		}
		return properties;
	}
}
