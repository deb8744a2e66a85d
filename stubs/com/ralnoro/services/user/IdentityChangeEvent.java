/* Stand-in for the platform's foundation services: identities added to or removed from a user. */
package com.ralnoro.services.user;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IdentityChangeEvent implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum Type {
		ADD, REMOVE
	}

	private final Type type;
	private final List<UserIdentityInterface> identities;

	public IdentityChangeEvent(Type type, List<UserIdentityInterface> identities) {
		this.type = type;
		this.identities = new ArrayList<UserIdentityInterface>(identities);
	}

	public Type getType() {
		return type;
	}

	public List getIdentities() {
		return identities;
	}
}
