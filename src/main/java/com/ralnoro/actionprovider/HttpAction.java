package com.ralnoro.actionprovider;

import com.ralnoro.util.SimpleTemplate;

/**
 * An action offered in a web page. When it is chosen, its command runs on the server through
 * CommandExecutionServlet (the "URL" value holds the link the action provider made for it), or,
 * with a URL template, the page follows the template filled with the action's values.
 */
public class HttpAction extends BaseAction {
	private Object command;
	private boolean enabled = true;
	private boolean external;
	private boolean link = true;
	private int returnStatus;
	private SimpleTemplate urlTemplate;

	public Object getCommand() {
		return command;
	}

	public void setCommand(Object command) {
		this.command = command;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/** @return whether the action leads out of the viewer (a file chosen, a page opened). */
	public boolean isExternal() {
		return external;
	}

	public void setExternal(boolean external) {
		this.external = external;
	}

	/** @return whether the action is written as a link; a false one only labels a menu. */
	public boolean isLink() {
		return link;
	}

	public void setLink(boolean link) {
		this.link = link;
	}

	/** @return what the page does after the command has run, as the viewer defines it. */
	public int getReturnStatus() {
		return returnStatus;
	}

	public void setReturnStatus(int returnStatus) {
		this.returnStatus = returnStatus;
	}

	public SimpleTemplate getURLTemplate() {
		return urlTemplate;
	}

	public void setURLTemplate(SimpleTemplate urlTemplate) {
		this.urlTemplate = urlTemplate;
	}

	@Override
	public void reset() {
		super.reset();
		command = null;
		enabled = true;
		external = false;
		link = true;
		returnStatus = 0;
		urlTemplate = null;
	}
}
