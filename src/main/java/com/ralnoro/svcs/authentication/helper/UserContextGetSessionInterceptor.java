/*
 * Runs the intercepted method and looks at its result: if it equals the session context given at
 * construction, the caller receives the given proxy in its place, and any other result is passed
 * through unchanged. Both objects are fixed for the interceptor's lifetime.
 */
package com.ralnoro.svcs.authentication.helper;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Interceptor implementation for the getSession method on the UserContext object. */
public class UserContextGetSessionInterceptor implements MethodInterceptor
{
   /**
    * Creates a new instance of the UserContextGetSessionInterceptor class.
    */
   public UserContextGetSessionInterceptor(Object sessionContextProxy, Object sessionContext)
   {
      _sessionContextProxy = sessionContextProxy;
      _sessionContext = sessionContext;
   }

   /*
    * (non-Javadoc)
    * 
    * @see org.aopalliance.intercept.MethodInterceptor#invoke(org.aopalliance.intercept.MethodInvocation)
    */
   public Object invoke(MethodInvocation mi) throws Throwable
   {
      if (LOGGER.isDebugEnabled())
      {
         LOGGER.debug("Procesing intercepted method " + mi.toString());
      }
      // The real method always runs first, and the substitution is decided only from what it
      // returns.
      Object retVal = mi.proceed();
      
      // equals is called on the stored context, so a null result compares unequal and is returned
      // as is; the stored context itself must be non-null or this line throws.
      if (!_sessionContext.equals(retVal))
      {
         if (LOGGER.isDebugEnabled())
         {
            LOGGER.debug("Underlying session context has changed."
                  + " Not returning proxy.");
         }
         return retVal;
      }
      else
      {
         if (LOGGER.isDebugEnabled())
         {
            LOGGER.debug("Substituting proxy for session context.");
         }
         return _sessionContextProxy;
      }
   }

   private static final Logger LOGGER = LogManager
                                            .getLogger(UserContextGetSessionInterceptor.class);
   private Object _sessionContextProxy;

   private Object _sessionContext;
}
