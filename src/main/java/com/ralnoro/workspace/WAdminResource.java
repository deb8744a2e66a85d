package com.ralnoro.workspace;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * The localized texts of a workspace administration class: the resource bundle named after the
 * class (for example com/ralnoro/workspace/mgmt/visuals/ActionLogger.properties), with keys
 * prefixed by the class's simple name.
 */
public class WAdminResource {

	private final Class<?> owner;

	public WAdminResource(Class<?> owner) {
		this.owner = owner;
	}

	private ResourceBundle bundle() {
		return ResourceBundle.getBundle(owner.getName(), java.util.Locale.getDefault(), owner.getClassLoader());
	}

	public String getString(String key) {
		return bundle().getString(key);
	}

	/** The text of the key with {0} replaced by the argument. */
	public String formatString(String key, String argument) {
		return MessageFormat.format(getString(key), argument);
	}
}
