package com.ralnoro.svcs.authentication.helper;

import com.ralnoro.services.user.SubjectAuthenticator;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserInitializationException;
import com.ralnoro.services.user.UserServiceInterface;
import com.ralnoro.svcs.config.client.ConfigurationServiceInterface;

import javax.security.auth.Subject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The Class TrustedUserFactory.
 */
public class TrustedUserFactory {
  
  /** The Constant LOGGER. */
  private final static Logger LOGGER = LogManager.getLogger(TrustedUserFactory.class);

  /** The user service. */
  UserServiceInterface userService;
  
  /** The configuration service. */
  ConfigurationServiceInterface configurationService;
  
  /** The subject factory. */
  TrustedSubjectFactory subjectFactory = new TrustedSubjectFactory("DefaultAuth", "SASTRUSTED");
  
  /**
   * Instantiates a new trusted user factory.
   *
   * @param userService the user service
   */
  public TrustedUserFactory(UserServiceInterface userService) {
    // The user service is the only required dependency; the configuration service is optional and
    // set later.
    this.userService = userService;
  }
	
	/**
	 * Sets the login context name.
	 *
	 * @param loginContextName the new login context name
	 */
	public void setLoginContextName(String loginContextName) {
    // Overrides the login context name that the subject factory was built with.
    subjectFactory.setLoginContextName(loginContextName);
	}
	
	/**
	 * Sets the domain.
	 *
	 * @param domain the new domain
	 */
	public void setDomain(String domain) {
	  subjectFactory.setDomain(domain);
	}
	
  /**
   * Sets the configuration service.
   *
   * @param cfgService the new configuration service
   */
  @Autowired(required=false)
  public void setConfigurationService(ConfigurationServiceInterface cfgService) {
    this.configurationService = cfgService;
  }

  /**
   * Test.
   *
   * @param userid the userid
   * @throws TrustedAuthenticationException the trusted authentication exception
   */
  public void test(String userid) throws TrustedAuthenticationException {
    UserContextInterface user=create(userid);
    try {
      // Only a failure to create the user propagates. A failure to destroy the test user is logged
      // and ignored.
      user.destroy();
    } catch (Exception e) {
      LOGGER.info("Failure destroying test user...", e);
    }
  }
	
	/**
   * Factory method which handles creation of the USER.CONTEXT object within the
   * JAAS context. Primarily used to lookup and pass back the USER.CONTEXT user
   * id.
   *
   * @param userid the userid
   * @return UserContext Object
   * @throws TrustedAuthenticationException the trusted authentication exception
   */
  public UserContextInterface create(String userid) throws TrustedAuthenticationException {
    try {
        // Order matters: build the subject, authenticate it into a user context, then enable local
        // admin mode for the factory's domain.
        Subject s = subjectFactory.create(userid);
        UserContextInterface created = SubjectAuthenticator.newAuthenticatedUser(userService, s);
        created.enableLocalAdminMode(subjectFactory.getDomain());
        return created;    
    } catch (UserInitializationException uie) {
      // This catch must stay ahead of the general catch below. That way a failed user
      // initialization goes to the public-user fallback instead of being wrapped. The
      // configuration service may be null here, because its injection is optional.
      return PublicUserHelper.handlePublicUser(uie, configurationService, subjectFactory.getDomain());
    } catch (Exception e) {
      throw new TrustedAuthenticationException(e);
    }
    
  }

}
