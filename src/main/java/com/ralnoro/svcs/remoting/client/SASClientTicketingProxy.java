package com.ralnoro.svcs.remoting.client;

import com.ralnoro.svcs.security.authentication.client.AuthenticationClient;
import com.ralnoro.svcs.security.authentication.client.AuthenticationClientHolder;

import java.io.IOException;

import org.aopalliance.intercept.MethodInvocation;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.remoting.RemoteAccessException;
import org.springframework.remoting.httpinvoker.HttpInvokerProxyFactoryBean;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * This is an implementation of an HttpInvokerProxyFactoryBean (i.e. an AOP
 * MethodInterceptor offering remoting) which ensures that a service ticket is
 * acquired whenever the ticket-granting ticket of the current
 * AuthenticationClient changes. The current AuthenticationClient is taken from
 * the {@link AuthenticationClientHolder}. When a service ticket is acquired,
 * the query parameter "ticket=<value>" is appended to the service URL.
 * Calls failing with an underlying {@code IOException} are retried after
 * reinitialization.
 *
 * @see AuthenticationClient
 * @see AuthenticationClientHolder
 */
public class SASClientTicketingProxy extends HttpInvokerProxyFactoryBean {
	private static final Logger LOGGER = LogManager.getLogger(SASClientTicketingProxy.class);

	private String tgt;

	private volatile boolean isFirstCallMade = false;
	private final Object firstCallLock = new Object();

	private static final int DEFAULT_MAX_RETRIES = 3;
    private static final String RETRIES_PROP_NAME = "sas.svcs.remoting.sctp.maxRetries";

	// defaults
	private int maxRetries = Integer.getInteger(RETRIES_PROP_NAME, DEFAULT_MAX_RETRIES);


	/**
	 * Set a custom retry quantity (defaults to the value of {@link #DEFAULT_MAX_RETRIES}).
	 *
	 * @param max The max quantity of retries for each {@code SASClientTicketingProxy} instance.
	 */
    public void setMaxRetries(int max) {
        this.maxRetries = max;
    }

	/**
	 * Returns this instance's service URL with the default ports (":80/" or
	 * ":443/") and any "ticket" query parameter removed.
	 *
	 * @param mi The {@link MethodInvocation} for which a transformed service URL
	 *           is needed.
	 * @return Transformed service URL
	 */
	protected String getTransformedServiceUrl(final MethodInvocation mi) {

		String serviceUrl = getServiceUrl();

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Current service url is '" + serviceUrl + "' for method invocation: " + mi.toString());
		}

