package com.ralnoro.svcs.authentication.helper;

import com.ralnoro.services.InitializationException;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.discovery.DiscoveryService;
import com.ralnoro.services.discovery.DiscoveryServiceInterface;
import com.ralnoro.services.discovery.ServiceNotAvailableException;
import com.ralnoro.services.discovery.ServiceTemplate;
import com.ralnoro.services.security.AuthenticationServiceInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserIdentityInterface;
import com.ralnoro.services.user.UserServiceInterface;
import com.ralnoro.services.util.JAASUtil;

import java.rmi.RemoteException;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.authentication.AuthenticationDetailsSource;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.cas.web.authentication.ServiceAuthenticationDetails;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.context.SecurityContextImpl;
import org.springframework.security.core.userdetails.AuthenticationUserDetailsService;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.util.Assert;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * This class generates a Spring SecurityContext, either eagerly authenticated through an AuthenticationManager or as
 * a lazily authenticated context. Contexts for a login id without a password use one-time passwords generated through
 * a trusted user context.
 */
public class SpringSecurityContextFactory {

	private static final Logger logger = LogManager.getLogger(SpringSecurityContextFactory.class);
	/**
	 * Default for intervalCheck, which is passed unchanged to every LazySpringSecurityContext
	 * built here.
	 */
	private static final long DEFAULT_INTERVAL_CHECK = 15000;

	private long intervalCheck = DEFAULT_INTERVAL_CHECK;

	/**
	 * Used both by eager authentication and by lazy contexts; it must be set before any context is
	 * created.
	 */
	private AuthenticationManager authenticationManager;

	private UserDetailsService userDetailsService;

	private AuthenticationDetailsSource<HttpServletRequest, ServiceAuthenticationDetails> authenticationDetailsSource;

	/**
	 * These fields are volatile so the double-checked lazy initialization below publishes fully
	 * set references to other threads.
	 */
	private volatile UserContextInterface trustedUserContext;
	private volatile UserServiceInterface userService;
	private volatile AuthenticationServiceInterface authenticationService;
	/**
	 * One lock guards discovery of both the authentication service and the trusted user.
	 * getTrustedUserContext calls getAuthenticationService while holding it, which works because
	 * Java monitors are reentrant.
	 */
	private final Object serviceDiscoveryLock = new Object();
	
	/**
	 * Sets the UserDetailsService used for fetching UserDetails.
	 * 
	 * @deprecated
	 * @param loginIdUserDetailsService
	 */
	@Deprecated
	public void setLoginIdUserDetailsService(UserDetailsService loginIdUserDetailsService) {
		this.userDetailsService = loginIdUserDetailsService;
	}

    /**
     * UserDetailsService used for fetching UserDetails. For dependency injection.
     * 
     * @deprecated
     * @param userDetailsService
     *            UserDetailsService
     */
	@Deprecated
	public void setUserDetailsService(UserDetailsService userDetailsService) {
		this.userDetailsService = userDetailsService;
	}

	/**
	 * This AuthenticationManager is used to authenticate the generated credentials.
	 * 
	 * @param authenticationManager
	 */
	public void setAuthenticationManager(AuthenticationManager authenticationManager) {
		this.authenticationManager = authenticationManager;
	}

	/**
	 * This object is used to augment authentication with additional service details.
	 * 
	 * @param authenticationDetailsSource
	 */
	@Autowired(required = false)
	public void setAuthenticationDetailsSource(
			AuthenticationDetailsSource<HttpServletRequest, ServiceAuthenticationDetails> authenticationDetailsSource) {
		this.authenticationDetailsSource = authenticationDetailsSource;
	}

	/**
	 * Local UserService, used to create the trusted user context when none is set.
	 * 
	 * @param userService
	 *           a UserServiceInterface
	 */
	@Autowired(required = false)
	public void setUserService(UserServiceInterface userService) {
		this.userService = userService;
	}

