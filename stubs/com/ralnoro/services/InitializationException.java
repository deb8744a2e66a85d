/* Stand-in for the platform's foundation services: a service could not be initialized. */
package com.ralnoro.services;

public class InitializationException extends ServiceException {
	private static final long serialVersionUID = 1L;

	public InitializationException(String message) {
		super(message);
	}
}
