package com.ralnoro.svcs.authorization.helper;

import com.ralnoro.framework.commons.holders.ClientApplicationNameHolder;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.security.ApplicationAuthorization;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.svcs.authentication.helper.FoundationServicesUserSessionFactory;
import com.ralnoro.svcs.authorization.client.AuthorityType;
import com.ralnoro.svcs.authorization.client.CapabilityResolver;
import com.ralnoro.svcs.authorization.client.TypedGrantedAuthority;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.security.access.hierarchicalroles.RoleHierarchy;
import org.springframework.security.core.GrantedAuthority;

/**
 * This implementation of {@link CapabilityResolver} reads capabilities from
 * metadata and assigns them to the current user context. The
 * {@link RoleHierarchy} implementation is provided for compatibility, but is
 * not actually used - its
 * {@link #getReachableGrantedAuthorities(java.util.Collection)} method returns
 * the current user's capabilities, regardless of the set specified. The return set
 * will fluctuate as capabilities change, so using the set to limit functionality
 * might not prevent access.
 */
public class OMRCapabilityResolver implements RoleHierarchy, CapabilityResolver {

	private static final Logger logger = LogManager.getLogger(OMRCapabilityResolver.class);
	
	private FoundationServicesUserSessionFactory userSessionFactory;
	private String prefix = "PRIV_";
    
    /**
     * Creates a new instance.
     * @param userSessionFactory the factory used to obtain the local {@link UserContextInterface}.
     */
    public OMRCapabilityResolver(FoundationServicesUserSessionFactory userSessionFactory) {
    	this.userSessionFactory = userSessionFactory;
    }

	@Override
	public void setPrefix(String privilegePrefix) {
		// Only capabilities built after this call carry the new prefix.
		this.prefix = privilegePrefix;		
	}

	@Override
	public String getPrefix() {
		return this.prefix;
	}	
	
    /**
     * Retrieves action privileges that the current user has on the
     * application name found through the {@link ClientApplicationNameHolder}.
     * The application name must be found, otherwise an IllegalStateException
     * is thrown. Returned capabilities are prefixed with the configured prefix,
     * PRIV_ by default.
     */
	@Override
	public Set<GrantedAuthority> getCurrentUserCapabilities() {	
		String appName = ClientApplicationNameHolder.getBaseApplicationName();
		// A missing application name is the only case that throws; every other failure below
		// yields an empty set.
		if (null == appName) {
			logger.error("No application name found, cannot retrieve metadata capabilities. Is there an application name set in web.xml or passed from "
					+ "the remote invocation?");
			throw new IllegalStateException("No application name found, cannot retrieve metadata capabilities.");
		}
		logger.debug("Found application name '" + appName + "'.");
		
		UserContextInterface userContext = null;
		// Catching Throwable means any failure while getting the local user, errors included, ends
		// in the empty set below rather than propagating.
		try {
			userContext = this.userSessionFactory.getLocalUser();
		} catch (Throwable t) {
			logger.warn("Exception encountered getting local user.", t);
		}
		if (null == userContext) {
			logger.warn("No local user found, cannot retrieve metadata capabilities.");
			return Collections.emptySet();
		}
		
		// Starts as the immutable empty set, so a ServiceException or RemoteException from the
		// metadata call returns no capabilities instead of failing the request.
		Set<GrantedAuthority> capabilities = Collections.emptySet();
		try {			
			Map<String, ApplicationAuthorization> actions = userContext.getGrantedApplicationActions(new String[] {appName});			
			// The set is sized to the action count, since each action adds at most one entry.
			capabilities = new HashSet<GrantedAuthority>(actions.size());
			for (ApplicationAuthorization authorization : actions.values()) {				
				// Each action becomes prefix plus identifier; with the default prefix, an action
				// "Edit" becomes "PRIV_Edit". A null prefix yields "nullEdit".
				capabilities.add(new TypedGrantedAuthority(this.prefix + authorization.getActionIdentifier(), AuthorityType.PRIVILEGE));
			}			
		} catch (ServiceException e) {
			logger.warn("Error retrieving granted capabilities from metadata.", e);
		} catch (RemoteException e) {
			logger.warn("Error retrieving granted capabilities from metadata.", e);
		}
		
		return capabilities;
	}

	/**
	 * Implements the {@link RoleHierarchy} interface by always returning the current user capabilities.
	 * The provider has no notion of role dependencies.
	 * @param authorities the set of capabilities available. This argument is ignored.
	 * @return the current set of capabilities, as returned from {@link #getCurrentUserCapabilities()}.
	 */
	@Override
	public Collection<? extends GrantedAuthority> getReachableGrantedAuthorities(Collection<? extends GrantedAuthority> authorities) {		
		// The argument is ignored and metadata is queried again on every call, because nothing is
		// cached here.
		return getCurrentUserCapabilities();
	}			
}
