package com.ralnoro.svcs.authentication.helper;

import com.ralnoro.services.session.RemoteSessionContextStateChangedListener;
import com.ralnoro.services.session.SessionContextStateChangedEvent;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * A session state listener that unexports itself on a state change of 2.
 */
public class LogoffContextListener extends UnicastRemoteObject implements
		RemoteSessionContextStateChangedListener {
	private static final long serialVersionUID = 1L;

	public LogoffContextListener() throws RemoteException {
	}

	public void contextStateChanged(SessionContextStateChangedEvent event)
			throws RemoteException {
		// Other state values are ignored. A failed unexport is swallowed, so an event arriving
		// after the object was already unexported does no harm. The unexport is forced: this very
		// call is still in progress, and an unforced unexport refuses while calls are in progress.
		if (2 == event.getStateChange()) {
			try {
				UnicastRemoteObject.unexportObject(this, true);
			} catch (Exception ignore) {
			}
		}
	}
}
