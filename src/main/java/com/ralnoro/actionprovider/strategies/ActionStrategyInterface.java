package com.ralnoro.actionprovider.strategies;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.BaseAction;

import java.util.Locale;

/**
 * Makes the action of one type for an area and works it out for the place a filter describes.
 * The strategy factories hand out one strategy per area and action type.
 */
public interface ActionStrategyInterface {
	/** @return the type of the actions this strategy makes. */
	String getActionType();

	/** @return a new action with its command, attributes and texts for the locale. */
	BaseAction createAction(String areaType, Locale locale);

	void setLocaleDependentDefaultAttributes(BaseAction action, String areaType, Locale locale);

	/** Gives the action's dynamic values for the filter's place and enables or disables it. */
	void resolve(BaseAction action, ActionSupportFilter filter);

	/** @return 0 when the action can run for the filter's place, another status when not. */
	int getActionStatus(BaseAction action, ActionSupportFilter filter);
}
