package com.ralnoro.prompts.valueprovider.dynamic;

import com.ralnoro.prompts.DataProviderInterface;
import com.ralnoro.services.user.UserContextInterface;

/**
 * The data provider of a user: the user's context.
 */
public class DataProvider implements DataProviderInterface {
	private final UserContextInterface userContext;

	public DataProvider(UserContextInterface userContext) {
		this.userContext = userContext;
	}

	public UserContextInterface getUserContext() {
		return userContext;
	}
}
