/*
 * Carries one user's platform security state for the holder and the context-passing code. The key,
 * id, name, roles and groups are fixed at construction, while the capability lists and the Spring
 * security context are set later and start out null. The role and group lists are stored as given,
 * not copied. Because the class is Serializable, every value it holds must itself be serializable
 * when an instance is written out.
 */
package com.ralnoro.svcs.authentication.client;

import java.io.Serializable;
import java.util.List;

/**
 * The platform's security context of a user: the session key, the user's id, name, roles and
 * groups, the allowed and denied capabilities and, if one was stored, the Spring security context.
 */
public class SecurityContext implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String key;
	private final String id;
	private final String name;
	private final List roles;
	private final List groups;
	/**
	 * Null until setAllowedCapabilities is called, and likewise for the denied list, so readers
	 * must allow for null.
	 */
	private List<String> allowedCapabilities;
	private List<String> deniedCapabilities;
	/**
	 * Written with its full class name because its simple name is the same as this class's own.
	 */
	private org.springframework.security.core.context.SecurityContext springSecurityContext;

	public SecurityContext(String key, String id, String name, List roles, List groups) {
		this.key = key;
		this.id = id;
		this.name = name;
		this.roles = roles;
		this.groups = groups;
	}

	public String getKey() {
		return key;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List getRoles() {
		return roles;
	}

	public List getGroups() {
		return groups;
	}

	public List<String> getAllowedCapabilities() {
		return allowedCapabilities;
	}

	public void setAllowedCapabilities(List<String> allowedCapabilities) {
		this.allowedCapabilities = allowedCapabilities;
	}

	public List<String> getDeniedCapabilities() {
		return deniedCapabilities;
	}

	public void setDeniedCapabilities(List<String> deniedCapabilities) {
		this.deniedCapabilities = deniedCapabilities;
	}

	public org.springframework.security.core.context.SecurityContext getSpringSecurityContext() {
		return springSecurityContext;
	}

	public void setSpringSecurityContext(org.springframework.security.core.context.SecurityContext springSecurityContext) {
		this.springSecurityContext = springSecurityContext;
	}
}
