/*
 * Stand-in for the business query and OLAP server API: a business model keeps its data items and
 * the rows of its data in memory. See README, "Stand-ins in stubs/".
 */
package com.ralnoro.iquery.metadata;

/** A business model or query could not be read or changed. */
public class MetadataException extends Exception {
	private static final long serialVersionUID = 1L;

	public MetadataException(String message) {
		super(message);
	}
}
