/*
 * Exercises the factories that build Spring security contexts and the platform's own security
 * context. A lambda AuthenticationManager records each Authentication it receives in attempts and
 * logs the user in through an in-memory UserService, so tests can check when and with what
 * credentials authentication happens. Tests leave state in RequestContextHolder,
 * ClientApplicationNameHolder and the platform security context holder. clear() resets all three
 * after each test so none of it leaks into the next.
 */
package com.ralnoro.svcs.authentication.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.framework.commons.holders.ClientApplicationNameHolder;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.session.SessionService;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserService;
import com.ralnoro.svcs.authentication.client.LoginPreservingAuthenticationToken;
import com.ralnoro.svcs.authentication.client.SecurityContextHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.TestingAuthenticationToken;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.cas.ServiceProperties;
import org.springframework.security.cas.web.authentication.ServiceAuthenticationDetails;
import org.springframework.security.cas.web.authentication.ServiceAuthenticationDetailsSource;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.userdetails.User;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Spring security contexts made eagerly, lazily and with one-time passwords; the platform's own
 * security context and its holder; the login name of an authentication or request.
 */
class SecurityContextsTest {

	private final UserService userService = new UserService();
	/**
	 * Every Authentication handed to manager, in arrival order; tests clear it just before the
	 * step whose attempts they inspect.
	 */
	private final List<Authentication> attempts = new ArrayList<Authentication>();

	/** Authenticates against the user service, as a platform login provider would. */
	private final AuthenticationManager manager = authentication -> {
		attempts.add(authentication);
		try {
			// A ServiceException from newUser, as for the wrong password tried below, becomes
			// BadCredentialsException, the failure Spring login callers expect.
			userService.newUser(authentication.getName(), authentication.getCredentials().toString(), "DefaultAuth");
		} catch (ServiceException e) {
			throw new BadCredentialsException(e.getMessage());
		}
		UsernamePasswordAuthenticationToken done = new UsernamePasswordAuthenticationToken(authentication.getName(),
				authentication.getCredentials(), AuthorityUtils.createAuthorityList("ROLE_USER"));
		// Copying the incoming details onto the result lets tests see what the factory supplied as
		// details.
		done.setDetails(authentication.getDetails());
		return done;
	};

	SecurityContextsTest() {
		// Action keys join user and application name with a colon, and a leading "!" marks a
		// denied action: "!Administer" is read back later as a denied capability.
		userService.setAccounts(Map.of("alice", "Alice-Password1", "sastrust", "Trust-Password1"));
		userService.setRoles(Map.of("alice", "Analyst"));
		userService.setGroups(Map.of("alice", "Finance,Users"));
		userService.setActions(Map.of("alice:Ralnoro Platform", "Open,Edit,!Administer",
				"alice:SAS Application Infrastructure", "Audit"));
	}

	@AfterEach
	void clear() {
		RequestContextHolder.resetRequestAttributes();
		ClientApplicationNameHolder.clear();
		SecurityContextHelper.clearSecurityContext();
	}

	@Test
	void springContextsAreAuthenticatedEagerlyLazilyOrWithOneTimePasswords() throws Exception {
		SpringSecurityContextFactory factory = new SpringSecurityContextFactory();
		factory.setAuthenticationManager(manager);

		// The third argument false makes the login eager, so the manager runs at once and a wrong
		// password throws from newSecurityContext itself.
		SecurityContext eager = factory.newSecurityContext("alice", "Alice-Password1", false);
		assertEquals("alice", eager.getAuthentication().getName());
		// With no request bound and no details source set, the resulting authentication must carry
		// null details.
		assertNull(eager.getAuthentication().getDetails(), "placeholder details are not exposed");
		assertThrows(BadCredentialsException.class, () -> factory.newSecurityContext("alice", "wrong", false));

		attempts.clear();
		// The two-argument form defers the login, so creating the context makes no attempt at all.
		SecurityContext lazy = factory.newSecurityContext("alice", "Alice-Password1");
		assertTrue(attempts.isEmpty());
		assertEquals("alice", lazy.getAuthentication().getName());
		assertEquals("alice", LoginHelper.getLoginForContext(lazy));
		// After reading the name and the login, exactly one attempt has run, so the deferred login
		// happened once and not once per access.
		assertEquals(1, attempts.size());

		// without a password, a trusted user asks the authentication server for a one-time password
		assertThrows(RuntimeException.class, () -> factory.newSecurityContextWithLoginId("alice", false));
		// With the trusted account set, the factory obtains a one-time password for alice and logs
		// her in with it.
		factory.setTrustedUserContext(userService.getUser("sastrust"));
		assertEquals("alice", factory.newSecurityContextWithLoginId("alice", false).getAuthentication().getName());
		// The factory bean builds its context through the same factory from a login id only.
		SecurityContextFactoryBean bean = new SecurityContextFactoryBean();
		bean.setLoginId("alice");
		bean.setSpringSecurityContextFactory(factory);
		bean.afterPropertiesSet();
		attempts.clear();
		assertEquals("alice", bean.getObject().getAuthentication().getName());
		// Credentials beginning "otp-" show that the bean's login used a one-time password, not a
		// stored one.
		assertTrue(attempts.get(0).getCredentials().toString().startsWith("otp-"));
	}

