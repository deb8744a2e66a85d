package com.ralnoro.actionprovider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The actions offered in one place of a viewer, in order: HttpActions, nested ActionLists (sub
 * menus) and SEPARATOR. The list has values of its own (Name, ShortDescription) like an action.
 */
public class ActionList extends BaseAction implements Iterable<Object> {
	/** Stands between two groups of actions. */
	public static final Object SEPARATOR = new Object() {
		@Override
		public String toString() {
			return "SEPARATOR";
		}
	};

	private final List<Object> items = new ArrayList<>();

	public void add(Object item) {
		items.add(item);
	}

	public Object get(int index) {
		return items.get(index);
	}

	public int size() {
		return items.size();
	}

	public boolean isEmpty() {
		return items.isEmpty();
	}

	public Iterator<Object> iterator() {
		return items.iterator();
	}
}
