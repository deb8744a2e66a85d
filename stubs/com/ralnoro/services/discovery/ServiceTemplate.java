/* Stand-in for the platform's foundation services: the types a wanted service must have. */
package com.ralnoro.services.discovery;

import java.util.Arrays;

public class ServiceTemplate {

	private final Class<?>[] types;

	public ServiceTemplate(Class<?>[] types) {
		this.types = types.clone();
	}

	/** The types, and attributes the service must have (not used: any service of the types matches). */
	public ServiceTemplate(Class<?>[] types, Object attributes) {
		this(types);
	}

	public Class<?>[] getTypes() {
		return types.clone();
	}

	@Override
	public String toString() {
		return "ServiceTemplate" + Arrays.toString(types);
	}
}
