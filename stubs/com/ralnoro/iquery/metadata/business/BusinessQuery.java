/*
 * Stand-in for the business query and OLAP server API: a business model keeps its data items and
 * the rows of its data in memory. See README, "Stand-ins in stubs/".
 */
package com.ralnoro.iquery.metadata.business;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A query of a business model: its result items, each in a role (columns, rows, background). */
public class BusinessQuery {
	private final BusinessModel model;
	private final Map<Object, Role> resultItems = new LinkedHashMap<>();

	public BusinessQuery(BusinessModel model) {
		this.model = model;
	}

	public BusinessModel getBusinessModel() {
		return model;
	}

	/** Adds items in a role, after those already there; an item in the query already moves. */
	public void addResultItems(List items, Role role) {
		for (Object item : items) {
			resultItems.remove(item);
			resultItems.put(item, role);
		}
	}

	public void removeResultItems(List items) {
		for (Object item : new ArrayList<Object>(items))
			resultItems.remove(item);
	}

	public List getResultItems() {
		return new ArrayList<>(resultItems.keySet());
	}

	public List getResultItems(Role role) {
		List<Object> items = new ArrayList<>();
		for (Map.Entry<Object, Role> entry : resultItems.entrySet()) {
			if (entry.getValue() == role)
				items.add(entry.getKey());
		}
		return items;
	}
}
