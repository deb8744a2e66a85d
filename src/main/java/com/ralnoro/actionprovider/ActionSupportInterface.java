package com.ralnoro.actionprovider;

import java.util.Collection;
import java.util.Locale;

/**
 * Gives the actions of one kind of viewer (a graph, a table, a file selector), area by area.
 * An HttpActionProvider holds one per action support type.
 */
public interface ActionSupportInterface {
	void setLocale(Locale locale);

	/**
	 * @return new actions for the filter's area, their values and enabled state worked out for
	 *         the filter; nested ActionLists are sub menus. Null when the area has none.
	 */
	ActionList getActions(ActionSupportFilter filter);

	/** @return the default actions of an area, not worked out for any place. */
	Collection listDefaultActions(String areaType);
}