   /**
	 * Concrete UserContext object that represents a trusted user. This trusted reference user is necessary so the
	 * generating user can request transient credentials.
	 * 
	 * @param trustedUserContext
	 *           a UserContextInterface
	 */
	@Autowired(required = false)
	public void setTrustedUserContext(@Qualifier("metadataUser")UserContextInterface trustedUserContext) {
		this.trustedUserContext = trustedUserContext;
	}
	
	@Autowired(required=false) 
	public void setAuthenticationService(AuthenticationServiceInterface authenticationService) {
		this.authenticationService = authenticationService;
	}
	
	/**
	 * Discovery succeeds at most once. On a caught failure a warning is logged and null is
	 * returned, and the next call tries discovery again.
	 */
	public AuthenticationServiceInterface getAuthenticationService() {
		if (null == this.authenticationService) {
			synchronized(this.serviceDiscoveryLock) {
				if (null == this.authenticationService) {
					DiscoveryServiceInterface discoveryService;
					discoveryService = DiscoveryService.defaultInstance();
					Class<?>[] authServiceClassArr = new Class<?>[] {AuthenticationServiceInterface.class};
					try {
						ServiceTemplate serviceTemplate = new ServiceTemplate(authServiceClassArr);
						this.authenticationService = (AuthenticationServiceInterface) discoveryService.findService(serviceTemplate);
					} catch (InitializationException e) {
						logger.warn("Could not initialize platform service to find AuthenticationService for OTP generation.", e);
					} catch (ServiceNotAvailableException e) {
						logger.warn("Could not find AuthenticationService for OTP generation.", e);
					} catch (RemoteException e) {
						logger.warn("Could not find AuthenticationService for OTP generation.", e);
					} catch (ServiceException e) {
						logger.warn("Could not find AuthenticationService for OTP generation.", e);
					}
				}
			}
		}
		return this.authenticationService;
	}
	
	
	/**
	 * Same double-checked pattern. The trusted user name is read from the "trusteduser" option of
	 * the authentication service's JAAS login configuration. Returns null when there is no user
	 * service, no authentication service or no configured name, or when the lookup fails; later
	 * calls retry.
	 */
	public UserContextInterface getTrustedUserContext() {
		if (null == this.trustedUserContext) {
			synchronized(this.serviceDiscoveryLock) {
				if (null == this.trustedUserContext) {
					logger.warn("No trusted user context set, trying UserService to create trusted context");
					if (null != this.userService) {
						AuthenticationServiceInterface authenticationService = getAuthenticationService();
						if(null != authenticationService) {
							try {
								String trustedUsername = JAASUtil.getJAASOption(this.userService.getServiceConfiguration()
										.getEnvironment(), authenticationService.getLoginConfigAppName(), "trusteduser");
								if (null != trustedUsername) {
									this.trustedUserContext = this.userService.getUser(trustedUsername);
								}
								else {
									logger.warn("Could not find trusted username in JAAS config.");
								}
							} catch (RemoteException e) {
								logger.warn("Could not create UserContext for sastrust@saspw, giving up", e);
							}
						}
						else {
							logger.warn("No authentication service set and could not discover it");
						}
					}
					else {
						logger.warn("No local UserService set, giving up");
					}
				}
			}
		}
		return this.trustedUserContext;
	}

	/**
	 * Configure the check interval passed to the lazily authenticated security contexts created by this factory.
	 */
	public void setIntervalCheck(long intervalCheck) {
		this.intervalCheck = intervalCheck;
	}

