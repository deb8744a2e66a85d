/*
 * Stand-in for the platform's base utility library: the reversible password encoding that the
 * clearPass protocol uses ("encode" mode). This replacement's own scheme: the text "{sasNNN}"
 * followed by base64 of the UTF-8 bytes; sas000 leaves the bytes as they are, sas001 XORs each byte
 * with 0x5A, sas002 XORs byte i with (0x5A + 7 i).
 */
package com.ralnoro.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class SasPasswordString {

	private SasPasswordString() {
	}

	public static String encode(String clear, String encoding) throws SasPasswordEncodingException {
		byte[] bytes = mask(clear.getBytes(StandardCharsets.UTF_8), level(encoding));
		return "{" + encoding + "}" + Base64.getEncoder().encodeToString(bytes);
	}

	public static String decode(String encoded) throws SasPasswordEncodingException {
		int end = encoded.indexOf('}');
		if (!encoded.startsWith("{") || end < 0) {
			throw new SasPasswordEncodingException("Not an encoded password");
		}
		int level = level(encoded.substring(1, end));
		try {
			byte[] bytes = Base64.getDecoder().decode(encoded.substring(end + 1));
			return new String(mask(bytes, level), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			throw new SasPasswordEncodingException("Not an encoded password");
		}
	}

	private static int level(String encoding) throws SasPasswordEncodingException {
		if ("sas000".equals(encoding)) {
			return 0;
		} else if ("sas001".equals(encoding)) {
			return 1;
		} else if ("sas002".equals(encoding)) {
			return 2;
		}
		throw new SasPasswordEncodingException("Unknown encoding " + encoding);
	}

	private static byte[] mask(byte[] bytes, int level) {
		byte[] out = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			int key = level == 0 ? 0 : level == 1 ? 0x5A : 0x5A + 7 * i;
			out[i] = (byte) (bytes[i] ^ key);
		}
		return out;
	}
}
