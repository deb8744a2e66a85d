package com.ralnoro.actionprovider;

/**
 * A command that tells whether it can run for the viewer and area that a filter describes.
 */
public interface CommandStatusInterface {
	/** The command can run. Any other status disables its action. */
	int STATUS_ENABLED = 0;

	int getCommandStatus(ActionSupportFilter filter);
}
