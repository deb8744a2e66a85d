/*
 * Stand-in for the platform's base-utility class of the same name (a secret text kept as
 * characters), which is not served by any registry. Members are the ones that the project calls.
 */
package com.ralnoro.net.crypto;

public class SealedString {

	private final char[] characters;

	public SealedString(String value) {
		this(value.toCharArray());
	}

	public SealedString(char[] value) {
		characters = value.clone();
	}

	/** A copy of the secret's characters. */
	public char[] getCharacters() {
		return characters.clone();
	}

	@Override
	public String toString() {
		return new String(characters);
	}
}
