/*
 * Reads the remote user name of the current web request by reflectively calling getRequest on the
 * thread-bound Spring request attributes and then getRemoteUser on the result, returning null when
 * any reflective step fails.
 */
package com.ralnoro.svcs.authentication.helper;

import java.lang.reflect.Method;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

public class ContainerUseridFetcher {

	private static final Logger logger = LogManager.getLogger(ContainerUseridFetcher.class);
	
	public String getUserid() {
		// Fetch the remote user reflectively from the current request attributes
		RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
		Class<? extends RequestAttributes> attributesClass = attributes.getClass();
		try {
			// A null parameter-type array finds the public no-argument method; attribute types
			// without getRequest throw here and end up in the catch.
			Method getRequestMethod = attributesClass.getMethod("getRequest", (Class[])null);
			Object request = getRequestMethod.invoke(attributes, (Object[])null);
			Class<? extends Object> requestClass = request.getClass();
			Method getRemoteUserMethod = requestClass.getMethod("getRemoteUser", (Class[])null);
			return (String)getRemoteUserMethod.invoke(request, (Object[])null);
		} catch (Exception e) {
			logger.error("Unable to fetch remote user information..." + e);
		}
		return null;
	}
	
}
