package com.ralnoro.svcs.authorization.client;

import java.util.Set;

import org.springframework.security.core.GrantedAuthority;

/**
 * Resolves the capabilities of the current user as granted authorities, each named with a prefix.
 */
public interface CapabilityResolver {

	void setPrefix(String prefix);

	String getPrefix();

	Set<GrantedAuthority> getCurrentUserCapabilities();
}
