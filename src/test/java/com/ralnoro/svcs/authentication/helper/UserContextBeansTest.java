/*
 * Tests the beans that log users in with sessions, an AOP proxy that makes a session hand out user
 * proxies, and listeners exported over RMI. The factory beans get the shared UserService and
 * SessionService and are driven by afterPropertiesSet and destroy, so the tests check session
 * locking and timeouts between those calls. The RMI test registers stubs of local listener
 * objects, so changes on one user or session reach the listener through a remote call.
 */
package com.ralnoro.svcs.authentication.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.services.session.SessionContext;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.session.SessionService;
import com.ralnoro.services.user.SimpleUserIdentity;
import com.ralnoro.services.user.UserContext;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserIdentityListener;
import com.ralnoro.services.user.UserService;
import com.ralnoro.services.session.RemoteSessionContextStateChangedListener;

import java.rmi.NoSuchObjectException;
import java.rmi.server.RemoteObject;
import java.rmi.server.UnicastRemoteObject;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.aop.support.NameMatchMethodPointcutAdvisor;

/**
 * User context factory beans, the AOP helpers around sessions and users, and the RMI listeners.
 */
class UserContextBeansTest {

	static {
		// Set in the static initialiser, before any object is exported, so the stubs made by
		// RemoteObject.toStub point at localhost.
		System.setProperty("java.rmi.server.hostname", "localhost");
	}

	private final UserService userService = new UserService();
	private final SessionService sessionService = new SessionService();

	UserContextBeansTest() {
		userService.setAccounts(Map.of("alice", "Alice-Password1", "sasadm", "Admin-Password1"));
	}

	@Test
	void theFactoryBeansLogUsersInWithSessionsAndReleaseThem() throws Exception {
		UserContextFactoryBean system = new UserContextFactoryBean();
		system.setUserService(userService);
		system.setSessionService(sessionService);
		system.setUserid("sasadm");
		system.setDomain("DefaultAuth");
		// With no password set, afterPropertiesSet fails with IllegalStateException; with a wrong
		// one, the login itself fails.
		assertThrows(IllegalStateException.class, system::afterPropertiesSet);
		system.setPassword("wrong");
		assertThrows(RuntimeException.class, system::afterPropertiesSet);
		system.setPassword("Admin-Password1");
		system.afterPropertiesSet();
		UserContext admin = (UserContext) system.getObject();
		SessionContext adminSession = (SessionContext) admin.getSessionContext();
		// The system user's session carries a flag attribute set to TRUE and has its timeout
		// disabled.
		assertEquals(Boolean.TRUE, adminSession.getAttribute("__sas__system__user__"));
		assertTrue(adminSession.isTimeoutDisabled());

		UserContextByNameFactoryBean byName = new UserContextByNameFactoryBean();
		byName.setUserService(userService);
		byName.setSessionService(sessionService);
		// The admin context is used to look up another user by name, and an unknown name fails at
		// afterPropertiesSet.
		byName.setSecuredUser(admin);
		byName.setName("nobody");
		assertThrows(IllegalStateException.class, byName::afterPropertiesSet);
		byName.setName("alice");
		byName.afterPropertiesSet();
		SessionContext aliceSession = (SessionContext) byName.getObject().getSessionContext();
		// While the bean holds alice's session, it stays locked and cannot time out; destroy
		// unlocks it.
		assertTrue(aliceSession.isLocked());
		assertTrue(aliceSession.isTimeoutDisabled());
		byName.destroy();
		assertFalse(aliceSession.isLocked());

		// Destroying the system bean also destroys the admin user context it created.
		system.destroy();
		assertTrue(admin.isDestroyed());
	}

	@Test
	void aProxiedSessionHandsOutAUserProxyWhoseSessionIsTheSessionProxy() throws Exception {
		UserContextInterface alice = userService.getUser("alice");
		SessionContextInterface session = sessionService.newSessionContext(alice);
		SessionContextGetUserInterceptor interceptor = new SessionContextGetUserInterceptor();
		ProxyFactory factory = new ProxyFactory();
		// UniqueTargetSource serves this one session as the proxy target, and the last assertion
		// shows it refuses null.
		factory.setTargetSource(new UniqueTargetSource(session));
		factory.addInterface(SessionContextInterface.class);
		NameMatchMethodPointcutAdvisor advisor = new NameMatchMethodPointcutAdvisor(interceptor);
		advisor.setMappedNames("getUserContext");
		factory.addAdvisor(advisor);
		SessionContextInterface sessionProxy = (SessionContextInterface) factory.getProxy();
		// Until the user-proxy method names are set, the interceptor refuses getUserContext with
		// IllegalStateException.
		assertThrows(IllegalStateException.class, sessionProxy::getUserContext);
		// Names the method on the user proxy whose call must return the session proxy instead of
		// the real session.
		interceptor.setProxiedUserContextGetSessionMethodNames(new String[] { "getSessionContext" });

		UserContextInterface userProxy = sessionProxy.getUserContext();
		assertNotSame(alice, userProxy);
		assertEquals("alice", userProxy.getName());
		assertSame(sessionProxy, userProxy.getSessionContext());
		// A second call returns the same user proxy, so the interceptor reuses it rather than
		// wrapping the user anew.
		assertSame(userProxy, sessionProxy.getUserContext());
		// once the user has another session, the real one is returned
		sessionService.newSessionContext(alice);
		assertNotSame(session, userProxy.getSessionContext());
		assertThrows(IllegalArgumentException.class, () -> new UniqueTargetSource(null));
	}

	@Test
	void theRmiListenersFollowIdentityChangesAndLogoff() throws Exception {
		UserContext remoteUser = (UserContext) userService.getUser("alice");
		UserContext localUser = (UserContext) userService.getUser("alice");
		LocalUserIdentityListener identities = new LocalUserIdentityListener(localUser);
		// The listener is added as its RMI stub, so identity changes on remoteUser reach localUser
		// through a remote call.
		remoteUser.addIdentityListener((UserIdentityListener) RemoteObject.toStub(identities));
		SimpleUserIdentity oracle = new SimpleUserIdentity("scott", "tiger", "OracleAuth");

		remoteUser.addIdentity(oracle);
		assertEquals(oracle, localUser.getIdentityByDomain("OracleAuth"));
		remoteUser.removeIdentity(oracle);
		assertTrue(localUser.getIdentities().isEmpty());
		// Unexporting here leaves no RMI object behind once the identity checks are done.
		UnicastRemoteObject.unexportObject(identities, true);

		LogoffContextListener logoff = new LogoffContextListener();
		SessionContextInterface session = sessionService.newSessionContext(remoteUser);
		// The logoff listener is stored as a session attribute; destroying the session notifies
		// it, and afterwards it is no longer exported, so unexporting again throws
		// NoSuchObjectException.
		session.setAttribute("logoff", (RemoteSessionContextStateChangedListener) RemoteObject.toStub(logoff));
		session.destroy();
		assertThrows(NoSuchObjectException.class, () -> UnicastRemoteObject.unexportObject(logoff, true));
	}
}
