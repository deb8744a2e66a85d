package com.ralnoro.servlet.tbeans;

import com.ralnoro.actionprovider.HttpActionProvider;

/**
 * A component that offers actions through an action provider.
 */
public abstract class BaseActionTransformation extends BaseTransformation2 {
	private HttpActionProvider actionProvider;

	public HttpActionProvider getActionProvider() {
		return actionProvider;
	}

	public void setActionProvider(HttpActionProvider actionProvider) {
		this.actionProvider = actionProvider;
	}
}
