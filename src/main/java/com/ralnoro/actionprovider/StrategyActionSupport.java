package com.ralnoro.actionprovider;

import com.ralnoro.actionprovider.strategies.ActionStrategyInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The actions of a viewer whose areas take their actions from strategies (table views, data
 * selectors, file selectors): an area's actions are those of its strategies, in the order they
 * were added, made anew and worked out for each filter.
 */
public class StrategyActionSupport implements ActionSupportInterface {
	private Locale locale = Locale.getDefault();
	private final Map<String, List<Object>> areaStrategies = new LinkedHashMap<>();

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	/** Adds a strategy to an area; a null strategy (not made by its factory) is left out. */
	public void addStrategy(String areaType, ActionStrategyInterface strategy) {
		if (strategy != null)
			areaStrategies.computeIfAbsent(areaType, a -> new ArrayList<>()).add(strategy);
	}

	public void addSeparator(String areaType) {
		areaStrategies.computeIfAbsent(areaType, a -> new ArrayList<>()).add(ActionList.SEPARATOR);
	}

	public ActionList getActions(ActionSupportFilter filter) {
		List<Object> strategies = areaStrategies.get(filter.getAreaType());
		if (strategies == null)
			return null;
		ActionList list = new ActionList();
		for (Object item : strategies) {
			if (item == ActionList.SEPARATOR) {
				list.add(item);
				continue;
			}
			ActionStrategyInterface strategy = (ActionStrategyInterface) item;
			BaseAction action = strategy.createAction(filter.getAreaType(), filter.getLocale());
			strategy.resolve(action, filter);
			list.add(action);
		}
		return list;
	}

	public Collection listDefaultActions(String areaType) {
		List<Object> actions = new ArrayList<>();
		for (Object item : areaStrategies.getOrDefault(areaType, new ArrayList<>())) {
			if (item instanceof ActionStrategyInterface)
				actions.add(((ActionStrategyInterface) item).createAction(areaType, locale));
		}
		return actions;
	}
}
