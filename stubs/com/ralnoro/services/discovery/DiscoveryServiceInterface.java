/* Stand-in for the platform's foundation services: finds a registered service by its types. */
package com.ralnoro.services.discovery;

import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;

public interface DiscoveryServiceInterface {

	Object findService(ServiceTemplate template) throws ServiceNotAvailableException, ServiceException, RemoteException;
}
