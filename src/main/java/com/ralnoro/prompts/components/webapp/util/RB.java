package com.ralnoro.prompts.components.webapp.util;

import com.ralnoro.util.BundleUtil;

import java.util.Locale;

/**
 * The texts of this package, from its Resources bundle.
 */
public class RB {
	private RB() {
	}

	public static String getStringResource(String prefix, String key, Locale locale) {
		return BundleUtil.getString("com.ralnoro.prompts.components.webapp.util.Resources", prefix + key, locale);
	}
}
