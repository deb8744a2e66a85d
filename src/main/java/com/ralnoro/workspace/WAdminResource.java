package com.ralnoro.workspace;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The texts of a workspace administration class, from the Resources bundle of its package.
 */
public class WAdminResource {
	private final String bundleName;

	public WAdminResource(Class<?> owner) {
		bundleName = owner.getPackage().getName() + ".Resources";
	}

	/** @return the text of the key, or the key itself when the bundle has none. */
	public String getString(String key) {
		try {
			return ResourceBundle.getBundle(bundleName, Locale.getDefault()).getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/** @return the text of the key with its {n} places filled from the arguments. */
	public String formatString(String key, Object... arguments) {
		return MessageFormat.format(getString(key), arguments);
	}
}
