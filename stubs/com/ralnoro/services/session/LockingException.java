/* Stand-in for the platform's foundation services: a session is still locked by an application. */
package com.ralnoro.services.session;

import com.ralnoro.services.ServiceException;

public class LockingException extends ServiceException {
	private static final long serialVersionUID = 1L;

	public LockingException(String message) {
		super(message);
	}
}
