/*
 * Runs real CAS logins against a CAS server started by the class, plus a small JDK HTTP server
 * that receives proxy-granting tickets. The resulting Spring Security contexts are turned into
 * local users and sessions through UserSessionFactory, PasswordRecoveryUtil and
 * SpringSecurityContextFactory. casLogin performs the logon, takes a service ticket and validates
 * it through CasAuthenticationProvider, so each test that needs a login calls it first. The CAS
 * server, receiver, ticket storage and configuration are static and shared by all tests; the user
 * service, session service and service-ticket map are new for each test instance.
 */
package com.ralnoro.svcs.authentication.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.framework.commons.holders.ClientApplicationNameHolder;
import com.ralnoro.framework.commons.holders.PublicUserPolicyHolder;
import com.ralnoro.framework.commons.holders.SessionHolder;
import com.ralnoro.services.connection.PasswordCredential;
import com.ralnoro.services.session.SessionContext;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.session.SessionService;
import com.ralnoro.services.user.UserContext;
import com.ralnoro.services.user.UserService;
import com.ralnoro.standin.cas.CasServer;
import com.ralnoro.standin.config.ConfigurationServer;
import com.ralnoro.svcs.commons.util.EventingMap;
import com.ralnoro.svcs.security.authentication.client.AuthenticationClient;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.jasig.cas.client.proxy.ProxyGrantingTicketStorageImpl;
import org.jasig.cas.client.validation.Cas20ServiceTicketValidator;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.InsufficientAuthenticationException;
import org.springframework.security.authentication.TestingAuthenticationToken;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.cas.ServiceProperties;
import org.springframework.security.cas.authentication.CasAuthenticationProvider;
import org.springframework.security.cas.web.CasAuthenticationFilter;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextImpl;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetailsByNameServiceWrapper;

/**
 * CAS logins (tickets from the CAS server stand-in, validated by Spring Security's CAS provider)
 * turned into local sessions, with the trusted-user, public-user and clearPass password paths.
 */
class CasLoginTest {

	/**
	 * Tickets are issued for this service URL, and the provider's service properties name the same
	 * URL when the ticket is validated.
	 */
	private static final String SERVICE = "http://localhost/ralnoro-platform/login/cas";
	/**
	 * Application name under which public-user settings are stored and looked up.
	 */
	private static final String APP = "Ralnoro Platform";

	private static CasServer cas;
	/**
	 * Set by each casLogin call; the lazy-context test logs this ticket out to end the most recent
	 * CAS logon.
	 */
	private static String lastTicketGrantingTicket;
	private static HttpServer pgtReceiver;
	/**
	 * Shared by the callback receiver, which saves each pgtIou/pgtId pair, and by every validator,
	 * which looks the ticket up by its IOU.
	 */
	private static final ProxyGrantingTicketStorageImpl pgtStorage = new ProxyGrantingTicketStorageImpl();
	private static final ConfigurationServer config = new ConfigurationServer();

	private final UserService userService = new UserService();
	private final SessionService sessionService = new SessionService();
	/**
	 * The factory watches this map; removing a service ticket from it destroys the sessions made
	 * for that login.
	 */
	private final EventingMap<Object, Object> serviceTickets = new EventingMap<Object, Object>();

