package com.ralnoro.svcs.metadata.mgmt.client;

import java.io.Serializable;

/**
 * A node of the repository view.
 */
public class RepositoryViewNode implements Serializable {

	private static final long serialVersionUID = 1L;
}