	/**
	 * Generate a SecurityContext from an userid that uses a AuthenticationUserDetailsService to generate user details.
	 * 
	 * Use newSecurityContextWithLoginId()
	 * 
	 * @param userid
	 *           -- the userid used to authenticate.
	 * @param authenticationUserDetailsService
	 *           -- used to locate details from userid.
	 * @return a SecurityContext holding the loaded user details
	 */
	@Deprecated
	public static SecurityContext newSecurityContext(String userid,
			AuthenticationUserDetailsService<Authentication> authenticationUserDetailsService) {

		Assert.notNull(userid, "Userid is required.");
		Assert.notNull(authenticationUserDetailsService, "AuthenticationUserDetailsService is required.");

		// Random credential for the temporary token
		String credentials = UUID.randomUUID().toString();
		UsernamePasswordAuthenticationToken preAuthToken = new UsernamePasswordAuthenticationToken(userid, credentials);

		// Load the user details with the temporary token set, then restore the previous authentication
		Authentication authBefore = SecurityContextHolder.getContext().getAuthentication();
		UserDetails userDetails;

		// The temporary token sits in the holder only while loadUserDetails runs. The finally
		// block restores the prior authentication even when loading throws, so the caller's
		// context is unchanged.
		SecurityContextHolder.getContext().setAuthentication(preAuthToken);
		try {
			userDetails = authenticationUserDetailsService.loadUserDetails(preAuthToken);
		} finally {
			SecurityContextHolder.getContext().setAuthentication(authBefore);
		}

		// Constructs the context to be used after the client calls this method
		UsernamePasswordAuthenticationToken authToken = new UsernamePasswordAuthenticationToken(userDetails, credentials,
				userDetails.getAuthorities());
		// The returned token reuses the same random credential and takes its authorities from the
		// loaded details.
		SecurityContext ctx = new SecurityContextImpl();
		ctx.setAuthentication(authToken);
		return ctx;
	}

	/**
	 * Generate a new lazily authenticated SecurityContext for a login id.
	 * 
	 * @deprecated
	 * 
	 * @param loginId
	 *           -- the login id for the authentication credential construction
	 * @return -- a SpringSecurity SecurityContext object
	 */
	@Deprecated
        public SecurityContext newSecurityContextWithLoginId(String loginId) {
		// This older variant builds a lazy context without a trusted user, authentication manager
		// or interval.
		Assert.notNull(loginId, "loginId is required.");

		LazySpringSecurityContext lsc = new LazySpringSecurityContext(authenticationDetailsSource, loginId,
				userDetailsService);
		return lsc;
	}
        
        /**
         * With lazy true, authentication is deferred to a LazySpringSecurityContext that gets the
         * trusted user for one-time passwords. With lazy false, a one-time password is generated
         * for loginId now and authenticated at once. Service and remote failures are logged with
         * their cause and rethrown as RuntimeException carrying only the message.
         */
        public SecurityContext newSecurityContextWithLoginId(String loginId, boolean lazy) {
        	String failureMessage;
	    	Assert.notNull(loginId, "loginId is required.");
	    		
            UserContextInterface trustedUser = getTrustedUserContext();
            
            failureMessage = "Could not generate OTP for " + loginId;
            if (null != trustedUser) {
            	if (lazy) {
            		return new LazySpringSecurityContext(authenticationDetailsSource,
	    	                loginId, trustedUser, authenticationManager, intervalCheck, userDetailsService);
            	} else {
			
			try {
			        // The generated identity supplies the principal and one-time credential, which
			        // are then authenticated like a normal login and password.
			        UserIdentityInterface userId = trustedUserContext.getAuthServer().generatePassword(loginId);
			        return newAuthenticatedSecurityContext(userId.getPrincipal().toString(),
			        		userId.getCredential().toString(),
			        		authenticationManager,
			        		authenticationDetailsSource);
			} catch (ServiceException e) {
				logger.error(failureMessage,e);
				throw new RuntimeException(failureMessage);
			} catch (RemoteException e) {
				logger.error(failureMessage,e);
				throw new RuntimeException(failureMessage);
			}
            	}
            }		
            
            // Reached only when no trusted user is available, because both branches above return
            // or throw.
            failureMessage = failureMessage + ". No trusted user set for SecurityContext generation.";
            logger.error(failureMessage);
            throw new RuntimeException(failureMessage);
        }
	