	@BeforeAll
	static void start() throws Exception {
		cas = new CasServer();
		cas.setAccounts(Map.of("alice", "Alice-Password1", "guest", "Guest-Password1"));
		cas.start();
		// Port 0 binds a free port, read back later when the callback URL is built.
		pgtReceiver = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		pgtReceiver.createContext("/pgt", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			pgtStorage.save(param(query, "pgtIou"), param(query, "pgtId"));
			// Status 200 with length -1 sends no response body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		pgtReceiver.start();
		// Registers the CAS server's URL as the configuration's only service URL.
		config.setServiceUrls(Collections.singletonMap("Logon Manager 9.4", cas.getUrl()));
	}

	/**
	 * Returns the raw value after name= in the first matching pair, without URL decoding, or null
	 * when absent; the trailing = keeps a name from matching a longer one.
	 */
	private static String param(String query, String name) {
		for (String pair : query.split("&")) {
			if (pair.startsWith(name + "=")) {
				return pair.substring(name.length() + 1);
			}
		}
		return null;
	}

	@AfterAll
	static void stop() {
		cas.stop();
		pgtReceiver.stop(0);
	}

	@AfterEach
	void clearHolders() {
		// The holders are set through static methods, so values set by one test would otherwise
		// reach the next.
		ClientApplicationNameHolder.clear();
		PublicUserPolicyHolder.clear();
	}

	/** Logs on at the CAS server and authenticates the service ticket as the web application would. */
	private static SecurityContext casLogin(String user, String password) throws Exception {
		AuthenticationClient client = new AuthenticationClient(cas.getUrl());
		// Logon yields the ticket-granting ticket, from which a service ticket for SERVICE is then
		// issued.
		client.logon(user, password);
		lastTicketGrantingTicket = client.getTicketGrantingTicket();
		String serviceTicket = client.acquireTicket(SERVICE);
		Cas20ServiceTicketValidator validator = new Cas20ServiceTicketValidator(cas.getUrl());
		// With a callback URL set, validation has the server call the receiver with a
		// proxy-granting ticket, which the validator then reads from pgtStorage.
		validator.setProxyCallbackUrl("http://localhost:" + pgtReceiver.getAddress().getPort() + "/pgt");
		validator.setProxyGrantingTicketStorage(pgtStorage);
		CasAuthenticationProvider provider = new CasAuthenticationProvider();
		provider.setKey("ralnoro");
		ServiceProperties serviceProperties = new ServiceProperties();
		serviceProperties.setService(SERVICE);
		provider.setServiceProperties(serviceProperties);
		provider.setTicketValidator(validator);
		provider.setAuthenticationUserDetailsService(new UserDetailsByNameServiceWrapper<>(name -> new User(name, "",
				AuthorityUtils.createAuthorityList("guest".equals(name) ? PublicUserHelper.PUBLIC_USER_ROLE : "ROLE_USER"))));
		// Checks that the key, service properties, validator and user details service are all set
		// before use.
		provider.afterPropertiesSet();
		Authentication authentication = provider.authenticate(
				new UsernamePasswordAuthenticationToken(CasAuthenticationFilter.CAS_STATEFUL_IDENTIFIER, serviceTicket));
		return new SecurityContextImpl(authentication);
	}

	private UserSessionFactory sessionFactory(PasswordRecoveryUtil recovery) throws Exception {
		// Only alice is a local account; guest has none.
		userService.setAccounts(Collections.singletonMap("alice", "Alice-Password1"));
		UserSessionFactory factory = new UserSessionFactory();
		TrustedUserFactory trusted = new TrustedUserFactory(userService);
		trusted.setConfigurationService(config);
		factory.setTrustedUserFactory(trusted);
		factory.setLocalSessionService(sessionService);
		factory.setLocalUserService(userService);
		factory.setConfigService(config);
		factory.setServiceTicketMap(serviceTickets);
		// With a null recovery util, users land in the SASTRUSTED admin domain; with one, the user
		// instead carries the recovered password.
		factory.setPasswordRecoveryUtil(recovery);
		factory.setDomain("DefaultAuth");
		factory.afterPropertiesSet();
		return factory;
	}

	@Test
	void aTrustedLoginGetsLocalSessionsThatEndWhenTheServiceTicketGoes() throws Exception {
		SecurityContext login = casLogin("alice", "Alice-Password1");
		assertEquals("alice", LoginHelper.getLoginForContext(login));
		UserSessionFactory factory = sessionFactory(null);

		SessionContextInterface session = factory.getLocalSession(login);
		UserContext user = (UserContext) session.getUserContext();
		assertEquals("alice", user.getName());
		assertEquals("SASTRUSTED", user.getLocalAdminDomain());
		assertTrue(((SessionContext) session).isLocked());
		// Repeat calls with the same login return the cached session and user, while a different
		// name gives a second session.
		assertSame(session, factory.getLocalSession(login));
		assertSame(user, factory.getLocalUser(login));
		SessionContextInterface other = factory.getLocalSession(login, "report");
		assertNotSame(session, other);

		// with a global session and an identity cache the user is the identity proxy, bound to its session
		factory.setIdentityCache(new HashMap<String, String>());
		SessionHolder.set("global-session");
		try {
			SessionContextInterface proxied = factory.getLocalSession(login, "proxied");
			assertFalse(proxied.getUserContext() instanceof UserContext);
			assertSame(proxied, proxied.getUserContext().getSessionContext());
			// The security context built for the proxied user takes the session's entity key as
			// its own key.
			assertEquals(proxied.getEntityKey(), SecurityContextFactory.newSecurityContext(proxied.getUserContext()).getKey());
		} finally {
			// Cleared in finally so later calls in this test run without a global session.
			SessionHolder.clear();
		}

		Object serviceTicket = login.getAuthentication().getCredentials();
		// The ticket is put first so that the removal below removes an existing entry.
		serviceTickets.put(serviceTicket, "logged in");
		serviceTickets.remove(serviceTicket);
		assertTrue(session.isDestroyPending());
		assertTrue(other.isDestroyPending());
		assertTrue(user.isDestroyed());
		assertNull(sessionService.getSessionContext(session.getEntityKey()));
		// The destroyed session is gone from the cache, so the same login now gets a new one.
		assertNotSame(session, factory.getLocalSession(login));
	}

	@Test
	void aPublicUserIsRefusedOrAllowedByThePolicy() throws Exception {
		SecurityContext login = casLogin("guest", "Guest-Password1");
		UserSessionFactory factory = sessionFactory(null);
		PublicUserHelper helper = new PublicUserHelper();
		helper.setConfigService(config);

		// no policy and no application: refused
		assertThrows(InsufficientAuthenticationException.class, () -> factory.getLocalSession(login));
		// The helper agrees with the factory's refusal, while a ROLE_USER token passes.
		assertFalse(helper.isAuthenticationNonPublicOrAllowed(login.getAuthentication()));
		assertTrue(helper.isAuthenticationNonPublicOrAllowed(new TestingAuthenticationToken("bob", "", "ROLE_USER")));

		Properties settings = new Properties();
		settings.setProperty(PublicUserHelper.PUBLIC_USER_SETTING_NAME, "true");
		// config is static, so these settings stay in place for later tests in this class.
		config.setSettings(Collections.singletonMap(APP, settings));
		ClientApplicationNameHolder.set(APP);
		assertTrue(helper.isAuthenticationNonPublicOrAllowed(login.getAuthentication()));
		// An explicit false policy overrides the application setting that just allowed the user.
		PublicUserPolicyHolder.setAllowsPublicUsers(Boolean.FALSE);
		assertThrows(InsufficientAuthenticationException.class, () -> factory.getLocalSession(login));
		PublicUserPolicyHolder.clear();

		// guest has no local account, yet still gets a user that holds only the public role.
		UserContext publicUser = (UserContext) factory.getLocalUser(login);
		assertEquals(Collections.singletonList(UserContext.PUBLIC_ROLE), publicUser.getRoles());
		assertEquals("SASTRUSTED", publicUser.getLocalAdminDomain());
	}

	@Test
	void theClearPasswordIsRecoveredInEachSecurityMode() throws Exception {
		SecurityContext login = casLogin("alice", "Alice-Password1");
		// Each mode builds a fresh util, and all three recover the same user name and password
		// from the CAS login.
		for (String security : new String[] { "none", "encode", "encrypt" }) {
			PasswordRecoveryUtil recovery = new PasswordRecoveryUtil();
			recovery.setUrlGenerator(config);
			recovery.setSecurity(security);
			recovery.afterPropertiesSet();
			PasswordCredential credential = recovery.recoverUserNameAndPassword(login);
			assertEquals("alice", credential.getUserName(), security);
			assertEquals("Alice-Password1", credential.getPassword(), security);
		}
		PasswordRecoveryUtil recovery = new PasswordRecoveryUtil();
		recovery.setUrlGenerator(config);
		recovery.setSecurity("encode");
		// With this encoding set, recovery throws IllegalStateException instead of returning a
		// credential.
		recovery.setEncoding("sas999");
		recovery.afterPropertiesSet();
		assertThrows(IllegalStateException.class, () -> recovery.recoverUserNameAndPassword(login));
		// A login that did not come through CAS yields null rather than an error.
		assertNull(recovery.recoverUserNameAndPassword(
				new SecurityContextImpl(new TestingAuthenticationToken("alice", "Alice-Password1"))));
	}

	@Test
	void aFixedClearPassUrlRecoversTheClearPassword() throws Exception {
		PasswordRecoveryUtil recovery = new PasswordRecoveryUtil();
		// The clearPass address is given directly instead of through the configuration.
		recovery.setClearPassUrl(cas.getUrl() + "/clearPass");
		recovery.afterPropertiesSet();
		assertEquals("Alice-Password1", recovery.recoverUserNameAndPassword(casLogin("alice", "Alice-Password1")).getPassword());
	}

	@Test
	void aLoginWithARecoveredPasswordLogsTheUserInWithIt() throws Exception {
		SecurityContext login = casLogin("alice", "Alice-Password1");
		PasswordRecoveryUtil recovery = new PasswordRecoveryUtil();
		recovery.setUrlGenerator(config);
		recovery.afterPropertiesSet();
		UserContext user = (UserContext) sessionFactory(recovery).getLocalUser(login);
		// With a recovery util the user has no local admin domain, unlike the SASTRUSTED users
		// above.
		assertNull(user.getLocalAdminDomain());
		assertEquals("Alice-Password1", user.getIdentityByDomain("DefaultAuth").getCredential());
	}

	@Test
	void aLazyContextDropsItsCasLoginOnceNoProxyTicketIsGivenAndLogsInAgain() throws Exception {
		List<Authentication> logins = new ArrayList<Authentication>();
		SpringSecurityContextFactory factory = new SpringSecurityContextFactory();
		// Each authentication request runs a full CAS logon, records the result and wraps any
		// failure in BadCredentialsException.
		factory.setAuthenticationManager(authentication -> {
			try {
				logins.add(casLogin(authentication.getName(), authentication.getCredentials().toString()).getAuthentication());
			} catch (Exception e) {
				throw new BadCredentialsException(e.getMessage());
			}
			return logins.get(logins.size() - 1);
		});
		// The check interval is zero, and the short sleeps put a few milliseconds between reads.
		factory.setIntervalCheck(0);
		SecurityContext lazy = factory.newSecurityContext("alice", "Alice-Password1");
		Authentication first = lazy.getAuthentication();
		Thread.sleep(5);
		// While the CAS logon is alive, the context keeps the same authentication and does not log
		// in again.
		assertSame(first, lazy.getAuthentication());
		// Ending the first logon's ticket-granting ticket means no proxy ticket can be issued for
		// it, so the next read logs in a second time.
		cas.logout(lastTicketGrantingTicket);
		Thread.sleep(5);
		assertNotSame(first, lazy.getAuthentication());
		assertEquals(2, logins.size());
	}
}
