/*
 * Stand-in for the platform's foundation services: the platform's string encryption. AES with a key
 * derived from the system property com.ralnoro.services.util.Encryption.key; the same input always
 * gives the same output, so encrypted values can serve as map keys.
 */
package com.ralnoro.services.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Each call rebuilds the cipher from the key property read at that moment, using the first 16
 * bytes of its SHA-256 digest as an AES-128 key; ECB mode makes outputs repeatable.
 */
public final class Encryption {

	private static final String KEY_PROPERTY = Encryption.class.getName() + ".key";

	private Encryption() {
	}

	public static String encrypt(String clear) {
		try {
			byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(clear.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(out);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String decrypt(String encrypted) {
		try {
			byte[] out = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(encrypted));
			return new String(out, StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Cipher cipher(int mode) throws GeneralSecurityException {
		String secret = System.getProperty(KEY_PROPERTY, "ralnoro-platform");
		byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8)), 16);
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"));
		return cipher;
	}

	public static byte[] convertHexStringToByteArray(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	public static String convertByteArrayToHexString(byte[] bytes) {
		StringBuilder hex = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
