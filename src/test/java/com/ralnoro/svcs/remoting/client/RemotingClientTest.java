/*
 * Starts a CAS server and a Jetty server on a loopback port, then tests the client proxies against
 * a real HTTP invoker exporter. The /counter servlet records any ticket parameter together with
 * the user CAS validates it for. It can be told to fail the next request with 503; otherwise it
 * hands the request to an exporter that wraps one shared CounterService. /echo returns the posted
 * body. Tests read the shared count before and after their calls, so their checks hold in any run
 * order. The ticket lists are cleared before each test and the authentication holder after all of
 * them, since all three are static.
 */
package com.ralnoro.svcs.remoting.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.standin.cas.CasServer;
import com.ralnoro.svcs.remoting.httpinvoker.PostProcessingHttpInvokerServiceExporter;
import com.ralnoro.svcs.remoting.httpinvoker.ProxyAwareCommonsRequestExecutor;
import com.ralnoro.svcs.security.authentication.client.AuthenticationClient;
import com.ralnoro.svcs.security.authentication.client.AuthenticationClientHolder;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.config.Registry;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.jasig.cas.client.validation.Cas20ServiceTicketValidator;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.remoting.httpinvoker.HttpInvokerProxyFactoryBean;
import org.springframework.web.client.RestTemplate;

/**
 * The client side of remoting against an HTTP invoker exporter in Jetty on a loopback port.
 */
class RemotingClientTest {

	/**
	 * open is the method the stateful proxy test maps as stateful; without that mapping its return
	 * value comes back by value.
	 */
	public interface Counter {
		int next();

		Counter open();
	}

	/**
	 * Serializable so that the exporter can return an instance by value from open.
	 */
	static class CounterService implements Counter, Serializable {
		private static final long serialVersionUID = 1L;
		int count;

		/**
		 * Synchronized because Jetty request threads and the test thread all touch count.
		 */
		public synchronized int next() {
			return ++count;
		}

		/** Without the stateful proxy the caller would get a detached copy. */
		public Counter open() {
			// Copies the current count into a new object; calls on that copy change only the copy,
			// never the served instance.
			CounterService copy = new CounterService();
			copy.count = count;
			return copy;
		}
	}

	private static Server server;
	private static CasServer cas;
	private static String url;
	private static final CounterService service = new CounterService();
	/**
	 * Copy-on-write because Jetty request threads add entries while the test thread reads them.
	 */
	private static final List<String> tickets = new CopyOnWriteArrayList<String>();
	private static final List<String> ticketUsers = new CopyOnWriteArrayList<String>();
	/**
	 * A test sets it to make the next /counter request fail; getAndSet clears it in the same step,
	 * so exactly one request fails.
	 */
	private static final AtomicBoolean failNext = new AtomicBoolean();

