package com.ralnoro.svcs.metadata.mgmt.client;

/**
 * The result of upgrading or porting the repositories.
 */
public class UpgradeResult extends Operation {

	private static final long serialVersionUID = 1L;
}
