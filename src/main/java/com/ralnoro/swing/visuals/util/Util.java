package com.ralnoro.swing.visuals.util;

/**
 * Helpers for the texts shown in the user interface.
 */
public final class Util {

	private Util() {
	}

	/**
	 * The label of a text that marks its mnemonic with '&amp;': the marker is dropped and "&amp;&amp;"
	 * stands for one '&amp;'. "&amp;Open" gives "Open", "Save &amp;&amp; Close" gives "Save &amp; Close".
	 */
	public static String getDisplayLabel(String text) {
		if (text == null || text.indexOf('&') < 0) {
			return text;
		}
		StringBuilder label = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '&' && i + 1 < text.length()) {
				c = text.charAt(++i);
			}
			label.append(c);
		}
		return label.toString();
	}
}
