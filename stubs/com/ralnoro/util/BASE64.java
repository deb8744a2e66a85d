/* Stand-in for the platform's base utility library: base64 through java.util.Base64. */
package com.ralnoro.util;

import java.util.Base64;

public final class BASE64 {

	private BASE64() {
	}

	public static String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	/** The decoded bytes, or null when the text is not base64. */
	public static byte[] decode(String text) {
		try {
			return Base64.getMimeDecoder().decode(text);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
