/*
 * Drives the server service against the in-process metadata server of one shared context, opened
 * before all tests and closed after them. Tests take the server through its pause states and back,
 * read raw status, stop and restart it, read who is connected, and read details of a cluster set
 * on the server. Each test that changes the server returns it to online or clears the cluster,
 * because the next test uses the same server.
 */
package com.ralnoro.svcs.metadata.mgmt.impl.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.meta.server.MetadataServer;
import com.ralnoro.services.connection.HostPortPair;
import com.ralnoro.svcs.metadata.mgmt.client.ClusterDetails;
import com.ralnoro.svcs.metadata.mgmt.client.ConnectedIdentityInfo;
import com.ralnoro.svcs.metadata.mgmt.client.MetadataServerService;
import com.ralnoro.svcs.metadata.mgmt.client.ServerState;
import com.ralnoro.svcs.metadata.mgmt.impl.MetadataContext;

import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.FileSystemXmlApplicationContext;

class MetadataServerServiceTest {

	private static FileSystemXmlApplicationContext context;
	private static MetadataServerService service;

	@BeforeAll
	static void start() {
		context = MetadataContext.start();
		service = (MetadataServerService) context.getBean("MetadataServerService");
	}

	@AfterAll
	static void stop() {
		context.close();
	}

	@Test
	void pausesAndResumesTheServer() {
		ServerState state = service.getServerState();
		assertEquals(ServerState.Access.ONLINE, state.getAccess());
		// The start date must not be later than the current date.
		assertTrue(state.getStartedDate().getTime() <= state.getCurrentDate().getTime());

		// Each pause call returns the new state. A null read-only comment is replaced by a fixed
		// default message, while a given comment is kept as is.
		assertEquals(ServerState.Access.ADMIN, service.pauseAdmin("maintenance").getAccess());
		assertEquals("maintenance", service.getServerState().getPauseComment());
		assertEquals(ServerState.Access.READONLY, service.pauseReadOnly(null).getAccess());
		assertEquals("The metadata server is read-only.", service.getServerState().getPauseComment());
		assertEquals(ServerState.Access.OFFLINE, service.pauseOffline("down").getAccess());
		assertEquals(ServerState.Access.ONLINE, service.resumeServer().getAccess());

		// setServerState applies access, pause comment and alert email together, and the comment
		// containing < must come back unchanged.
		ServerState wanted = new ServerState();
		wanted.setAccess(ServerState.Access.ADMIN_RO);
		wanted.setPauseComment("a<b");
		wanted.setAlertEmail("admin@example.com");
		ServerState set = service.setServerState(wanted);
		assertEquals(ServerState.Access.ADMIN_RO, set.getAccess());
		assertEquals("a<b", set.getPauseComment());
		assertEquals("admin@example.com", set.getAlertEmail());
		service.resumeServer();

		// The same wanted object, now asking for RECOVERY, must be rejected with
		// IllegalArgumentException.
		wanted.setAccess(ServerState.Access.RECOVERY);
		assertThrows(IllegalArgumentException.class, () -> service.setServerState(wanted));
	}

	@Test
	void answersRawStatusAndRefreshesAndStops() {
		// The raw request comes back with the element filled in with the current state; the second
		// argument is null here.
		assertEquals("<ServerState>ONLINE</ServerState>", service.getServerStatus("<ServerState/>", null));
		service.refreshServer();
		// After stopServer, reading the state fails with a RuntimeException. The server bean is
		// started again directly so that later tests find it online.
		service.stopServer();
		assertThrows(RuntimeException.class, () -> service.getServerState());
		context.getBean(MetadataServer.class).start();
		assertEquals(ServerState.Access.ONLINE, service.getServerState().getAccess());
	}

	@Test
	void tellsWhoIsConnected() throws Exception {
		ConnectedIdentityInfo identity = service.getConnectedIdentityInfo();
		assertEquals("sasdemo", identity.getUserName());
		assertTrue(identity.isUnrestricted());
		assertTrue(identity.isUnrestrictedByFile());
		assertTrue(identity.isAdministrator());
		assertTrue(identity.isOperator());
		assertTrue(identity.isSASAdministratorGroupMember());
		assertFalse(identity.isInternalUser());
	}

	@Test
	void readsTheCluster() throws Exception {
		MetadataServer server = context.getBean(MetadataServer.class);
		// A freshly started server reports no cluster.
		assertFalse(service.isClusterConfigured());
		// Of the three nodes defined, the details are expected to count two as current, to report
		// a quorum, to give hosta:8561 as the master and hostc:8563 as the offline node.
		server.setCluster("C1", Arrays.asList("n1,hosta,8561,Y,Y", "n2,hostb,8562,Y,N", "n3,hostc,8563,N,N"));
		try {
			assertTrue(service.isClusterConfigured());
			ClusterDetails details = service.getClusterDetails();
			assertEquals(3, details.getDefinedNodesCount());
			assertEquals(2, details.getCurrentNodesCount());
			assertTrue(details.isHasQuorum());
			assertEquals(new HostPortPair("hosta", 8561), details.getMasterNode());
			assertEquals(2, details.getActiveClusterNodes().size());
			assertEquals(new HostPortPair("hostc", 8563), details.getOfflineClusterNodes().iterator().next());
		} finally {
			// Clearing the cluster in finally, even after a failed assertion, leaves
			// isClusterConfigured false for the other tests.
			server.setCluster("", Arrays.<String>asList());
		}
	}
}
