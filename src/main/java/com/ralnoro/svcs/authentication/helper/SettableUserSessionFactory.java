/*
 * Serves one externally set session and its user as the local session and user for every lookup.
 * Security context and identifier arguments are ignored, and the identifier variants log a warning
 * on each call. Release calls do nothing, so the set session keeps being returned until it is
 * replaced. Before setSessionContext runs, every getter returns null.
 */
package com.ralnoro.svcs.authentication.helper;

import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.security.core.context.SecurityContext;

/**
 * This UserSessionFactory returns a UserContextInterface and SessionContextInterface object, provided
 * through the session context setter.
 */
public class SettableUserSessionFactory implements FoundationServicesUserSessionFactory {

   private static final Logger logger = LogManager.getLogger(SettableUserSessionFactory.class);

   SessionContextInterface session = null;
   UserContextInterface user = null;

   /**
    * The user is looked up once, at set time. A null session throws NullPointerException, which is
    * not caught. On a caught lookup failure only a warning is logged, and the user field is left
    * null.
    */
   public void setSessionContext(SessionContextInterface session) {
      this.session = session;
      // Cleared first so that a failed lookup leaves null rather than the previous session's user.
      this.user = null;
      try {
         this.user = this.session.getUserContext();
      } catch (IllegalStateException e) {
         logger.warn("Unable to retrieve related user due to exception.", e);
      } catch (RemoteException e) {
         logger.warn("Unable to retrieve related user due to exception.", e);
      }

   }

   @Override
   public void releaseLocalSession(SessionContextInterface localSession) {}

   /**
    * Also a no-op, so the user field keeps its value.
    */
   @Override
   public void releaseLocalSessionForUser(UserContextInterface localUser) {}

   @Override
   public SessionContextInterface getLocalSession(SecurityContext securityContext) {
      return session;
   }

   @Override
   public UserContextInterface getLocalUser(SecurityContext securityContext) {
      return user;
   }

   @Override
   public SessionContextInterface getLocalSession() {
      return session;
   }

   @Override
   public UserContextInterface getLocalUser() {
      return user;
   }

   @Override
   public SessionContextInterface getLocalSession(SecurityContext securityContext, String identifier) {
      logger.warn("SettableUserSessionFactory does not support identifiers, returning set session.");
      return session;
   }

   @Override
   public UserContextInterface getLocalUser(SecurityContext securityContext, String identifier) {
      logger.warn("SettableUserSessionFactory does not support identifiers, returning set user.");
      return user;
   }

   @Override
   public SessionContextInterface getLocalSession(String identifier) {
      logger.warn("SettableUserSessionFactory does not support identifiers, returning set session.");
      return session;
   }

   @Override
   public UserContextInterface getLocalUser(String identifier) {
      logger.warn("SettableUserSessionFactory does not support identifiers, returning set user.");
      return user;
   }

}
