/*
 * Before each intercepted call goes ahead, fetches the current credential set from the cache
 * manager and brings the user context's added identities into line with it. On the first sync
 * every credential is added. Later syncs remove locally cached identities that are absent from the
 * new set, keep the shared ones and add the rest. The local set is touched only through the
 * private helpers called from the synchronized invoke. A failed sync is logged and the call still
 * proceeds.
 */
package com.ralnoro.svcs.authentication.helper;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserIdentityInterface;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Class UserContextIdentityInterceptor.
 */
public class UserContextIdentityInterceptor implements MethodInterceptor
{

    /** The Constant logger. */
    private final static Logger logger = LogManager.getLogger(UserContextIdentityInterceptor.class);
    
    /** The cache manager. */
    private final CredentialCacheManager cacheManager;
    
    /** The id. */
    private final String id;

    /*******************************************************************
    *  Cached extended credentials are stored in a HashSet
    ******************************************************************/
    
    /** The cached identities. */
    private Set<UserIdentityInterface> cachedIdentities;

    /** The user context. */
    private final UserContextInterface userContext;
    
    /**
     * Instantiates a new user context identity interceptor.
     *
     * @param cacheManager the credential cache manager
     * @param userContext the user context
     * @throws ServiceException the service exception
     * @throws RemoteException the remote exception
     */
    public UserContextIdentityInterceptor(final CredentialCacheManager cacheManager, UserContextInterface userContext) throws ServiceException, RemoteException
    {
      this.cacheManager = cacheManager;
      this.userContext = userContext;
      // The resolved id is read once here and is used only in log messages.
      this.id = userContext.getResolvedUserId();
    }
    
    /*******************************************************************
    * Add new credentials to the user context
    * @param identities
    ******************************************************************/
    private void addIdentities(Collection<UserIdentityInterface> identities)
    {
        boolean isDebug = logger.isDebugEnabled();
        
        if(isDebug){
            logger.debug("Attempting to add " + identities.size() + " identities for cached context");
        }
        
        // The set is created lazily and stays null until the first non-null credential set
        // arrives; invoke uses that null to choose between a first add and a reconcile. An empty
        // first set still creates it, so the next sync reconciles.
        if(null == cachedIdentities){
            
            if(logger.isDebugEnabled()) 
            {
                logger.debug("Creating new cached identities set");
            }
            
            cachedIdentities = new HashSet<UserIdentityInterface>();
        }
        
        for(UserIdentityInterface id: identities){
            try
            {  
                if(isDebug){
                    logger.debug("Adding identity " + id.getPrincipal().toString() + " to cached context");
                }
                // The identity is added to the user context before it is recorded locally, so one
                // whose add throws RemoteException is not cached; the next reconcile finds it
                // missing locally and tries to add it again.
                userContext.addIdentity(id); 
                cachedIdentities.add(id);
            }
            catch (RemoteException e)
            {
              logger.error("Unable to add identity " + id.getResolvedUserName(), e);
            }
        }
    }
    
    /*******************************************************************
    * Process changes to credentials in the cache
    * @param ids
    ******************************************************************/
    private void processDifferences( Collection<UserIdentityInterface> ids)
    {
        boolean isDebug = logger.isDebugEnabled();
        if(isDebug) 
        {
            logger.debug("Processing differences between cached identities and supplied identities");
        }
        
        // Requires cachedIdentities to be non-null, which invoke guarantees by calling this only
        // after a first add.
        Iterator<UserIdentityInterface> iter = cachedIdentities.iterator();
        
        while(iter.hasNext()){
            
            UserIdentityInterface identity = iter.next();
            if(isDebug) 
            {
                logger.debug("Processing differences for identity " + identity.getPrincipal().toString() + "@" + identity.getDomain());
            }
            
            // Matching entries are removed from the supplied collection itself, so afterwards it
            // holds only identities not yet cached. Example: cached {A, B} and supplied {B, C}: A
            // is removed from the context, B is kept and taken out of the supplied collection, and
            // {C} is left to add.
            boolean removed = ids.remove(identity);    
            if(!removed)
            {
                if(isDebug) 
                {
                    logger.debug("Local cached identity " + identity.getPrincipal().toString() + "@" + identity.getDomain() + " does not exist in new identity list, removing from local cache" );
                }
                
                try
                {
                    userContext.removeIdentity(identity);
                    // The identity leaves the local set only after the context removal succeeds;
                    // if that removal fails it stays cached and is retried on the next sync.
                    iter.remove();
                }
                catch (RemoteException e)
                {
                    logger.error( "Could not remove identity " + identity.getResolvedUserName() + " for user " + id );
                }
            }
            else
            {
                if(isDebug) 
                {
                  logger.debug("Local cached identity " + identity.getPrincipal().toString() + "@" + identity.getDomain() + " was present in new identity list, keeping it in the local cache" );
                }
            }
        }
            
        // Adds only the leftovers from the loop above, so identities that were already cached are
        // not added twice.
        addIdentities(ids);
    }
    
	/* (non-Javadoc)
	 * @see org.aopalliance.intercept.Interceptor#invoke(org.aopalliance.intercept.MethodInvocation)
	 */
	public synchronized Object invoke(MethodInvocation mi) throws Throwable
    {

        boolean isDebug = logger.isDebugEnabled();
        if (isDebug)
        {
          logger.debug("Processing intercepted method " + mi.toString());
        }

        // get the credentials for the current session and sync them into the user context
        try
        {
            // Any failure from here on, including a null CachedCredentials, is caught below and
            // logged without stopping the call.
            CachedCredentials cached = cacheManager.getCurrent();
            Set<UserIdentityInterface> creds = cached.getCredentials();
            
            if(isDebug) 
            {
              logger.debug("For session " + cached.getKey() + ", got " + (null == creds ? " 0(null)" : creds.size()) + " credentials from distributed cache for processing" );
            }
                    
            // A null credential set leaves both the local set and the user context unchanged. An
            // empty but non-null set, once the cache exists, removes every cached identity.
            if (null != creds)
            { 
              if(null == cachedIdentities)
              {
                  addIdentities(creds);
              }
              else
              {
                  // the cached context already holds identities, so reconcile them
                  processDifferences(creds);
              }
            }
        }
        catch (Throwable e)
        {
          logger.error("Error on dynamic identity lookup for method invocation " + mi.getMethod().getName() + " for user " + id);
        }

        // Runs after the sync so that the target method sees the updated identities.
        return mi.proceed();	
      }
    }
