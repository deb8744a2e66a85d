package com.ralnoro.svcs.authentication.helper;

import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.session.SessionServiceInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserServiceInterface;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * The Class UserContextFactoryBean.
 */
public class UserContextFactoryBean implements FactoryBean<UserContextInterface>, InitializingBean, DisposableBean

{
    

    /** The Constant LOGGER. */
    private final static Logger LOGGER = LogManager.getLogger(UserContextFactoryBean.class);
    
    /** The user service. */
    private UserServiceInterface userService;
    
    /** The session service. */
    private SessionServiceInterface sessionService;
    
    /** The userid. */
    private String userid;
    
    /** The password. */
    private String password;
    
    /** The domain. */
    private String domain;
    
    /** The system user. */
    private boolean systemUser = true;

    /** The user. */
    private UserContextInterface user;



    /**
     * Sets the user service.
     *
     * @param userService the new user service
     */
    public void setUserService(UserServiceInterface userService) {
        this.userService = userService;
    }
    
    /**
     * Sets the session service.
     *
     * @param sessionService the new session service
     */
    public void setSessionService(SessionServiceInterface sessionService) {
      this.sessionService = sessionService;
    }

    /**
     * Sets the domain.
     *
     * @param domain the new domain
     */
    public void setDomain(String domain) {
        this.domain = domain;
    }

    
    /**
     * Sets the userid.
     *
     * @param userid the new userid
     */
    public void setUserid(String userid) {
        this.userid = userid;
    }
    
    /**
     * Sets the password.
     *
     * @param password the new password
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Sets the system user.
     *
     * @param systemUser the new system user
     */
    public void setSystemUser(boolean systemUser) {
		// The default is true, so the user is treated as a system user unless configured
		// otherwise.
		this.systemUser = systemUser;
	}


	/*
     * (non-Javadoc)
     * @see org.springframework.beans.factory.FactoryBean#getObject()
     */
    @Override
    public UserContextInterface getObject() throws Exception {
        return user;
    }

    /*
     * (non-Javadoc)
     * @see org.springframework.beans.factory.FactoryBean#getObjectType()
     */
    @Override
    public Class<UserContextInterface> getObjectType() {
        return UserContextInterface.class;
    }

    /*
     * (non-Javadoc)
     * @see org.springframework.beans.factory.FactoryBean#isSingleton()
     */
    @Override
    public boolean isSingleton() {
        return true;
    }
    
    /* (non-Javadoc)
     * @see org.springframework.beans.factory.InitializingBean#afterPropertiesSet()
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        // All three values must be non-empty. They are checked before the user service is called,
        // so bad configuration fails early with a distinct message.
        if (null == userid || userid.length() == 0) {
            throw new IllegalStateException("No userid specified.");
        }
        if (null == password || password.length() == 0) {
            throw new IllegalStateException("No password specified.");
        }
        if (null == domain || domain.length() == 0) {
            throw new IllegalStateException("No domain specified.");
        }
        
        try 
        {
           // The password is masked in the log, never written out.
           if(LOGGER.isInfoEnabled()){LOGGER.info("Creating user with id: " + userid + " password: ****** domain: " + domain);}
           user = userService.newUser(userid, password, domain);

           // If the user is a system user then do some additional setup.
           if (null != sessionService)
           {
             // A session context is created for every user whenever a session service is set. The
             // system-user flag only controls the marker attribute and the timeout below.
             SessionContextInterface sci = sessionService.newSessionContext(user);
             if (systemUser)
             {
               // System users are marked by this attribute, and their session never times out.
               sci.setAttribute("__sas__system__user__", Boolean.TRUE);
               sci.setTimeoutDisabled(true);           
             }
           }
        }
        catch (Exception e)
        {
            LOGGER.error(e.getMessage(), e);
            // Any failure from user creation or session setup stops bean creation. The cause is
            // logged here but not chained into the thrown exception.
            throw new RuntimeException("Unable to initialize user.");
        }
    }

    /*
     * (non-Javadoc)
     * @see org.springframework.beans.factory.DisposableBean#destroy()
     */
    @Override
    public void destroy() throws Exception
    {
        try
        {
            if (null != user) {
                // User is null when initialization failed before newUser returned.
                user.destroy(); 				
            }
            // This is logged even when there was no user to destroy.
            if(LOGGER.isInfoEnabled()){LOGGER.info("User " + userid + " destroyed.");}		  
        }
        catch (Exception e)
        {
            // Failures are logged, not rethrown, so the rest of the context can still shut down.
            LOGGER.error("An error occurred destroying user, " + userid + ". The Platform Services VM should be restarted.");
        }
    }
}
