package com.ralnoro.svcs.authentication.helper;

import com.ralnoro.services.InitializationException;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.session.SessionServiceInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserServiceInterface;

import java.rmi.RemoteException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * A factory bean which resolves a user by name using the specified secured
 * user, looking them up via the UserServiceInterface, returning their
 * associated UserContext if it exists, otherwise throwing an IllegalStateException.
 */
public class UserContextByNameFactoryBean implements FactoryBean<UserContextInterface>, InitializingBean, DisposableBean
{
  /* (non-Javadoc)
   * @see org.springframework.beans.factory.FactoryBean#getObject()
   */
  @Override
  public UserContextInterface getObject() throws Exception
  {
    // The user is resolved in afterPropertiesSet; before that this returns null.
    return theUser;
  }

  /* (non-Javadoc)
   * @see org.springframework.beans.factory.FactoryBean#getObjectType()
   */
  public Class<UserContextInterface> getObjectType()
  {
    return UserContextInterface.class;
  }
  
  /*
   * (non-Javadoc)
   * @see org.springframework.beans.factory.DisposableBean#destroy()
   */
  public void destroy() throws Exception
  {
	 // Releases the lock taken on the user's session in afterPropertiesSet.
	 SessionContextInterface session = theUser.getSessionContext();
	 if (null != session)
	 {
         session.unlock(lock);
	 }
  }

  /*
   * (non-Javadoc)
   * @see org.springframework.beans.factory.FactoryBean#isSingleton()
   */
  public boolean isSingleton()
  {
    return true;
  }
  
  /**
   * Invoked by a BeanFactory after it has set all bean properties supplied
   * ( and satisfied BeanFactoryAware and ApplicationContextAware).
   * @throws Exception 
   *  in case of initialization errors.
   * 
   * @see org.springframework.beans.factory.InitializingBean#afterPropertiesSet()
   */
  public void afterPropertiesSet() throws Exception
  {
	  try
	  {
        // The user is looked up by name on behalf of the secured user.
        theUser = userService.getUser(securedUser, name);
        
        // A missing user fails bean creation, so this singleton never exposes a null user.
        if (null == theUser)
        {
          throw new IllegalStateException("Unable to retrieve requested user, " + name + ". Is one defined in the remote UserService with the required name?");
        }
        SessionContextInterface session = theUser.getSessionContext();
        // An existing session is reused. A new one is created only when a session service was
        // injected; otherwise the user stays without a session.
        if (null == session)
        {
        	if (null != sessionService)
        	{
                session = sessionService.newSessionContext(theUser);
                // The new session must not time out while this singleton bean holds the user.
                session.setTimeoutDisabled(true);
        	}
        	else
        	{
        		logger.warn("Unable to create SessionContext for the requested user because the SessionServiceInterface instance was not provided.");
        	}
        }
        
        // No session means no lock is taken, and the lock stays null.
        if (null != session)
        {
          // The lock is held for the bean's whole lifetime and released in destroy.
          lock = session.lock("UserContextByNameFactory_Lock");
        }
		  
	   }
	   catch (RemoteException re)
	   {
		  // Checked failures are rethrown unchecked with the user name. The cause is only logged,
		  // not chained.
		  logger.error(re.getMessage(), re);
		  throw new RuntimeException("Error retrieving user: " + name);
	   }
	   catch (InitializationException ie)
	   {
		  logger.error(ie.getMessage(), ie);
		  throw new RuntimeException("Error retrieve user: " + name + ". Unable to create session context.");
	   }
  }

  /**
   * Sets the user service.
   *
   * @param userService the new user service
   */
  public void setUserService(final UserServiceInterface userService)
  {
    this.userService = userService;
  }

  /**
   * Sets the session service.
   *
   * @param sessionService the new session service
   */
  public void setSessionService(final SessionServiceInterface sessionService)
  {
	this.sessionService = sessionService;
  }

  /**
   * Sets the secured user.
   *
   * @param securedUser the new secured user
   */
  public void setSecuredUser(final UserContextInterface securedUser)
  {
    this.securedUser = securedUser;
  }

  /**
   * Sets the name.
   *
   * @param name the new name
   */
  public void setName(final String name)
  {
    this.name = name;
  }
  
  /** The Constant logger. */
  private static final Logger logger = LogManager.getLogger(UserContextByNameFactoryBean.class);
  
  /** The user service. */
  private UserServiceInterface  userService;
  
  /** The session service. */
  private SessionServiceInterface sessionService;
  
  /** The secured user. */
  private UserContextInterface  securedUser;
  
  /** The name. */
  private String                name;
  
  /** The the user. */
  private UserContextInterface  theUser; 
  
  /** The lock. */
  private Object lock;
}
