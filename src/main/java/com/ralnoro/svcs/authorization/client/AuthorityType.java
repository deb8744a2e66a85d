package com.ralnoro.svcs.authorization.client;

/**
 * The kind of a typed granted authority.
 */
public enum AuthorityType {
	PRIVILEGE
}