	/**
	 * Always produces the lazily authenticated variant.
	 */
	public SecurityContext newSecurityContext(String loginId, String password) {
		return newSecurityContext(loginId, password, true);
	}
	   
	/**
	 * Placeholder details for authentication outside a servlet request; the fixed URL only marks
	 * this placeholder. The anonymous class keeps Object.equals, so the check after authentication
	 * matches this exact instance only.
	 */
	private static final ServiceAuthenticationDetails DEFAULT_DETAILS = new ServiceAuthenticationDetails() {
		private static final long serialVersionUID = 1L;
		@Override
		public String getServiceUrl() {
			return "http://com.ralnoro.svcs.authentication.helper.SpringSecurityContextFactory";
		}
	};
	
	 /**
	   * Authenticates the given credentials and returns a SecurityContext holding the resulting Authentication.
	   * 
	   * @param loginId User identity
	   * @param password User identity password
	   * @param authenticationManager Authentication manager used to authenticate the credentials
	   * @param authenticationDetailsSource
	   * @return Authenticated security context
	   * @throws AuthenticationException
	   */
	public static SecurityContext newAuthenticatedSecurityContext(String loginId, String password, 
			 AuthenticationManager authenticationManager,
			 AuthenticationDetailsSource<HttpServletRequest, ServiceAuthenticationDetails> authenticationDetailsSource) throws AuthenticationException {
		  
		UsernamePasswordAuthenticationToken upAuth = new UsernamePasswordAuthenticationToken(loginId,password);
		Authentication auth;
		ServiceAuthenticationDetails details = null;
		
		// Request attributes are bound to the current thread. Outside a servlet request they are
		// null or of another kind, and the placeholder is used. Inside one,
		// authenticationDetailsSource must be set, since its wiring is optional but it is used
		// here.
		RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
		if (attributes instanceof ServletRequestAttributes) {
			details = authenticationDetailsSource.buildDetails( ((ServletRequestAttributes) attributes).getRequest());
		}
		else {
			// 	Outside a servlet request, use the placeholder details
			details = DEFAULT_DETAILS;
		}
		
		upAuth.setDetails(details);
		// A rejected login throws AuthenticationException, which propagates to the caller.
		auth = authenticationManager.authenticate(upAuth);
		// If the manager carried the placeholder through, it is cleared so the result never
		// exposes it. Only AbstractAuthenticationToken offers setDetails, so other Authentication
		// types keep their details.
		if (auth instanceof AbstractAuthenticationToken) {
			if (DEFAULT_DETAILS.equals(auth.getDetails())) {
				((AbstractAuthenticationToken)auth).setDetails(null);
			}
		}
	
		SecurityContext sc = new SecurityContextImpl();
		sc.setAuthentication(auth);
		return sc;
	}
	

	/**
	 * 
	 * @param loginId
	 *           -- the login id for the authentication credential construction
	 * @param password
	 *           -- the password for the authentication credential construction
	 * @param lazy
	 *           -- whether authentication is deferred
	 * @return -- a SpringSecurity SecurityContext object
	 */
	public SecurityContext newSecurityContext(String loginId, String password, boolean lazy) {

		// Both values must be non-null; otherwise Assert throws IllegalArgumentException. Lazy
		// defers authentication; eager authenticates now and may throw AuthenticationException.
		Assert.notNull(loginId, "loginId is required.");
		Assert.notNull(password, "password is required.");

		if (lazy) {
		
			LazySpringSecurityContext lsc = new LazySpringSecurityContext(authenticationDetailsSource, loginId, password,
					authenticationManager, intervalCheck);
			return lsc;
		
		} else {
		
		        return newAuthenticatedSecurityContext(loginId, password, authenticationManager, authenticationDetailsSource);
		
		}
	}

}
