package com.ralnoro.prompts;

import com.ralnoro.services.user.UserContextInterface;

/**
 * What the dynamic value providers of prompts read their values with: the user's context (and
 * through it the servers).
 */
public interface DataProviderInterface {
	UserContextInterface getUserContext();
}
