/*
 * Wraps the value returned by an intercepted session method, a user context, in a proxy that
 * implements UserContextInterface. On that proxy, the configured method names are routed to a
 * UserContextGetSessionInterceptor, which is given both the session proxy the caller used and the
 * raw session. Proxies are cached in a concurrent reference map keyed by the returned object, so
 * equal results share one proxy while the entry lasts. The method names must be set before the
 * first intercepted call.
 */
package com.ralnoro.svcs.authentication.helper;

import com.ralnoro.services.user.UserContextInterface;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentMap;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.aop.ProxyMethodInvocation;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.aop.support.NameMatchMethodPointcutAdvisor;
import org.springframework.util.ConcurrentReferenceHashMap;

public class SessionContextGetUserInterceptor implements MethodInterceptor {
	
	/************************************************************
	 * Constants
	 ***********************************************************/
	private static final Logger LOGGER = LogManager.getLogger(SessionContextGetUserInterceptor.class);
	
	/************************************************************
	 * Data Members - ID
	 ***********************************************************/
	private ConcurrentMap<Object, Object> _userProxyMap = new ConcurrentReferenceHashMap<Object, Object>();
	
	/************************************************************
	 * Data Members - Config
	 ***********************************************************/
	private String[] _proxiedUserContextGetSessionMethods;
	
	
	/************************************************************
	 * Bean Settings
	 ***********************************************************/
	public void setProxiedUserContextGetSessionMethodNames(String[] names) {this._proxiedUserContextGetSessionMethods = names;}
	
	
    /**
     * After the configuration check the target method runs first; its result is returned unwrapped
     * when the call did not come through a Spring proxy, since the session proxy is needed to
     * build the advice.
     */
    @Override
    public Object invoke(MethodInvocation mi) throws Throwable {
    	
    	//	Validate bean configuration 
    	if(_proxiedUserContextGetSessionMethods == null) {
    		// Checked on every call and before the target runs, so missing configuration makes
    		// each intercepted call fail without invoking the target.
    		throw new IllegalStateException("proxiedUserContextGetSessionMethodNames not set");
    	}

    	
    	//	Log a message if we're debugging
    	if(LOGGER.isDebugEnabled()) {
    		LOGGER.debug("Procesing intercepted method " + mi.toString());
    	}
    	
        Object retVal = mi.proceed(); 
        
        if(!(mi instanceof ProxyMethodInvocation)) {
        	if(LOGGER.isDebugEnabled()) {
        		LOGGER.debug("Interceptor was not invoked from a Spring proxy.");
        	}
        	return retVal;
        }

        // The map looks up the returned object by equals and hashCode; entries are added here and
        // may be reclaimed by the garbage collector. A null return value fails when the proxy is built.
        Object userProxy = _userProxyMap.get(retVal);
        // On a cache miss a proxy is built; two threads may both build one, and putIfAbsent below
        // keeps whichever is stored first.
        if(userProxy == null) {
        	if(LOGGER.isDebugEnabled()) {
        		List<String> nameLst = Arrays.asList(_proxiedUserContextGetSessionMethods);
        		LOGGER.debug("Wrapping user context in a proxy with special behavior for method(s): " + nameLst);
        	}
        	
        	
        	//	Create a Proxy for the user context
            Object sessionProxy = ((ProxyMethodInvocation)mi).getProxy();
            // getThis is the raw target session, while getProxy is the proxy the caller went
            // through; the advice receives both.
            Object session = mi.getThis();
            UserContextGetSessionInterceptor userAdvice = new UserContextGetSessionInterceptor(sessionProxy,session);
            NameMatchMethodPointcutAdvisor userAdvisor = new NameMatchMethodPointcutAdvisor(userAdvice);
            // Only these method names get the advice; other UserContextInterface methods go
            // straight to the returned object.
            userAdvisor.setMappedNames(_proxiedUserContextGetSessionMethods);
            ProxyFactory userProxyFactory = new ProxyFactory(retVal);
            // The proxy exposes UserContextInterface rather than the returned object's class, so
            // callers cannot cast it to that concrete type.
            Class<?>[] proxyIfaceArr = new Class<?>[]{UserContextInterface.class};
            userProxyFactory.setInterfaces(proxyIfaceArr);
            userProxyFactory.addAdvisor(userAdvisor);
            // Freezing blocks advisor changes on a proxy that is cached and shared among callers.
            userProxyFactory.setFrozen(true);
            userProxy = userProxyFactory.getProxy();
            
            //	Save off the created proxy
            Object existingUserProxy = _userProxyMap.putIfAbsent(retVal, userProxy);
            // Another thread stored a proxy first, so that one is returned and every caller for
            // the same key shares it.
            if(existingUserProxy != null) {
                if(LOGGER.isDebugEnabled()) {
                	LOGGER.debug("A proxy for this user context already exists.");
                }
            	userProxy = existingUserProxy;
            }
        }
        
    	if(LOGGER.isDebugEnabled()) {
    		// The identity hash lets debug logs show whether the same cached proxy is being
    		// reused.
    		LOGGER.debug("Substituting proxy for user context: " + System.identityHashCode(userProxy));
    	}
    	
        return userProxy;
    }
}
