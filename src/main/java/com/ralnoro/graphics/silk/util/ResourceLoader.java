package com.ralnoro.graphics.silk.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Loads resource bundles and properties files from the class path, answering a default when a
 * resource or key is absent.
 */
public class ResourceLoader {

	/**
	 * @param name the base name of the bundle, e.g. com.ralnoro.graphics.data.Resources_SGCommon
	 * @return the bundle for the default locale, or null if there is none
	 */
	public static ResourceBundle loadBundle(String name) {
		try {
			return ResourceBundle.getBundle(name);
		}
		catch (MissingResourceException e) {
			return null;
		}
	}

	/**
	 * @return the string of <code>key</code> in <code>bundle</code>, or <code>defaultValue</code>
	 *         when the bundle or the key is absent
	 */
	public static String getResourceString(ResourceBundle bundle, String key, String defaultValue) {
		if (bundle == null || key == null)
			return defaultValue;
		try {
			return bundle.getString(key);
		}
		catch (MissingResourceException e) {
			return defaultValue;
		}
	}

	/**
	 * @return the value of <code>key</code> in the properties file <code>file</code>, or
	 *         <code>defaultValue</code> when the file or the key is absent
	 */
	public static String getPropertyString(String file, String key, String defaultValue) {
		Properties p = loadProperties(file);
		if (p == null || key == null)
			return defaultValue;
		return p.getProperty(key, defaultValue);
	}

	/**
	 * Loads a properties file from the class path. The name is tried as a resource path first,
	 * then as a dotted name, so both com/ralnoro/x/Y.properties and com.ralnoro.x.Y find the file.
	 * @return the properties, or null if the file is absent or unreadable
	 */
	public static Properties loadProperties(String name) {
		if (name == null)
			return null;
		String path = name.startsWith("/") ? name.substring(1) : name;
		InputStream in = ResourceLoader.class.getClassLoader().getResourceAsStream(path);
		if (in == null)
			in = ResourceLoader.class.getClassLoader().getResourceAsStream(path.replace('.', '/') + ".properties");
		if (in == null)
			return null;
		Properties p = new Properties();
		try {
			p.load(in);
			return p;
		}
		catch (IOException e) {
			return null;
		}
		finally {
			try {
				in.close();
			}
			catch (IOException e) {
			}
		}
	}
}
