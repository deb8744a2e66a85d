package com.ralnoro.swing.visuals.dualselector;

import com.ralnoro.util.BundleUtil;

import java.util.Locale;

/**
 * The texts of this package, from its Resources bundle.
 */
public class RB {
	private RB() {
	}

	public static String getStringResource(String prefix, String key, Locale locale) {
		return BundleUtil.getString("com.ralnoro.swing.visuals.dualselector.Resources", prefix + key, locale);
	}
}
