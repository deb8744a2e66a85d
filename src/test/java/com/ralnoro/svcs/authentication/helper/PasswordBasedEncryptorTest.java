/*
 * Checks the password-based encryptor end to end. It must refuse to work before it has a password
 * and has been initialised. Encrypting the same bytes twice must give different output that still
 * decrypts, and a second instance given the same password as chars must decrypt the first one's
 * output. Altered or too-short input must be rejected with IllegalArgumentException.
 */
package com.ralnoro.svcs.authentication.helper;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class PasswordBasedEncryptorTest {

	@Test
	void aStringEncryptedWithThePasswordDecryptsBackAndTamperedHeadersAreRefused() throws Exception {
		PasswordBasedEncryptor encryptor = new PasswordBasedEncryptor();
		// Encrypting before setPassword and afterPropertiesSet must fail with
		// IllegalStateException, so the key only exists after initialisation.
		assertThrows(IllegalStateException.class, () -> encryptor.encrypt(new byte[1]));
		encryptor.setPassword("Encryption-Password1");
		encryptor.afterPropertiesSet();
		byte[] clear = "the clear text".getBytes(StandardCharsets.UTF_8);

		byte[] first = encryptor.encrypt(clear);
		byte[] second = encryptor.encrypt(clear);
		assertFalse(Arrays.equals(first, second), "a fresh IV each time");
		assertArrayEquals(clear, encryptor.decrypt(first));

		// another instance with the same password derives the same key
		PasswordBasedEncryptor other = new PasswordBasedEncryptor();
		other.setPasswordAsChars("Encryption-Password1".toCharArray());
		other.afterPropertiesSet();
		assertArrayEquals(clear, other.decrypt(second));

		byte[] tampered = first.clone();
		// Flipping the lowest bit of the first byte alters the header, and decrypt must refuse it
		// rather than return wrong bytes.
		tampered[0] ^= 1;
		assertThrows(IllegalArgumentException.class, () -> encryptor.decrypt(tampered));
		assertThrows(IllegalArgumentException.class, () -> encryptor.decrypt(new byte[20]));
	}
}
