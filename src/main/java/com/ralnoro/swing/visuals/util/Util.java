package com.ralnoro.swing.visuals.util;

/**
 * Helpers for the texts of menus and buttons.
 */
public class Util {
	private Util() {
	}

	/**
	 * @return the label without its mnemonic marker: "Sort &Ascending" gives "Sort Ascending",
	 *         and "&&" stands for one "&".
	 */
	public static String getLabelWithoutMnemonic(String label) {
		if (label == null)
			return null;
		StringBuilder sb = new StringBuilder(label.length());
		for (int i = 0; i < label.length(); i++) {
			char c = label.charAt(i);
			if (c == '&' && i + 1 < label.length())
				c = label.charAt(++i);
			sb.append(c);
		}
		return sb.toString();
	}

	/** The label of a text as shown: without its mnemonic marker (see getLabelWithoutMnemonic). */
	public static String getDisplayLabel(String text) {
		return getLabelWithoutMnemonic(text);
	}
}
