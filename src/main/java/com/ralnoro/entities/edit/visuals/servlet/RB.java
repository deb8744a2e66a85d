/*
 * Looks up this package's texts by key and locale in its one resource bundle, through BundleUtil.
 */
package com.ralnoro.entities.edit.visuals.servlet;

import com.ralnoro.util.BundleUtil;

import java.util.Locale;

/**
 * The texts of this package, from its Resources bundle.
 */
public class RB {
	private static final String BUNDLE = "com.ralnoro.entities.edit.visuals.servlet.Resources";

	private RB() {
	}

	/**
	 * The prefix and key are joined with nothing between them, so "StringValueEditor." and
	 * "notStored.txt" look up "StringValueEditor.notStored.txt".
	 */
	public static String getStringResource(String prefix, String key, Locale locale) {
		return BundleUtil.getString(BUNDLE, prefix + key, locale);
	}

	public static String getStringResource(String key, Locale locale) {
		return BundleUtil.getString(BUNDLE, key, locale);
	}
}
