/*
 * Checks that OMRCapabilityResolver turns the granted actions of the current client application
 * into PRIVILEGE authorities with a settable prefix. The user comes from the session set on a
 * SettableUserSessionFactory, and the application name comes from ClientApplicationNameHolder,
 * which is cleared after the test.
 */
package com.ralnoro.svcs.authorization.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.framework.commons.holders.ClientApplicationNameHolder;
import com.ralnoro.services.session.SessionService;
import com.ralnoro.services.user.UserService;
import com.ralnoro.svcs.authentication.helper.SettableUserSessionFactory;
import com.ralnoro.svcs.authorization.client.AuthorityType;
import com.ralnoro.svcs.authorization.client.TypedGrantedAuthority;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.security.core.authority.AuthorityUtils;

class OMRCapabilityResolverTest {

	@AfterEach
	void clear() {
		ClientApplicationNameHolder.clear();
	}

	@Test
	void grantedActionsOfTheApplicationBecomePrefixedPrivileges() throws Exception {
		UserService userService = new UserService();
		userService.setAccounts(Map.of("alice", "Alice-Password1"));
		userService.setActions(Map.of("alice:Ralnoro Platform", "Open,Edit,!Administer", "alice:Other", "Delete"));
		SettableUserSessionFactory sessions = new SettableUserSessionFactory();
		OMRCapabilityResolver resolver = new OMRCapabilityResolver(sessions);
		ClientApplicationNameHolder.set("Ralnoro Platform");
		// With no session set yet, the result is an empty set, not an error.
		assertTrue(resolver.getCurrentUserCapabilities().isEmpty(), "no local user");

		sessions.setSessionContext(new SessionService().newSessionContext(userService.getUser("alice")));
		// Only the "Ralnoro Platform" actions count: "Delete" of the other application and the
		// denied "!Administer" are left out, and the default prefix is PRIV_.
		assertEquals(Set.of(new TypedGrantedAuthority("PRIV_Open", AuthorityType.PRIVILEGE),
				new TypedGrantedAuthority("PRIV_Edit", AuthorityType.PRIVILEGE)), resolver.getCurrentUserCapabilities());
		resolver.setPrefix("CAP_");
		assertEquals(Set.of(new TypedGrantedAuthority("CAP_Open", AuthorityType.PRIVILEGE),
				new TypedGrantedAuthority("CAP_Edit", AuthorityType.PRIVILEGE)),
				resolver.getReachableGrantedAuthorities(AuthorityUtils.createAuthorityList("ROLE_X")));

		ClientApplicationNameHolder.clear();
		// With no application name, the resolver cannot pick the actions and throws
		// IllegalStateException.
		assertThrows(IllegalStateException.class, resolver::getCurrentUserCapabilities);
	}
}
