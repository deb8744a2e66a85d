package com.ralnoro.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up the texts of a package's resource bundle ("Resources" beside its RB class).
 */
public class BundleUtil {
	private BundleUtil() {
	}

	/** @return the text of the key, or the key itself when the bundle has none. */
	public static String getString(String bundleName, String key, Locale locale) {
		try {
			return ResourceBundle.getBundle(bundleName, locale == null ? Locale.getDefault() : locale).getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
