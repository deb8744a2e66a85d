/*
 * Stand-in for the platform's foundation services: part of a small working in-memory replacement
 * (see README, "Stand-ins in stubs/").
 */
package com.ralnoro.services.deployment;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.SoftwareComponent;

import java.rmi.RemoteException;

/** Deletes a service deployment: its software component with its configuration. */
public class ServiceDeploymentDeleter {

	private final SoftwareComponent component;

	public ServiceDeploymentDeleter(SoftwareComponent component) {
		this.component = component;
	}

	public void delete() throws RemoteException, MdException {
		component.delete();
	}
}
