package com.ralnoro.svcs.authentication.helper;

import com.ralnoro.framework.commons.holders.ClientApplicationNameHolder;
import com.ralnoro.framework.commons.holders.PublicUserPolicyHolder;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserInitializationException;
import com.ralnoro.svcs.config.client.ApplicationNotFoundException;
import com.ralnoro.svcs.config.client.ConfigurationServiceInterface;

import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.InsufficientAuthenticationException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Class encapsulating helper methods for dealing with public users.
 *
 */
public class PublicUserHelper {

    /**
     * The granted authority for public users.
     */
    public static final String PUBLIC_USER_ROLE = "ROLE_PUBLIC";

    /**
     * Bean name.
     */
    public static final String BEAN_NAME = "publicUserHelper";

    /**
     * the application setting name for "App.PublicIdAllowed" - true or false
     */
    public static final String PUBLIC_USER_SETTING_NAME = "App.PublicIdAllowed";

    /**
     * The logger.
     */
    private static final Logger logger = LogManager.getLogger(PublicUserHelper.class);

    /**
     * A new status means "not allowed" with no reason. Every path that allows public users must
     * set allowed explicitly.
     */
    private static final class PublicUserStatus {
        boolean allowed;
        String reasonNotAllowed;
    }

    /**
     * Handle initializing the provided public user for use in a security context.
     * @param e the UserInitializationException whose user is/should be public - must not be null
     * @param configurationService interface to the configuration service
     * @param domain the authentication domain by which this user was logged in
     * @return user context to use for the current request
     * @throws AuthenticationException if public users are not allowed in the current application
     * or context, or if initialization the public user fails
     */
    public static UserContextInterface handlePublicUser( UserInitializationException e, 
            ConfigurationServiceInterface configurationService, String domain )  {
        // Uses the policy in PublicUserPolicyHolder. A null there defers to the current
        // application's settings.
        return handlePublicUser(e, configurationService, domain,
                PublicUserPolicyHolder.getAllowsPublicUsers());
    }

    /**
     * Handle initializing the provided public user for use in a security context.
     * @param e the UserInitializationException whose user is/should be public - must not be null
     * @param configurationService interface to the configuration service
     * @param domain the authentication domain by which this user was logged in
     * @param allowsPublic indicates whether public users are allowed, in which case undeclared users
     * should or should not be created.  
     * Specify <code>null</code> to check the settings of the target application.
     * @return user context to use for the current request
     * @throws AuthenticationException if public users are not allowed in the current application
     * or context, or if initialization the public user fails
     */
    public static UserContextInterface handlePublicUser( UserInitializationException e, 
            ConfigurationServiceInterface configurationService, String domain, Boolean allowsPublic )  {
        PublicUserStatus status = new PublicUserStatus();
        if( null != allowsPublic ) {
            // A caller-supplied answer carries no reason, so a refusal on this path uses the
            // generic message below.
            status.allowed = allowsPublic;
        } else {
            status = doesCurrentAppAllowPublicUsers(configurationService);
        }
        UserContextInterface publicUser = e.getUser();
        if( status.allowed ) {
            try {
                publicUser.enableLocalAdminMode(domain);
            } catch (Exception ex) {
                // The user context is destroyed before throwing so a half-initialized public user
                // is not left behind. The cause is only logged; the thrown exception carries a
                // generic message.
                cleanUpUser(publicUser);
                String message = "Error initializing public user";
                logger.error("Error initializing public user", ex);
                throw new InsufficientAuthenticationException(message);
            }
        } else {
            // A refused public user is destroyed too, so both failure paths release the context.
            cleanUpUser(publicUser);
            String message = status.reasonNotAllowed;
            if( null == message ) {
                message = "Caller indicated public users are not allowed";
            }
            logger.warn(message);
            throw new InsufficientAuthenticationException(message);
        }
        return publicUser;
    }

