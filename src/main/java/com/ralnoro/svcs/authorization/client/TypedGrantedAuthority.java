/*
 * A Spring Security granted authority that also carries an AuthorityType, so two authorities with
 * the same name but different types stay distinct in sets and maps.
 */
package com.ralnoro.svcs.authorization.client;

import java.util.Objects;

import org.springframework.security.core.GrantedAuthority;

/**
 * A granted authority with a type; equal when authority and type are equal.
 */
public class TypedGrantedAuthority implements GrantedAuthority {

	private static final long serialVersionUID = 1L;

	private final String authority;

	private final AuthorityType type;

	public TypedGrantedAuthority(String authority, AuthorityType type) {
		this.authority = authority;
		this.type = type;
	}

	@Override
	public String getAuthority() {
		return authority;
	}

	public AuthorityType getType() {
		return type;
	}

	@Override
	public boolean equals(Object o) {
		// Compares the authority with equals and the type with ==, which is exact for enum
		// constants; the authority must be non-null because equals is called on it.
		return o instanceof TypedGrantedAuthority && authority.equals(((TypedGrantedAuthority) o).authority)
				&& type == ((TypedGrantedAuthority) o).type;
	}

	@Override
	public int hashCode() {
		// Hashes the same two fields that equals compares, as the hash contract requires.
		return Objects.hash(authority, type);
	}

	@Override
	public String toString() {
		return authority;
	}
}