	@Test
	void insideARequestTheDetailsComeFromTheRequest() {
		ServiceProperties serviceProperties = new ServiceProperties();
		// The expected service URL below comes from the request, localhost plus the request URI,
		// not from this configured service URL.
		serviceProperties.setService("http://localhost/ralnoro-platform/login/cas");
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/ralnoro-platform/report");
		request.setRemoteUser("carol");
		// Binding the request to the current thread is what lets both the details source and
		// ContainerUseridFetcher find it.
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
		SpringSecurityContextFactory factory = new SpringSecurityContextFactory();
		factory.setAuthenticationManager(manager);
		factory.setAuthenticationDetailsSource(new ServiceAuthenticationDetailsSource(serviceProperties));

		factory.newSecurityContext("alice", "Alice-Password1", false);
		assertEquals("http://localhost/ralnoro-platform/report",
				((ServiceAuthenticationDetails) attempts.get(0).getDetails()).getServiceUrl());
		// ContainerUseridFetcher returns the remote user of the bound request.
		assertEquals("carol", new ContainerUseridFetcher().getUserid());
	}

	@Test
	void theLoginNameDependsOnTheTokenType() {
		// The principal's username is the display name "Alice Smith", while the token below
		// carries the login "alice" separately.
		User details = new User("Alice Smith", "", AuthorityUtils.NO_AUTHORITIES);
		// For a LoginPreservingAuthenticationToken the preserved login is returned instead of the
		// principal's name; other tokens give their name, and null gives null.
		assertEquals("alice", LoginHelper.getLoginForAuthentication(
				new LoginPreservingAuthenticationToken(details, "x", details.getAuthorities(), "alice")));
		assertEquals("bob", LoginHelper.getLoginForAuthentication(new TestingAuthenticationToken("bob", "x")));
		assertNull(LoginHelper.getLoginForAuthentication(null));
	}

	@Test
	void thePlatformSecurityContextCarriesTheUserAndIsHeldForAllThreads() throws Exception {
		SessionService sessionService = new SessionService();
		UserContextInterface alice = userService.newUser("alice", "Alice-Password1", "DefaultAuth");
		SessionContextInterface session = sessionService.newSessionContext(alice);
		Authentication token = new TestingAuthenticationToken("alice", "x");
		// The session holds the Spring authentication under AUTHENTICATION_TOKEN_KEY, and the
		// platform context later returns that very object.
		session.setAttribute(SecurityContextFactory.AUTHENTICATION_TOKEN_KEY, token);
		// The client application name decides which entry of the action map supplies capabilities.
		ClientApplicationNameHolder.set("Ralnoro Platform");

		com.ralnoro.svcs.authentication.client.SecurityContext context = SecurityContextFactory.newSecurityContext(alice);
		assertEquals(session.getEntityKey(), context.getKey());
		assertEquals("alice", context.getId());
		// Roles and groups come from the user's settings, with the comma-separated groups split
		// into a list.
		assertEquals(List.of("Analyst"), context.getRoles());
		assertEquals(List.of("Finance", "Users"), context.getGroups());
		// "Audit" comes from the second application key, so the allowed list here merges both
		// action entries, while the "!" entry lands in the denied list.
		assertEquals(List.of("Open", "Edit", "Audit"), context.getAllowedCapabilities());
		assertEquals(List.of("Administer"), context.getDeniedCapabilities());
		assertSame(token, context.getSpringSecurityContext().getAuthentication());

		SecurityContextHelper.setSecurityContext(session);
		com.ralnoro.svcs.authentication.client.SecurityContext held = SecurityContextHolder.get();
		assertEquals(session.getEntityKey(), held.getKey());
		// A supplier run on a pool thread sees the same object, so the holder is not confined to
		// the thread that set it.
		assertSame(held, CompletableFuture.supplyAsync(SecurityContextHolder::get).get());
		// Setting the same session again keeps the held instance instead of building a new one.
		SecurityContextHelper.setSecurityContext(session);
		assertSame(held, SecurityContextHolder.get());
		SessionContextInterface other = sessionService.newSessionContext(userService.getUser("sastrust"));
		// A different session replaces the held context, and clearSecurityContext then leaves
		// null.
		SecurityContextHelper.setSecurityContext(other);
		assertEquals("sastrust", SecurityContextHolder.get().getId());
		SecurityContextHelper.clearSecurityContext();
		assertNull(SecurityContextHolder.get());
	}
}
