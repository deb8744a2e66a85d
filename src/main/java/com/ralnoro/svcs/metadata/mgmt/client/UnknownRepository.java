package com.ralnoro.svcs.metadata.mgmt.client;

/**
 * A repository of a type that is not known here.
 */
public class UnknownRepository extends Repository {

	private static final long serialVersionUID = 1L;
}
