/*
 * Boots the web application once in an embedded Jetty server shared by every test, then drives it
 * from outside. A client proxy built by hand calls the exported credential cache over HTTP, and
 * the tests read server-side beans from the same Spring context to check what arrived. The first
 * test wraps the client's request executor in an interceptor and gives the exporter a result
 * post-processor, so a single call shows a correlator set in the client's ThreadContext turning up
 * on the server thread. Server start and stop bracket the class.
 */
package com.ralnoro.svcs.remoting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.services.user.SimpleUserIdentity;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserIdentityInterface;
import com.ralnoro.standin.registry.ServiceRegistry;
import com.ralnoro.svcs.authentication.helper.CachedCredentials;
import com.ralnoro.svcs.authentication.helper.CredentialCacheManager;
import com.ralnoro.svcs.remoting.arm.ClientRemoteInvocationArmProcessor;
import com.ralnoro.svcs.remoting.aspects.RemoteInvocationInterceptor;
import com.ralnoro.svcs.remoting.client.SASClientHttpServiceProxy;
import com.ralnoro.svcs.remoting.httpinvoker.PostProcessingHttpInvokerServiceExporter;
import com.ralnoro.svcs.remoting.httpinvoker.ProxyAwareCommonsRequestExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.ThreadContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.remoting.httpinvoker.HttpInvokerRequestExecutor;
import org.springframework.web.context.WebApplicationContext;

/**
 * Starts the web application (web.xml and its Spring context) in Jetty on a loopback port, under the
 * context path that mvn jetty:run serves it at, and calls the exported identity cache through a
 * client proxy over HTTP.
 */
class WebApplicationRemotingTest {

	private static WebApplicationServer server;
	private static WebApplicationContext context;

	@BeforeAll
	static void startWebApplication() throws Exception {
		server = new WebApplicationServer();
		// The Spring context is taken from the started webapp, so the server must already be
		// running when this line runs.
		context = server.getContext();
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
		// The first test puts a correlator into the JUnit thread's ThreadContext, and this keeps
		// it from reaching other test classes run on that thread.
		ThreadContext.clearMap();
	}

	@Test
	void aClientProxyCallsTheExportedCacheAndTheArmCorrelatorTravelsToTheServer() throws Exception {
		// record, on the server thread, the correlator that the pre-processor restored
		List<String> serverCorrelators = new ArrayList<String>();
		// Replaces the exporter's post-processors with one that records the correlator seen on the
		// server thread; it runs once per handled invocation, so two remote calls leave two
		// entries.
		context.getBean("credentialCacheManagerExporter", PostProcessingHttpInvokerServiceExporter.class)
				.setPostProcessors(new ArrayList<Object>(Collections.singletonList(
						(RemoteInvocationResultProcessor) r -> serverCorrelators.add(ThreadContext.get("ARM.InternalCorrelator")))));

		ServiceRegistry registry = context.getBean("serviceRegistry", ServiceRegistry.class);
		// Points the registry at this server's loopback port and context path, so the proxy built
		// from it targets the running instance rather than its default URL.
		registry.setBaseUrl(server.getBaseUrl());
		RemoteInvocationInterceptor clientInterceptor = new RemoteInvocationInterceptor();
		clientInterceptor.setPreProcessors(Collections.singletonList(new ClientRemoteInvocationArmProcessor()));
		// The Commons executor is wrapped in a Spring AOP proxy that carries the interceptor, so
		// the ARM pre-processor runs around every executeRequest and copies the ThreadContext
		// correlator into the outgoing invocation.
		ProxyFactory executor = new ProxyFactory(new ProxyAwareCommonsRequestExecutor());
		executor.addAdvice(clientInterceptor);
		SASClientHttpServiceProxy client = new SASClientHttpServiceProxy(registry, CredentialCacheManager.class);
		// The cast works because ProxyFactory proxies the interfaces the target implements, and
		// the executor is used as an HttpInvokerRequestExecutor.
		client.setHttpInvokerRequestExecutor((HttpInvokerRequestExecutor) executor.getProxy());
		// Called once every setter has run, so that the object returned by getObject is built with
		// this executor.
		client.afterPropertiesSet();
		CredentialCacheManager remote = (CredentialCacheManager) client.getObject();

		// Set on the client thread before both calls; makeCurrent and getCurrent each carry it,
		// which is why the server records it twice.
		ThreadContext.put("ARM.InternalCorrelator", "correlator-42");
		Set<UserIdentityInterface> identities = new HashSet<UserIdentityInterface>();
		identities.add(new SimpleUserIdentity("sasdemo", "Demo-Password1", "DefaultAuth"));
		// The credentials are sent with a null key; the key read back afterwards is the one the
		// server's cache stores them under.
		remote.makeCurrent(new CachedCredentials(null, identities));
		CachedCredentials back = remote.getCurrent();

		assertEquals(identities, back.getCredentials());
		// Two entries, one for each remote call and both equal to the client's value, show that
		// the correlator was restored on the server before the post-processor ran.
		assertEquals(List.of("correlator-42", "correlator-42"), serverCorrelators);
		// the server's cache holds the identities encrypted, under the encrypted key
		@SuppressWarnings("unchecked")
		Map<String, String> cache = context.getBean("identityCache", Map.class);
		// Exactly one entry, keyed by the key the client got back.
		assertEquals(Collections.singleton(back.getKey()), cache.keySet());
		assertNotEquals("platform", back.getKey());
		assertTrue(!cache.get(back.getKey()).contains("sasdemo"));
	}

	@Test
	void aClientOnTheRegistrysDefaultUrlReachesTheCache() throws Exception {
		ServiceRegistry registry = new ServiceRegistry();
		// A fresh registry rather than the context bean, so the URL comes from the registry's own
		// default base; only the credential cache path is mapped.
		registry.setServicePaths(Collections.singletonMap(CredentialCacheManager.class.getName(), "/remoting/CredentialCacheManager"));
		SASClientHttpServiceProxy client = new SASClientHttpServiceProxy(registry, CredentialCacheManager.class);
		// the registry's default URL, on this server's port instead of 8080
		client.setServiceUrl(registry.getServiceUrl(CredentialCacheManager.class).replace(":8080/", ":" + server.getPort() + "/"));
		client.afterPropertiesSet();
		// A non-null key shows that a full round trip reached the exported cache.
		assertNotNull(((CredentialCacheManager) client.getObject()).getCurrent().getKey());
	}

	@Test
	void theTrustedSystemUserIsLoggedInWithAnEndlessSession() throws Exception {
		// Read straight from the server's context; this test makes no HTTP call.
		UserContextInterface metadataUser = context.getBean("metadataUser", UserContextInterface.class);
		assertEquals("sastrust", metadataUser.getName());
		// The attribute is compared with Boolean.TRUE, so a string value would fail the check.
		assertEquals(Boolean.TRUE, metadataUser.getSessionContext().getAttribute("__sas__system__user__"));
	}
}
