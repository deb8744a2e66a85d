/*
 * Stand-in for the platform's base utility library: a secret string kept as characters. Each
 * getCharacters call returns a fresh copy that the caller may wipe.
 */
package com.ralnoro.net.crypto;

import java.io.Serializable;

public class SealedString implements Serializable {
	private static final long serialVersionUID = 1L;

	private final char[] characters;

	public SealedString(String value) {
		this(value.toCharArray());
	}

	public SealedString(char[] value) {
		this.characters = value.clone();
	}

	public char[] getCharacters() {
		return characters.clone();
	}

	@Override
	public String toString() {
		return new String(characters);
	}
}
