/*
 * Remote listener that mirrors identity changes onto a local user context: every identity in an
 * event is added when the event type is ADD and removed for any other type.
 */
package com.ralnoro.svcs.authentication.helper;

import com.ralnoro.services.user.IdentityChangeEvent;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserIdentityInterface;
import com.ralnoro.services.user.UserIdentityListener;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.List;

public class LocalUserIdentityListener extends UnicastRemoteObject
		implements UserIdentityListener {
	private static final long serialVersionUID = 1L;
	private final UserContextInterface localUser;

	/**
	 * The UnicastRemoteObject superclass constructor exports the object for remote calls, which is
	 * why it may throw RemoteException.
	 */
	public LocalUserIdentityListener(UserContextInterface localUser)
			throws RemoteException {
		this.localUser = localUser;
	}

	public void identitiesChanged(IdentityChangeEvent event)
			throws RemoteException {
		@SuppressWarnings("unchecked")
		List<UserIdentityInterface> identities = (List<UserIdentityInterface>) ((List<?>) event
				.getIdentities());
		for (UserIdentityInterface u : identities) {
			if (IdentityChangeEvent.Type.ADD == event.getType()) {
				localUser.addIdentity(u);
			} else {
				localUser.removeIdentity(u);
			}
		}
	}
}
