package com.ralnoro.svcs.authentication.helper;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.svcs.authentication.client.AuthenticationException;
import com.ralnoro.svcs.authentication.client.SecurityContext;
import com.ralnoro.svcs.authentication.client.SecurityContextHolder;

import java.rmi.RemoteException;

/**
 * The SecurityContextHelper is used to reset or set the SecurityContext in the SecurityContextHolder.
 */
public class SecurityContextHelper {

   /**
    * Configures SecurityContextHolder to use the global strategy.
    */
   static {
      // Global mode shares one context across all threads, which is why the set and clear methods
      // synchronize on the class.
      SecurityContextHolder.setStrategyName("MODE_GLOBAL");
   }
   
   /**
    * Clears SecurityContextHolder of a SecurityContext.
    */
   public synchronized static void clearSecurityContext() {
      SecurityContextHolder.clear();
   }

   /**
    * Sets SecurityContextHolder with a SecurityContext created from the given SessionContextInterface if there isn't
    * already a context in place, or the keys (IDs) of the existing context and the supplied SessionContextInterface
    * conflict.
    * 
    * @param sessionContext
    * @throws AuthenticationException
    * @throws ServiceException
    * @throws RemoteException
    */
   public synchronized static void setSecurityContext(SessionContextInterface sessionContext) throws AuthenticationException,
         ServiceException, RemoteException {
      // The held context is rebuilt only when there is none or its key differs from the session's
      // entity key. A matching key keeps the existing context even if roles changed. A held
      // context with a null key throws NullPointerException.
      SecurityContext secContext = SecurityContextHolder.get();
      if (secContext == null || !secContext.getKey().equals(sessionContext.getEntityKey())) {
         resetSecurityContext(sessionContext);
      }
   }

   /**
    * Clears SecurityContextHolder of a SecurityContext. Then, sets SecurityContextHolder with a SecurityContext created
    * from the given SessionContextInterface.
    * 
    * @param sessionContext
    * @throws AuthenticationException
    * @throws ServiceException
    * @throws RemoteException
    */
   private static void resetSecurityContext(SessionContextInterface sessionContext) throws AuthenticationException,
         ServiceException, RemoteException {
      // Clearing first means a failed creation leaves the holder empty rather than holding the
      // previous user's context. This runs only from the synchronized setter, so it holds the
      // class lock.
      clearSecurityContext();
      SecurityContext sc = SecurityContextFactory.newSecurityContext(sessionContext);
      SecurityContextHolder.set(sc);
   }
}
