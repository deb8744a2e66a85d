package com.ralnoro.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Text helpers of the page components: replacing, escaping for scripts, splitting.
 */
public class Strings {
	private Strings() {
	}

	/** Replaces each of the characters by the text at the same index: a null text stays null. */
	public static String replace(String s, char[] chars, String[] replacements) {
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder(s.length());
		outer: for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			for (int j = 0; j < chars.length; j++) {
				if (c == chars[j]) {
					sb.append(replacements[j]);
					continue outer;
				}
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/** Replaces the text found between start and end (-1: the end of s) by the replacement. */
	public static String replace(String s, int start, int end, String find, String replacement) {
		if (s == null || find == null || find.isEmpty())
			return s;
		if (end < 0 || end > s.length())
			end = s.length();
		return s.substring(0, start) + s.substring(start, end).replace(find, replacement) + s.substring(end);
	}

	/** @return the index of the first of the strings that equals s, or -1. */
	public static int indexOf(String s, String[] strings) {
		if (strings != null) {
			for (int i = 0; i < strings.length; i++) {
				if (s == null ? strings[i] == null : s.equals(strings[i]))
					return i;
			}
		}
		return -1;
	}

	/**
	 * Splits the text between the prefix and suffix at each separator: split("[a|b]", "[", "|",
	 * "]") gives {"a", "b"}. A prefix or suffix that is missing is ignored.
	 */
	public static String[] split(String s, String prefix, String separator, String suffix) {
		if (s == null)
			return new String[0];
		if (prefix != null && !prefix.isEmpty() && s.startsWith(prefix))
			s = s.substring(prefix.length());
		if (suffix != null && !suffix.isEmpty() && s.endsWith(suffix))
			s = s.substring(0, s.length() - suffix.length());
		List<String> parts = new ArrayList<>();
		int from = 0;
		for (int at; (at = s.indexOf(separator, from)) >= 0; from = at + separator.length())
			parts.add(s.substring(from, at));
		parts.add(s.substring(from));
		return parts.toArray(new String[0]);
	}

	public static String escapeForJavaScript(String s) {
		return escapeForJavaScript(s, false);
	}

	/**
	 * Escapes the text for a JavaScript string literal in either quote.
	 * @param inHTML also escape '<', '>' and '&', for a script inside an HTML page or attribute
	 */
	public static String escapeForJavaScript(String s, boolean inHTML) {
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder(s.length() + 8);
		for (char c : s.toCharArray()) {
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			case '<': case '>': case '&':
				if (inHTML) {
					sb.append(String.format("\\x%02x", (int) c));
					break;
				}
				// fall through
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
