package com.ralnoro.actionprovider.support.graphics;

import com.ralnoro.actionprovider.ActionList;
import com.ralnoro.actionprovider.ActionOrderList;
import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.ActionSupportInterface;
import com.ralnoro.actionprovider.Area;
import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.actionprovider.CommandStatusInterface;
import com.ralnoro.actionprovider.HttpAction;
import com.ralnoro.servlet.tbeans.TransformationInterface;
import com.ralnoro.util.SimpleTemplate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The actions of graphs, by area: subclasses make the default actions of each area
 * (createDefaultActions) and new instances of them (newActionInstance). For a filter, an area's
 * actions are made anew, in the order of the area's ActionOrderList when it has one, their
 * attributes taken from the area scope attributes or getCustomAttributeValue, and "%name" in
 * their texts filled from the area scope attributes.
 */
public class BaseGraphSupport implements ActionSupportInterface {
	protected boolean debug = false;

	private final Class actionClass;
	private Locale locale = Locale.getDefault();
	private final Set<String> areaTypes = new LinkedHashSet<>();
	private final Map<String, List<HttpAction>> defaultActions = new HashMap<>();
	/** The order lists by area, then by viewer id; the null id holds the order for every viewer. */
	private final Map<String, Map<String, ActionOrderList>> actionOrderLists = new HashMap<>();
	private Map shortActionTypeMap;
	private boolean defaultsCreated;

	public BaseGraphSupport(Class actionClass) {
		this.actionClass = actionClass;
		addAreaType("CATEGORIZATION_LABEL_AREA");
		addAreaType("ANALYSIS_LABEL_AREA");
	}

	public Class getActionClass() {
		return actionClass;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public void addAreaType(String areaType) {
		areaTypes.add(areaType);
	}

	public Set<String> getAreaTypes() {
		return areaTypes;
	}

	public void addDefaultAction(HttpAction action, String areaType) {
		if (action != null)
			defaultActions.computeIfAbsent(areaType, a -> new ArrayList<>()).add(action);
	}

	/**
	 * Sets the order of an area's actions.
	 * @param viewer the viewer the order is for; null for every viewer
	 */
	public void setActionOrderList(ActionOrderList orderList, Object viewer, String areaType) {
		String viewerId = viewer instanceof TransformationInterface ? ((TransformationInterface) viewer).getId()
				: viewer == null ? null : String.valueOf(viewer);
		actionOrderLists.computeIfAbsent(areaType, a -> new HashMap<>()).put(viewerId, orderList);
	}

	/** Makes the default actions of the areas; the base has none. */
	protected void createDefaultActions() {
	}

	private synchronized void createDefaultActionsOnce() {
		if (!defaultsCreated) {
			defaultsCreated = true;
			createDefaultActions();
		}
	}

	protected Map initializeShortActionTypeMap() {
		return new HashMap();
	}

	/** @return the short code of an action type (such as "_AS"), or the type itself. */
	public synchronized String getShortActionType(String actionType) {
		if (shortActionTypeMap == null)
			shortActionTypeMap = initializeShortActionTypeMap();
		Object shortType = shortActionTypeMap.get(actionType);
		return shortType != null ? shortType.toString() : actionType;
	}

	/** @return a new action of the type for the area, or null; the base knows no types. */
	public BaseAction newActionInstance(String areaType, String actionType) {
		return null;
	}

	protected Map getAreaScopeAttributeMap(ActionSupportFilter filter) {
		return new HashMap();
	}

	protected Object getCustomAttributeValue(String attributeName, ActionSupportFilter filter) {
		return null;
	}

	protected boolean validArea(Area area, ActionSupportFilter filter) {
		return areaTypes.contains(area.getAreaType());
	}

	public Collection listDefaultActions(String areaType) {
		createDefaultActionsOnce();
		List<HttpAction> actions = defaultActions.get(areaType);
		return actions == null ? Collections.EMPTY_LIST : Collections.unmodifiableList(actions);
	}

	public ActionList getActions(ActionSupportFilter filter) {
		createDefaultActionsOnce();
		String areaType = filter.getAreaType();
		if (!areaTypes.contains(areaType) || !validArea(new Area(areaType), filter))
			return null;
		Map scope = getAreaScopeAttributeMap(filter);
		ActionList list = new ActionList();
		Map<String, ActionOrderList> orders = actionOrderLists.getOrDefault(areaType, Collections.emptyMap());
		ActionOrderList order = orders.containsKey(filter.getViewerId()) ? orders.get(filter.getViewerId()) : orders.get(null);
		if (order != null) {
			HttpAction parent = makeAction(areaType, order.getActionType(), filter, scope);
			if (parent != null) {
				list.setActionType(parent.getActionType());
				list.putValue("Name", parent.getValue("Name"));
				list.putValue("ShortDescription", parent.getValue("ShortDescription"));
			}
			for (String actionType : order.getActionTypes()) {
				HttpAction action = makeAction(areaType, actionType, filter, scope);
				if (action != null)
					list.add(action);
			}
		} else {
			for (HttpAction defaultAction : defaultActions.getOrDefault(areaType, Collections.emptyList())) {
				HttpAction action = makeAction(areaType, defaultAction.getActionType(), filter, scope);
				if (action != null)
					list.add(action);
			}
		}
		return list;
	}

	private HttpAction makeAction(String areaType, String actionType, ActionSupportFilter filter, Map scope) {
		// newActionInstance compares types by reference, so the defaults' interned types are used.
		HttpAction action = (HttpAction) newActionInstance(areaType, actionType == null ? null : actionType.intern());
		if (action == null)
			return null;
		for (String name : action.getAttributeNames()) {
			Object value = scope.containsKey(name) ? scope.get(name) : getCustomAttributeValue(name, filter);
			if (value != null)
				action.putValue(name, value);
		}
		for (String key : new String[] {"Name", "ShortDescription"}) {
			Object text = action.getValue(key);
			if (text instanceof String && ((String) text).indexOf('%') >= 0)
				action.putValue(key, new SimpleTemplate((String) text).format(scope));
		}
		if (action.getCommand() instanceof CommandStatusInterface)
			action.setEnabled(((CommandStatusInterface) action.getCommand()).getCommandStatus(filter) == CommandStatusInterface.STATUS_ENABLED);
		return action;
	}
}
