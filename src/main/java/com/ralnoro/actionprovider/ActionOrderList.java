package com.ralnoro.actionprovider;

import java.util.ArrayList;
import java.util.List;

/**
 * The order in which the actions of an area are shown, under a parent action: the parent's
 * values (name, description) become those of the menu that holds the ordered actions.
 */
public class ActionOrderList {
	private final String name;
	private final List<String> actionTypes;
	private String actionType;

	public ActionOrderList(String name, int size) {
		this.name = name;
		this.actionTypes = new ArrayList<>(size);
	}

	public String getName() {
		return name;
	}

	/** Sets the type of the parent action. */
	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public String getActionType() {
		return actionType;
	}

	public void add(String actionType) {
		actionTypes.add(actionType);
	}

	public List<String> getActionTypes() {
		return actionTypes;
	}
}
