/*
 * Starts the web application once for the class and calls its exported metadata services through
 * Spring HTTP invoker proxies. client() builds one proxy per service interface, with the URL
 * derived from the interface's simple name and a Basic Authorization header added to each
 * connection. The first test pauses and resumes the shared server, then runs an analysis, so
 * server state is shared by both tests.
 */
package com.ralnoro.svcs.metadata.mgmt.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ralnoro.svcs.metadata.mgmt.client.AnalysisResult;
import com.ralnoro.svcs.metadata.mgmt.client.MetadataAnalysisService;
import com.ralnoro.svcs.metadata.mgmt.client.MetadataRepositoryService;
import com.ralnoro.svcs.metadata.mgmt.client.MetadataServerService;
import com.ralnoro.svcs.metadata.mgmt.client.Operation;
import com.ralnoro.svcs.metadata.mgmt.client.Repository;
import com.ralnoro.svcs.metadata.mgmt.client.ServerState;
import com.ralnoro.svcs.remoting.WebApplicationServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.remoting.httpinvoker.HttpInvokerProxyFactoryBean;
import org.springframework.remoting.httpinvoker.SimpleHttpInvokerRequestExecutor;

/**
 * Starts the web application in Jetty and calls the exported metadata services over HTTP, as a
 * client of this API does: an HTTP invoker proxy that logs in with HTTP Basic.
 */
class MetadataRemotingTest {

	private static WebApplicationServer server;
	private static String baseUrl;

	@BeforeAll
	static void startWebApplication() throws Exception {
		server = new WebApplicationServer();
		// A service URL is this base plus the interface's simple name, for example
		// ".../remoting/metadata/MetadataServerService".
		baseUrl = server.getBaseUrl() + "/remoting/metadata/";
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	private static <T> T client(Class<T> type, String user, String password) {
		HttpInvokerProxyFactoryBean proxy = new HttpInvokerProxyFactoryBean();
		proxy.setServiceInterface(type);
		proxy.setServiceUrl(baseUrl + type.getSimpleName());
		// Every invocation opens its connection through this executor, so each call carries the
		// header: "Basic " plus the Base64 of "user:password" in UTF-8.
		proxy.setHttpInvokerRequestExecutor(new SimpleHttpInvokerRequestExecutor() {
			@Override
			protected void prepareConnection(HttpURLConnection connection, int contentLength) throws IOException {
				super.prepareConnection(connection, contentLength);
				connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder()
						.encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
			}
		});
		// afterPropertiesSet creates the proxy, which getObject then returns.
		proxy.afterPropertiesSet();
		return type.cast(proxy.getObject());
	}

	@Test
	void aClientCallsTheServicesOverHttp() throws Exception {
		MetadataServerService serverService = client(MetadataServerService.class, "sasdemo", "Demo-Password1");
		assertEquals(ServerState.Access.ONLINE, serverService.getServerState().getAccess());
		assertEquals(ServerState.Access.ADMIN, serverService.pauseAdmin("over HTTP").getAccess());
		// pauseAdmin moves the server to ADMIN access and resumeServer back to ONLINE, leaving it
		// as the other test expects.
		assertEquals(ServerState.Access.ONLINE, serverService.resumeServer().getAccess());

		MetadataRepositoryService repositories = client(MetadataRepositoryService.class, "sasdemo", "Demo-Password1");
		Repository foundation = repositories.getRepositoryByName("Foundation");
		MetadataAnalysisService analysis = client(MetadataAnalysisService.class, "sasdemo", "Demo-Password1");
		// The Repository fetched through one remote service is passed to another, so it must
		// survive transfer in both directions.
		AnalysisResult result = analysis.analyze(foundation, "Assoc");
		assertEquals(Operation.Status.SUCCESS, result.getStatus(), result.getLog());
	}

	@Test
	void aCallerWithAWrongPasswordIsRefused() {
		MetadataServerService serverService = client(MetadataServerService.class, "sasdemo", "wrong");
		// The login fails, so the call comes without a security context and the service refuses it.
		assertThrows(IllegalStateException.class, () -> serverService.getServerState());
	}
}
