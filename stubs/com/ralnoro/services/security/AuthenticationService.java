/* Stand-in for the platform's foundation services: an authentication service naming its JAAS entry. */
package com.ralnoro.services.security;

public class AuthenticationService implements AuthenticationServiceInterface {

	private final String loginConfigAppName;

	public AuthenticationService(String loginConfigAppName) {
		this.loginConfigAppName = loginConfigAppName;
	}

	@Override
	public String getLoginConfigAppName() {
		return loginConfigAppName;
	}
}
