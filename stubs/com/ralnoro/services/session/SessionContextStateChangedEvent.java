/* Stand-in for the platform's foundation services: a session state change. */
package com.ralnoro.services.session;

import java.io.Serializable;

public class SessionContextStateChangedEvent implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The state change sent when a session is destroyed. */
	public static final int DESTROYED = 2;

	private final transient SessionContextInterface sessionContext;
	private final int stateChange;

	public SessionContextStateChangedEvent(SessionContextInterface sessionContext, int stateChange) {
		this.sessionContext = sessionContext;
		this.stateChange = stateChange;
	}

	public int getStateChange() {
		return stateChange;
	}

	public SessionContextInterface getSessionContext() {
		return sessionContext;
	}
}
