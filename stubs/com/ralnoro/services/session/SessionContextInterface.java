/* Stand-in for the platform's foundation services: a user's session. */
package com.ralnoro.services.session;

import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;

public interface SessionContextInterface {

	UserContextInterface getUserContext() throws RemoteException;

	String getEntityKey() throws RemoteException;

	Object getAttribute(String name) throws RemoteException;

	void setAttribute(String name, Object value) throws RemoteException;

	void removeAttribute(String name) throws RemoteException;

	/** Locks the session for an application; the returned object unlocks it. */
	Object lock(String applicationName) throws RemoteException;

	/** Throws IllegalArgumentException for an unknown lock, IllegalStateException once destroyed. */
	void unlock(Object lock) throws RemoteException;

	void setTimeoutDisabled(boolean disabled) throws RemoteException;

	boolean isDestroyPending() throws RemoteException;

	/** Throws LockingException while locked, IllegalStateException once destroyed. */
	void destroy() throws LockingException, RemoteException;
}