		if (serviceUrl.contains(":80/")) {
			serviceUrl = serviceUrl.replace(":80/", "/");

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Removed :80/ from service url, new url is '" + serviceUrl + "' for method invocation: " + mi.toString());
			}
		} else if (serviceUrl.contains(":443/")) {
			serviceUrl = serviceUrl.replace(":443/", "/");

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Removed :443/ from service url, new url is '" + serviceUrl + "' for method invocation: " + mi.toString());
			}
		}

		serviceUrl = UriComponentsBuilder.fromHttpUrl(serviceUrl)
				.replaceQueryParam("ticket")
				.build().toUriString();

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Service url is '" + serviceUrl + "' after removing ticket query parameter (if present) for method invocation: " + mi.toString());
		}

		return serviceUrl;
	}

	/**
	 * Sets the service URL for the current {@link AuthenticationClient}.
	 * <p/>
	 * Without an authentication client or ticket-granting ticket the
	 * transformed service URL is used. Otherwise a service ticket is acquired
	 * with {@code AuthenticationClient.acquireTicket(String)} for the
	 * transformed service URL and appended to it.
	 *
	 * @param mi The {@link MethodInvocation} for which a transformed service URL
	 *           is needed.
	 *
	 * @see #getTransformedServiceUrl
	 */
	protected synchronized void initialize(final MethodInvocation mi) {

		// first check and see if the current thread has an auth client which we
		// can use to acquire a service ticket
		AuthenticationClient authClient = AuthenticationClientHolder.get();
		if (null == authClient) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("No auth client set for method invocation: " + mi.toString());
			}

			// no auth client...set the service URL to the "transformed" value
			// and forget the ticket-granting ticket
			if (null != tgt) {
				setServiceUrl(getTransformedServiceUrl(mi));
				tgt = null;
			}
			return;
		}

		String clientTgt = authClient.getTicketGrantingTicket();
		if (null == clientTgt) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("No ticket-granting ticket found for method invocation: " + mi.toString());
			}

			// no TGT, set the service URL using the transformed value and
			// forget the ticket-granting ticket
			if (null != tgt) {
				setServiceUrl(getTransformedServiceUrl(mi));
				tgt = null;
			}
			return;
		}

		// got a TGT! Remember it
		tgt = clientTgt;

		// get the transformed service URL and attempt ticket acquisition
		String serviceUrl = getTransformedServiceUrl(mi);
		String ticket = authClient.acquireTicket(serviceUrl);
		isFirstCallMade = false;

		serviceUrl += (serviceUrl.contains("?") ? "&" : "?") + "ticket=" + ticket;

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Acquired service ticket, service url now '"
					+ serviceUrl.substring(0, serviceUrl.lastIndexOf("ticket=")) + "ticket=***"
					+ "' for method invocation: " + mi.toString());
		}

		setServiceUrl(serviceUrl);
	}

	/**
	 * Determines whether a service ticket needs to be acquired, i.e. whether
	 * no ticket-granting ticket is known, no authentication client is set, or
	 * the authentication client's ticket-granting ticket has changed.
	 *
	 * @return {@code true} when initialization is needed, {@code false} otherwise
	 */
	protected boolean needsInitialization() {

		if (null == tgt) {
			// no TGT, so definitely need to initialize
			return true;
		}


		AuthenticationClient authClient = AuthenticationClientHolder.get();
		if (null == authClient) {
			return true;
		}


		// There is a TGT, so return true if the TGTs are not the same
		// (otherwise, the current TGT is valid, we're good)
		return !tgt.equals(authClient.getTicketGrantingTicket());
	}

	/**
	 * Checks and performs initialization under one lock.
	 *
	 * @see #initialize(MethodInvocation)
	 * @see #needsInitialization
	 */
	private synchronized void initIfNeeded(final MethodInvocation mi) {

		if (needsInitialization()) {
			initialize(mi);
		}
	}

	/**
	 * Invokes the remote method, retrying after reinitialization when a
	 * {@code RemoteAccessException} caused by an {@code IOException} is thrown
	 * and retries remain.
	 *
	 * @param mi Method invocation to be executed
	 * @param remainingRetries Quantity of retries left for any one invocation
	 * @return Encapsulating object representing whatever the method response
	 *         was.
	 *
	 * @throws RemoteAccessException
	 *             If its cause is not an {@code IOException} or no retries
	 *             remain.
	 * @throws Throwable
	 *             Any type of Throwable if and when thrown during any invocation
	 *             of the service behind this proxy
	 */
	private Object invokeInternal(final MethodInvocation mi, final int
			remainingRetries) throws
			Throwable {

		try {
			initIfNeeded(mi);

			// the first call after (re)initialization is made by one thread only
			if (!isFirstCallMade) {
				synchronized (firstCallLock) {
					if (!isFirstCallMade) {
						Object ret = super.invoke(mi);
						isFirstCallMade = true;
						return ret;
					}
				}
			}

			return super.invoke(mi);

		} catch (RemoteAccessException e) {
			// IOException retry and logging
			if (remainingRetries > 0) {
				Throwable cause = e.getCause();
				if (cause instanceof IOException) {
					LOGGER.warn("IOException in remote method invocation: '" + mi.toString() + "'. " + "Trying " +
                            "to " +
                            "reinitialize and retry call (maximum " + remainingRetries + " more times).");

					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug("Reinitializing for underlying cause:", cause);
					}

					// force re-initialization
					initialize(mi);

					// retry recursively
					return invokeInternal(mi, remainingRetries - 1);
				}
			}

			throw e;
		}
	}

	/**
	 * Invokes the remote method with the configured maximum of retries.
	 *
	 * @param mi Method invocation to be executed
	 * @return Encapsulating object representing whatever the method response
	 *         was.
	 *
	 * @throws RemoteAccessException
	 *             If its cause is not an {@code IOException} or no retries
	 *             remain.
	 * @throws Throwable
	 *             Any type of Throwable if and when thrown during any invocation
	 *             of the service behind this proxy
	 */
	@Override
	public Object invoke(final MethodInvocation mi) throws Throwable {

		Object result = invokeInternal(mi, maxRetries);

		return result;
	}
}
