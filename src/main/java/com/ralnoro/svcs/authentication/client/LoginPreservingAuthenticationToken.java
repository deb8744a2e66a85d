package com.ralnoro.svcs.authentication.client;

import java.util.Collection;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * An authenticated token that keeps the login id entered at sign-in, which can differ from the
 * name of the user details.
 */
public class LoginPreservingAuthenticationToken extends UsernamePasswordAuthenticationToken {

	private static final long serialVersionUID = 1L;

	private final String loginId;

	public LoginPreservingAuthenticationToken(UserDetails principal, Object credentials,
			Collection<? extends GrantedAuthority> authorities, String loginId) {
		super(principal, credentials, authorities);
		this.loginId = loginId;
	}

	public String getLoginId() {
		return loginId;
	}
}
