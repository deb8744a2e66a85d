/*
 * Builds a security context for the local session: convert ignores its argument, asks the injected
 * UserSessionFactory for the local session and hands it to SecurityContextFactory. The factory
 * must be injected before convert is called.
 */
package com.ralnoro.svcs.authentication.helper;

import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.svcs.authentication.client.SecurityContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * A RemoteToLocalContextConverterInterface implementation which retrieves the local user's context via
 * a UserSessionFactory and returns it.
 */
public class RemoteToLocalContextConverter implements RemoteToLocalContextConverterInterface {

   private static final Logger logger = LogManager.getLogger(RemoteToLocalContextConverter.class);

   UserSessionFactory userSessionFactory;

   @Autowired
   public void setUserSessionFactory(UserSessionFactory userSessionFactory) {
      this.userSessionFactory = userSessionFactory;
   }

   @Override
   public SecurityContext convert(SecurityContext context) {
      SecurityContext localContext = null;
      try {
         SessionContextInterface sessionContext = userSessionFactory.getLocalSession();
         localContext = SecurityContextFactory.newSecurityContext(sessionContext);
      } catch (Exception e) {
         // Any failure, including a null factory or a null session, ends here: the error is logged
         // and convert returns null instead of throwing, so callers must check for null.
         logger.error("Failed to generate local security context due to exception.", e);
      }
      return localContext;
   }

}
