/*
 * Stand-in for the business query and OLAP server API: a business model keeps its data items and
 * the rows of its data in memory. See README, "Stand-ins in stubs/".
 */
package com.ralnoro.iquery.metadata.business;

/** Where a query's result item goes: the columns, the rows or the background (a filter). */
public class Role {
	public static final Role COLUMN = new Role("COLUMN");
	public static final Role ROW = new Role("ROW");
	public static final Role BACKGROUND = new Role("BACKGROUND");

	private final String name;

	private Role(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