    /**
     * Destroys the user context and tolerates null; any failure is logged, never thrown, so the
     * caller's own exception is the one that propagates.
     */
    private static void cleanUpUser(UserContextInterface uci) {
        if( null != uci ) {
            try {
                uci.destroy();
            } catch (Throwable t) {
                //Work defensively.  This method shouldn't mess up error handling, and it's not
                //sure how much the underlying destruction implementation supports multiple destroy calls.
                logger.warn("Error destroying public user", t);
            }
        }
    }

    /**
     * Reads the user settings of the application to determine
     * if Public_Id should be allowed.
     * @param configurationService interface to the config service
     * @return whether public users are allowed and, if not, the reason
     */
    private static PublicUserStatus doesCurrentAppAllowPublicUsers(ConfigurationServiceInterface configurationService) {
        String applicationName = ClientApplicationNameHolder.get();
        PublicUserStatus status = new PublicUserStatus();
        // Without a service or an application name the answer is "not allowed", never an
        // exception.
        if( ( null == configurationService ) || ( null == applicationName ) ) {
            status.reasonNotAllowed = "No configuration service or application name available to check for public user support";
            return status;
        }

        try {
            Properties settings = configurationService.getSettings(applicationName);
            if( null != settings ) {
                final String allowPublic = settings.getProperty(PUBLIC_USER_SETTING_NAME);
                // Only a case-insensitive "true" allows public users. A missing setting, or no
                // settings at all, means not allowed.
                status.allowed = Boolean.parseBoolean(allowPublic);
            }
            if( ! status.allowed ) {
                status.reasonNotAllowed = "Application " + applicationName + " does not allow public users";
            }
        } catch (ApplicationNotFoundException anf) {
            // An unknown application means "not allowed". Other exceptions from the configuration
            // service are not caught.
            status.reasonNotAllowed = "Could not find application '" + applicationName + "' to check for public user support";
        }
        return status;
    }

    /**
     * Sets the configuration service.
     * @param configService the configService to set
     */
    @Autowired
    public void setConfigService(
            ConfigurationServiceInterface configService) {
        // This injected service is used only by the instance checks. The static handlers take the
        // service as a parameter instead.
        this.configService = configService;
    }

    /**
     * The configuration service.
     */
    private ConfigurationServiceInterface configService;

    /**
     * Indicates whether the current principal is non-public or its public status
     * has been allowed in the current application.  A null authentication
     * will return true.
     * @return whether the current request's system user may either be of
     * non-public origin or their their public user support is allowed in the current application.
     */
    public boolean isCurrentUserNonPublicOrAllowed() {
        return isAuthenticationNonPublicOrAllowed( SecurityContextHolder.getContext().getAuthentication() );
    }

    /**
     * Indicates whether the provided authentication is non-public or its public status
     * has been allowed in the current application.  A null authentication
     * will return true.
     * @return whether the current request's system user may either be of
     * non-public origin or their their public user support is allowed in the current application.
     */
    public boolean isAuthenticationNonPublicOrAllowed( Authentication authentication ) {
        // A null or non-public authentication is accepted without consulting configuration.
        boolean rv = true;
        if( isAuthenticationPublic(authentication) ) {
            // If no configuration service was injected, public users are refused.
            PublicUserStatus pus = doesCurrentAppAllowPublicUsers( this.configService );
            rv = pus.allowed;
        }
        return rv;
    }

    /**
     * Indicates whether the current principal is public.
     */
    public static boolean isCurrentUserPublic() {
        return isAuthenticationPublic( SecurityContextHolder.getContext().getAuthentication() );
    }

    /**
     * Indicates whether the provided principal is public via the ROLE_PUBLIC role.
     */
    public static boolean isAuthenticationPublic( Authentication authentication ) {
        if( null != authentication ) {
            for (GrantedAuthority ga : authentication.getAuthorities()) {
                // Only an exact, case-sensitive "ROLE_PUBLIC" authority marks a user as public.
                if( PUBLIC_USER_ROLE.equals( ga.getAuthority() ) ) {
                    return true;
                }
            }
        }
        return false;
    }
}
