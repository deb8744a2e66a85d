package com.ralnoro.actionprovider.strategies;

import com.ralnoro.actionprovider.ActionAttributeDescriptor;
import com.ralnoro.actionprovider.ActionProviderHttpActionPool;
import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.BaseAction;
import com.ralnoro.actionprovider.CommandStatusInterface;
import com.ralnoro.actionprovider.HttpAction;
import com.ralnoro.swing.visuals.util.Util;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The base of the strategies: the action's type, its command (createCommand), its name from the
 * strategies' bundle (key "<action type>.txt"), and dynamic values, each computed by a method of
 * the strategy's util object that takes the filter (addDynamicValueInfo).
 */
public abstract class BaseActionStrategy implements ActionStrategyInterface {
	private final boolean swing;
	private final Object util;
	private final Map<String, Object[]> dynamicValueInfo = new LinkedHashMap<>();

	protected BaseActionStrategy() {
		this(false, null);
	}

	/**
	 * @param swing whether the actions are for a Swing viewer rather than a page
	 * @param util the helper that the strategy's dynamic values and commands use
	 */
	protected BaseActionStrategy(boolean swing, Object util) {
		this.swing = swing;
		this.util = util;
		initialize();
	}

	/** Registers the dynamic values; called once by the constructor. */
	protected void initialize() {
	}

	public boolean isSwing() {
		return swing;
	}

	public Object getUtilObject() {
		return util;
	}

	/**
	 * @param methodName a public method of the util object taking an ActionSupportFilter
	 * @param defaultValue the value when the method gives null
	 */
	public void addDynamicValueInfo(String valueName, String methodName, Object defaultValue) {
		dynamicValueInfo.put(valueName, new Object[] {methodName, defaultValue});
	}

	/** @return the command of a new action, or null for an action without one. */
	protected Object createCommand() {
		return null;
	}

	/** @return a new, empty action from the pool. */
	protected HttpAction newAction() {
		return ActionProviderHttpActionPool.getHttpAction();
	}

	public BaseAction createAction(String areaType, Locale locale) {
		HttpAction action = newAction();
		initializeActionAttributes(action, areaType, locale);
		setLocaleDependentDefaultAttributes(action, areaType, locale);
		return action;
	}

	protected void initializeActionAttributes(BaseAction action, String areaType, Locale locale) {
		action.setActionType(getActionType());
		if (action instanceof HttpAction)
			((HttpAction) action).setCommand(createCommand());
		for (String valueName : dynamicValueInfo.keySet())
			action.getAttributeDescriptor(valueName).setSupplementalProperty(ActionAttributeDescriptor.DYNAMIC, Boolean.TRUE);
	}

	public void setLocaleDependentDefaultAttributes(BaseAction action, String areaType, Locale locale) {
		String name = RB.getStringResource("", getActionType() + ".txt", locale);
		action.putValue("Name", name);
		action.putValue("ShortDescription", Util.getLabelWithoutMnemonic(name));
	}

	public void resolve(BaseAction action, ActionSupportFilter filter) {
		for (String name : action.getAttributeNames()) {
			ActionAttributeDescriptor descriptor = (ActionAttributeDescriptor) action.getAttributeDescriptor(name);
			if (descriptor.isDynamic())
				action.putValue(name, getDynamicValue(name, filter, action.getValue(name)));
		}
		if (action instanceof HttpAction)
			((HttpAction) action).setEnabled(getActionStatus(action, filter) == CommandStatusInterface.STATUS_ENABLED);
	}

	protected Object getDynamicValue(String valueName, ActionSupportFilter filter, Object defaultValue) {
		Object[] info = dynamicValueInfo.get(valueName);
		if (info == null || util == null)
			return defaultValue;
		try {
			Method method = util.getClass().getMethod((String) info[0], ActionSupportFilter.class);
			Object value = method.invoke(util, filter);
			return value != null ? value : (info[1] != null ? info[1] : defaultValue);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("No dynamic value " + valueName + " from " + info[0], e);
		}
	}

	public int getActionStatus(BaseAction action, ActionSupportFilter filter) {
		Object command = action instanceof HttpAction ? ((HttpAction) action).getCommand() : null;
		if (command instanceof CommandStatusInterface)
			return ((CommandStatusInterface) command).getCommandStatus(filter);
		return CommandStatusInterface.STATUS_ENABLED;
	}
}
