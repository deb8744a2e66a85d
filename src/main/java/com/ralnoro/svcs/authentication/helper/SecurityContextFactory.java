package com.ralnoro.svcs.authentication.helper;

import com.ralnoro.framework.commons.holders.ClientApplicationNameHolder;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.IdentityInterface;
import com.ralnoro.services.security.ApplicationAuthorization;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.svcs.authentication.client.SecurityContext;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextImpl;

/**
 * This class generates a SecurityContext (CAS-client).
 */
public class SecurityContextFactory{
   // Session attribute key under which a Spring Authentication token may be stored.
   public static final String AUTHENTICATION_TOKEN_KEY = SecurityContextFactory.class.getName() + ".authenticationToken";
   
   /**
    * Generate a SecurityContext from a SessionContextInterface.
    * 
    * @param sessionContext
    *           SessionContextInterface
    * @return SecurityContext
    * @throws RemoteException
    * @throws ServiceException
    */
   public static SecurityContext newSecurityContext(SessionContextInterface sessionContext) throws RemoteException,
         ServiceException {
      UserContextInterface userContext = sessionContext.getUserContext();
      return newSecurityContext(sessionContext, userContext);
   }

   /**
    * Generate a SecurityContext from a UserContextInterface.
    * 
    * @param userContext
    *           UserContextInterface
    * @return SecurityContext
    * @throws RemoteException
    * @throws ServiceException
    */
   public static SecurityContext newSecurityContext(UserContextInterface userContext) throws RemoteException,
         ServiceException {
      return newSecurityContext(userContext.getSessionContext(), userContext);
   }

   /**
    * Generate a SecurityContext from a both a SessionContextInterface and a UserContextInterface.
    * 
    * @param userContext
    *           UserContextInterface
    * @param sessionContext
    *           SessionContextInterface
    * @return SecurityContext
    * @throws ServiceException
    * @throws RemoteException
    */
   private static SecurityContext newSecurityContext(SessionContextInterface sessionContext,
         UserContextInterface userContext) throws RemoteException, ServiceException {
      // The session's entity key becomes the context key. SecurityContextHelper compares this key
      // to decide whether a held context must be rebuilt.
      String key = sessionContext.getEntityKey();

      List roles = userContext.getRoles();
      List groups = userContext.getGroups();

      // With a person identity, the id is its name and the display name falls back to the
      // description when blank or whitespace only. Without a person, the user context's unique id
      // and name are used instead.
      IdentityInterface identity = userContext.getPerson();
      String id = null;
      String name = null;
      if (null != identity) {
         id = identity.getName();
         name = identity.getDisplayName();
         if (null == name || "".equals(name.trim())) {
            name = identity.getDescription();
         }
      } else {
         id = userContext.getUniqueId();
         name = userContext.getName();
      }
      SecurityContext ctx = new SecurityContext(key, id, name, roles, groups);

      ArrayList<String> allowedCapabilities = new ArrayList<String>();
      ArrayList<String> deniedCapabilities = new ArrayList<String>();
      List<ApplicationAuthorization> authorizations = new ArrayList<ApplicationAuthorization>();
      // Actions for the current client application come first, then those of the infrastructure
      // application, all in one list. If the two applications disagree, one action identifier can
      // end up in both the allowed and the denied list.
      authorizations.addAll(userContext.getActions(ClientApplicationNameHolder.getName()));
      // Allow actions from SASInfra here.
      authorizations.addAll(userContext.getActions("SAS Application Infrastructure"));
      // Each authorization lands in exactly one list according to isGranted; duplicates are kept
      // and order follows the merged list.
      for (ApplicationAuthorization authorization : authorizations) {
         String actionIdentifier = authorization.getActionIdentifier();
         if (authorization.isGranted()) {
            allowedCapabilities.add(actionIdentifier);
         } else {
            deniedCapabilities.add(actionIdentifier);
         }
      }
      ctx.setAllowedCapabilities(allowedCapabilities);
      ctx.setDeniedCapabilities(deniedCapabilities);
      
      // See if a Spring Authentication token is available in the JAAS
      // session. If it is, use this token to instantiate a
      // SpringSecurityContext and set it on our SecurityContext object.
      Authentication token = (Authentication)sessionContext.getAttribute(AUTHENTICATION_TOKEN_KEY);
      // The Spring context is optional; without a token stored under AUTHENTICATION_TOKEN_KEY, the
      // SecurityContext carries none.
      if (null != token) {
         SecurityContextImpl springCtx = new SecurityContextImpl();
         springCtx.setAuthentication(token);
         ctx.setSpringSecurityContext(springCtx);
      }
      
      return ctx;
   }
}
