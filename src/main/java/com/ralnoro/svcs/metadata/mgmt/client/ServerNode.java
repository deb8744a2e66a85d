package com.ralnoro.svcs.metadata.mgmt.client;

import java.io.Serializable;

/**
 * A node of a metadata server cluster.
 */
public class ServerNode implements Serializable {

	private static final long serialVersionUID = 1L;
}