	@BeforeAll
	static void start() throws Exception {
		cas = new CasServer();
		cas.setAccounts(Collections.singletonMap("alice", "Alice-Password1"));
		cas.start();
		PostProcessingHttpInvokerServiceExporter exporter = new PostProcessingHttpInvokerServiceExporter();
		exporter.setService(service);
		exporter.setServiceInterface(Counter.class);
		exporter.afterPropertiesSet();
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("localhost");
		server.addConnector(connector);
		ServletContextHandler handler = new ServletContextHandler();
		handler.addServlet(new ServletHolder(new HttpServlet() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
				// Each ticket is validated against CAS with the service URL it was issued for; a
				// failed validation is recorded as "invalid" instead of failing the request.
				String ticket = req.getParameter("ticket");
				if (null != ticket) {
					tickets.add(ticket);
					try {
						ticketUsers.add(new Cas20ServiceTicketValidator(cas.getUrl()).validate(ticket, url)
								.getPrincipal().getName());
					} catch (Exception e) {
						ticketUsers.add("invalid");
					}
				}
				// The 503 comes after the ticket is recorded, so a failed attempt still leaves its
				// ticket in the list that the retry test counts.
				if (failNext.getAndSet(false)) {
					resp.sendError(503);
					return;
				}
				try {
					exporter.handleRequest(req, resp);
				} catch (Exception e) {
					// The exporter's checked exceptions are wrapped because service may throw only
					// IOException or ServletException.
					throw new IOException(e);
				}
			}
		}), "/counter");
		handler.addServlet(new ServletHolder(new HttpServlet() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
				resp.setContentType("text/plain");
				// Returns the raw body with a text content type, so RestTemplate reads it back as
				// a String.
				resp.getOutputStream().write(req.getInputStream().readAllBytes());
			}
		}), "/echo");
		server.setHandler(handler);
		server.start();
		// The ticket validation inside the servlet reads url, and url is set right after start,
		// before any test sends a request.
		url = "http://localhost:" + connector.getLocalPort() + "/counter";
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
		cas.stop();
		// The ticketing test leaves a logged-on client in the static holder; clearing it keeps
		// that client from later test classes.
		AuthenticationClientHolder.clear();
	}

	@BeforeEach
	void reset() {
		tickets.clear();
		ticketUsers.clear();
	}

	@Test
	void theTicketingProxyAddsAServiceTicketAndRetriesWithAFreshOneWhenTheCallBreaks() throws Exception {
		AuthenticationClient authClient = new AuthenticationClient(cas.getUrl());
		authClient.logon("alice", "Alice-Password1");
		AuthenticationClientHolder.set(authClient);
		SASClientTicketingProxy proxy = new SASClientTicketingProxy();
		proxy.setServiceInterface(Counter.class);
		proxy.setServiceUrl(url);
		proxy.afterPropertiesSet();
		Counter counter = (Counter) proxy.getObject();

		// The first attempt gets a 503 and the proxy retries with a new ticket, so the count moves
		// by one while two different tickets arrive, both validated for the same account.
		failNext.set(true);
		int before = service.count;
		assertEquals(before + 1, counter.next());
		assertEquals(2, tickets.size());
		assertNotEquals(tickets.get(0), tickets.get(1));
		assertEquals(List.of("alice", "alice"), ticketUsers);

		// a new logon (another ticket-granting ticket) gets a new service ticket
		authClient.logon("alice", "Alice-Password1");
		counter.next();
		// One more call sends one more ticket, three in total, validated for the same account.
		assertEquals(3, tickets.size());
		assertEquals("alice", ticketUsers.get(2));
	}

	@Test
	void theStatefulProxyReturnsAProxyWhoseCallsGoToTheRemoteService() throws Exception {
		// Cleared so that no client left behind by another test is in the holder during this call.
		AuthenticationClientHolder.clear();
		SASClientCreatesStatefulHttpServiceProxy proxy = new SASClientCreatesStatefulHttpServiceProxy();
		proxy.setServiceInterface(Counter.class);
		proxy.setServiceUrl(url);
		// Only the method named open is mapped as stateful.
		proxy.setReturnsStatefulMethodsMap(Collections.<String, Object>singletonMap("open", ""));
		proxy.afterPropertiesSet();

		Counter stateful = ((Counter) proxy.getObject()).open();
		// A JDK dynamic proxy came back from open, not a copied CounterService.
		assertTrue(java.lang.reflect.Proxy.isProxyClass(stateful.getClass()));
		int before = service.count;
		stateful.next();
		// Two calls on the returned proxy advance the served count by two (for example from 5 to 6
		// and then 7), so both reached the remote service rather than a local copy.
		assertEquals(before + 2, stateful.next());
		assertEquals(before + 2, service.count);
	}

	@Test
	void theProxyAwareExecutorSendsThroughTheSelectedProxyWithTheRegisteredSocketFactories() throws Exception {
		Registry<ConnectionSocketFactory> registry = SocketFactoryHelper.registerSocketFactories();
		// The http scheme maps to the plain factory and https to the SSL factory, each as its
		// singleton.
		assertSame(SocketFactory.INSTANCE, registry.lookup("http"));
		assertSame(SSLSocketFactory.INSTANCE, registry.lookup("https"));
		try (Socket socket = SocketFactory.INSTANCE.createSocket("localhost", URI.create(url).getPort())) {
			// Sockets from the plain factory have keep-alive switched off.
			assertFalse(socket.getKeepAlive());
		}

		ProxyAwareCommonsRequestExecutor executor = new ProxyAwareCommonsRequestExecutor(
				HttpClientBuilder.create().setConnectionManager(new PoolingHttpClientConnectionManager(registry)).build());
		// The test server doubles as the HTTP proxy: a proxied request carries the absolute URL,
		// and Jetty serves it by its /counter path.
		final int port = URI.create(url).getPort();
		executor.setProxySelector(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// the first HTTP proxy is the one to use, call after call; the second one is dead
				return List.of(Proxy.NO_PROXY, new Proxy(Proxy.Type.HTTP, new InetSocketAddress("localhost", port)),
						new Proxy(Proxy.Type.HTTP, new InetSocketAddress("localhost", 1)));
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
		HttpInvokerProxyFactoryBean proxy = new HttpInvokerProxyFactoryBean();
		proxy.setServiceInterface(Counter.class);
		// no such host: only the proxy can answer
		proxy.setServiceUrl("http://remote.invalid:81/counter");
		proxy.setHttpInvokerRequestExecutor(executor);
		proxy.afterPropertiesSet();
		int before = service.count;
		// Each call succeeds and advances the count by one, for example from 10 to 11 and then 12,
		// so the second call also used the working proxy.
		assertEquals(before + 1, ((Counter) proxy.getObject()).next());
		assertEquals(before + 2, ((Counter) proxy.getObject()).next());
	}

	@Test
	void theRequestFactorySendsTheBufferedBody() throws Exception {
		CommonsClientHttpRequestFactory factory = new CommonsClientHttpRequestFactory();
		factory.setHttpClient(HttpClients.createDefault());
		// Called after setHttpClient, so the factory is built with this client.
		factory.afterPropertiesSet();
		// Derives the echo URL from the counter URL by replacing its last path segment.
		String echo = new RestTemplate(factory).postForObject(url.replace("/counter", "/echo"), "hello remoting", String.class);
		assertEquals("hello remoting", echo);

		// a request to a host that does not exist goes through the proxy that the system properties name
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", Integer.toString(URI.create(url).getPort()));
		try {
			assertEquals("through the proxy",
					new RestTemplate(factory).postForObject("http://remote.invalid:81/echo", "through the proxy", String.class));
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}
}
