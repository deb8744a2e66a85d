/*
 * Stand-in for the platform's foundation services: lets a new session bind itself to its user, also
 * through a proxy of the user (a proxy made from a UserContext exposes this interface too).
 */
package com.ralnoro.services.user;

import com.ralnoro.services.session.SessionContextInterface;

public interface SessionBinding {

	void setSessionContext(SessionContextInterface sessionContext);
}
