/*
 * Stand-in for the platform's foundation services: thrown when a login is valid but belongs to no
 * registered user. It carries the public user context made for the login.
 */
package com.ralnoro.services.user;

import com.ralnoro.services.ServiceException;

public class UserInitializationException extends ServiceException {
	private static final long serialVersionUID = 1L;

	private final transient UserContextInterface user;

	public UserInitializationException(String message, UserContextInterface user) {
		super(message);
		this.user = user;
	}

	public UserContextInterface getUser() {
		return user;
	}
}
