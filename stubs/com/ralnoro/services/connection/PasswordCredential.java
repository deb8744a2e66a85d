/* Stand-in for the platform's foundation services: a user name and clear-text password pair. */
package com.ralnoro.services.connection;

import java.io.Serializable;

public class PasswordCredential implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String userName;
	private final String password;

	public PasswordCredential(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}
}
