/*
 * Stand-in for the business query and OLAP server API: a business model keeps its data items and
 * the rows of its data in memory. See README, "Stand-ins in stubs/".
 */
package com.ralnoro.iquery.metadata;

/** A data item has no valid id. */
public class InvalidIDException extends MetadataException {
	private static final long serialVersionUID = 1L;

	public InvalidIDException(String message) {
		super(message);
	}
}
