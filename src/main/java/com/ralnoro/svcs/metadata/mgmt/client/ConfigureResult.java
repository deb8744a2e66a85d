package com.ralnoro.svcs.metadata.mgmt.client;

import java.io.Serializable;

/**
 * The result of configuring a cluster node.
 */
public class ConfigureResult implements Serializable {

	private static final long serialVersionUID = 1L;
}
