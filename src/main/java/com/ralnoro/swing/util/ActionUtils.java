package com.ralnoro.swing.util;

import com.ralnoro.actionprovider.ActionList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Helpers for lists of actions.
 */
public class ActionUtils {
	private ActionUtils() {
	}

	/**
	 * @return the actions and separators of the list in order, those of nested lists (sub menus)
	 *         in their place; an empty iterator for null
	 */
	public static Iterator iterator(ActionList list) {
		List<Object> items = new ArrayList<>();
		collect(list, items);
		return items.iterator();
	}

	private static void collect(ActionList list, List<Object> items) {
		if (list == null)
			return;
		for (Object item : list) {
			if (item instanceof ActionList)
				collect((ActionList) item, items);
			else
				items.add(item);
		}
	}
}
