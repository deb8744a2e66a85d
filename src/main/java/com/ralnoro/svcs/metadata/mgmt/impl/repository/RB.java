package com.ralnoro.svcs.metadata.mgmt.impl.repository;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The user texts of this package, from its bundle Resources.properties. A missing key gives the
 * key itself.
 */
final class RB {

	private static final String BUNDLE = "com.ralnoro.svcs.metadata.mgmt.impl.repository.Resources";

	private RB() {
	}

	static ResourceBundle getResources() {
		return ResourceBundle.getBundle(BUNDLE);
	}

	static String getStringResource(String key) {
		try {
			return getResources().getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
