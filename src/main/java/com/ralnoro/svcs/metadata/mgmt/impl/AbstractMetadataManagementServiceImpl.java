/*
 * Builds a RequestContext for metadata management services from the caller's local session, which
 * it obtains through an injected session factory.
 */
package com.ralnoro.svcs.metadata.mgmt.impl;

import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.svcs.authentication.helper.FoundationServicesUserSessionFactory;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Abstract base class for metadata management service implementations.
 */
public abstract class AbstractMetadataManagementServiceImpl {
	
	@Autowired
	private FoundationServicesUserSessionFactory userSessionFactory;
	
	protected RequestContext getRequestContext() {
		SessionContextInterface session = userSessionFactory.getLocalSession();
		// With no local session it throws instead of wrapping null, and the message names the
		// concrete service subclass.
		if (session == null) {
			throw new RuntimeException("Unable to find session context for service " + this.getClass().getSimpleName());
		}
		return new RequestContext(session);
	}

}
