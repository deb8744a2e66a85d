package com.ralnoro.svcs.metadata.mgmt.client;

/**
 * A failure of a metadata management request.
 */
public class MetadataMgmtException extends Exception {

	private static final long serialVersionUID = 1L;

	public MetadataMgmtException(String message) {
		super(message);
	}

	public MetadataMgmtException(String message, Throwable cause) {
		super(message, cause);
	}
}
