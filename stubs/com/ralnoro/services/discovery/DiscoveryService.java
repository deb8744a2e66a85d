/*
 * Stand-in for the platform's foundation services: the process-wide discovery service, an
 * in-memory list of service objects that findService searches by type.
 */
package com.ralnoro.services.discovery;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DiscoveryService implements DiscoveryServiceInterface {

	private static final DiscoveryService DEFAULT = new DiscoveryService();

	private final List<Object> services = new CopyOnWriteArrayList<Object>();

	public static DiscoveryService defaultInstance() {
		return DEFAULT;
	}

	/** Registers services; the Spring context hands the local ones in. */
	public void setServices(List<Object> services) {
		this.services.addAll(services);
	}

	/** Registers one service in front of the others, so that the newest of a type is found first. */
	public void register(Object service) {
		services.add(0, service);
	}

	public void unregister(Object service) {
		services.remove(service);
	}

	/** Returns the first registered service that is an instance of every type of the template. */
	@Override
	public Object findService(ServiceTemplate template) throws ServiceNotAvailableException {
		for (Object service : services) {
			boolean matches = true;
			for (Class<?> type : template.getTypes()) {
				matches &= type.isInstance(service);
			}
			if (matches) {
				return service;
			}
		}
		throw new ServiceNotAvailableException("No service registered for " + template);
	}
}
