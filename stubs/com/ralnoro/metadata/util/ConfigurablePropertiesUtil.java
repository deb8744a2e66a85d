/*
 * Stand-in for the metadata server's client library: part of a small working in-memory replacement
 * of the metadata server (see README, "Stand-ins in stubs/").
 */
package com.ralnoro.metadata.util;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.Root;

import java.rmi.RemoteException;
import java.util.Map;

/** The configurable properties of an object: its Property objects, name to default value. */
public final class ConfigurablePropertiesUtil {

	private ConfigurablePropertiesUtil() {
	}

	public static void getObjectProperties(CMetadata object, Map<String, String> properties, Object filter)
			throws RemoteException, MdException {
		for (Property property : ((Root) object).getProperties()) {
			properties.put(property.getPropertyName(), property.getDefaultValue());
		}
	}
}
