package com.ralnoro.actionprovider;

import com.ralnoro.commands.BaseCommand;
import com.ralnoro.servlet.tbeans.TransformationInterface;
import com.ralnoro.util.Strings;
import com.ralnoro.util.log.CommonLoggerInterface;
import com.ralnoro.util.log.LoggerRepository2;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Offers the actions of the viewers in a page and runs their commands. Each action handed out by
 * getActions gets a command id (CMDID) and a URL to the controller (CommandExecutionServlet);
 * executeCommand runs the command of the id in the request, after giving it the action's
 * attributes and the request parameters that start with the parameter prefix. The provider is
 * kept in the session under "_actionProvider" or "sasAP_" + its name.
 */
public class HttpActionProvider {
	public static final String COMMAND_ID = "CMDID";

	private static final CommonLoggerInterface log = LoggerRepository2.getLogger(HttpActionProvider.class.getName(), null);

	private String name;
	private Locale locale;
	private String controllerURL = "CommandExecutionServlet";
	private String ajaxControllerURL = "MethodInvocationServlet";
	private String parameterPrefix = "ap_";
	private final Map<Object, ActionSupportInterface> supports = new HashMap<>();
	private final Map<String, Command> commands = Collections.synchronizedMap(new LinkedHashMap<>());
	private long lastId;
	/** Actions set for viewers' areas, by viewer id, area and action type. */
	private final Map<String, BaseAction> viewerActions = new HashMap<>();

	/** A command handed out with its action, the viewer it belongs to and the attribute values. */
	private static class Command {
		final HttpAction action;
		final String viewerId;
		final StoredProperties attributes;

		Command(HttpAction action, String viewerId, StoredProperties attributes) {
			this.action = action;
			this.viewerId = viewerId;
			this.attributes = attributes;
		}
	}

	public HttpActionProvider() {
	}

	public HttpActionProvider(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
		for (ActionSupportInterface support : supports.values())
			support.setLocale(locale);
	}

	public String getControllerURL() {
		return controllerURL;
	}

	public void setControllerURL(String controllerURL) {
		this.controllerURL = controllerURL;
	}

	public String getAJAXControllerURL() {
		return ajaxControllerURL;
	}

	public void setAJAXControllerURL(String ajaxControllerURL) {
		this.ajaxControllerURL = ajaxControllerURL;
	}

	/** @return the prefix of the request parameters that are handed to a command. */
	public String getParameterPrefix() {
		return parameterPrefix;
	}

	public void setParameterPrefix(String parameterPrefix) {
		this.parameterPrefix = parameterPrefix;
	}

	public void setActionSupport(Object actionSupportType, ActionSupportInterface support) {
		support.setLocale(locale == null ? Locale.getDefault() : locale);
		supports.put(actionSupportType, support);
	}

	public ActionSupportInterface getActionSupport(Object actionSupportType) {
		return supports.get(actionSupportType);
	}

	/** @return the default actions of an area of a support type; empty if there is no such support. */
	public Collection listDefaultActions(String actionSupportType, String areaType) {
		ActionSupportInterface support = supports.get(actionSupportType);
		return support == null ? Collections.EMPTY_LIST : support.listDefaultActions(areaType);
	}

	/**
	 * @return the actions for the place the filter describes, each enabled one with its command
	 *         registered and its "URL" value set; null when there are none.
	 */
	public ActionList getActions(ActionSupportFilter filter) {
		ActionSupportInterface support = supports.get(filter.getActionSupportType());
		if (support == null)
			return null;
		ActionList actions = support.getActions(filter);
		if (actions == null || actions.isEmpty())
			return null;
		register(actions, filter);
		return actions;
	}

	/** @return a new default action of the type in the area of the support type, or null. */
	public BaseAction getDefaultAction(String actionSupportType, String areaType, String actionType) {
		for (Object action : listDefaultActions(actionSupportType, areaType)) {
			if (action instanceof BaseAction && actionType.equals(((BaseAction) action).getActionType()))
				return (BaseAction) action;
		}
		return null;
	}

	/**
	 * Sets the action that the viewers' area offers for its action type: the actions made for
	 * these viewers take its URL template and its attributes' encoding.
	 * @param viewers the viewers (components or their ids)
	 */
	public void setAction(BaseAction action, List viewers, Area area) {
		for (Object viewer : viewers) {
			String viewerId = viewer instanceof TransformationInterface ? ((TransformationInterface) viewer).getId() : String.valueOf(viewer);
			viewerActions.put(viewerId + "|" + area.getAreaType() + "|" + action.getActionType(), action);
		}
	}

	private void applyViewerAction(HttpAction action, ActionSupportFilter filter) {
		BaseAction set = viewerActions.get(filter.getViewerId() + "|" + filter.getAreaType() + "|" + action.getActionType());
		if (!(set instanceof HttpAction) || set == action)
			return;
		action.setURLTemplate(((HttpAction) set).getURLTemplate());
		for (String attribute : set.getAttributeNames()) {
			if (action.getAttributeNames().contains(attribute))
				((ActionAttributeDescriptor) action.getAttributeDescriptor(attribute))
						.setEncode(((ActionAttributeDescriptor) set.getAttributeDescriptor(attribute)).isEncode());
		}
	}

	private void register(ActionList actions, ActionSupportFilter filter) {
		for (Object item : actions) {
			if (item instanceof ActionList) {
				register((ActionList) item, filter);
			} else if (item instanceof HttpAction) {
				HttpAction action = (HttpAction) item;
				applyViewerAction(action, filter);
				StoredProperties attributes = ActionProviderStoredPropertiesPool.getStoredProperties();
				for (String attribute : action.getAttributeNames()) {
					if (action.getValue(attribute) == null)
						action.putValue(attribute, filter.getAttribute(attribute));
					attributes.put(attribute, action.getValue(attribute));
				}
				if (!action.isEnabled() || !action.isLink()) {
					ActionProviderStoredPropertiesPool.returnStoredProperties(attributes);
					continue;
				}
				String id;
				synchronized (this) {
					id = String.valueOf(++lastId);
				}
				commands.put(id, new Command(action, filter.getViewerId(), attributes));
				action.putValue("URL", makeURL(action, id, filter));
			}
		}
	}

	private String makeURL(HttpAction action, String id, ActionSupportFilter filter) {
		StringBuilder query = new StringBuilder("?" + COMMAND_ID + "=" + id);
		if (name != null)
			query.append("&APNAME=").append(encode(name));
		String referringURI = null;
		if (filter.getViewer() instanceof TransformationInterface) {
			HttpServletRequest request = ((TransformationInterface) filter.getViewer()).getRequest();
			if (request != null) {
				// a link written for a partial refresh leads back to the page that asked for it
				referringURI = request.getParameter("_referringURI");
				if (referringURI == null)
					referringURI = request.getRequestURI();
				query.append("&_referringURI=").append(encode(referringURI));
			}
		}
		for (String attribute : action.getAttributeNames()) {
			ActionAttributeDescriptor descriptor = (ActionAttributeDescriptor) action.getAttributeDescriptor(attribute);
			Object value = action.getValue(attribute);
			if (descriptor.isVisible() && (value instanceof String || value instanceof Number)) {
				query.append('&').append(parameterPrefix).append(attribute).append('=');
				query.append(descriptor.isEncode() ? encode(value.toString()) : value.toString());
			}
		}
		if (action.getURLTemplate() == null)
			return controllerURL + query;
		Map<String, Object> dictionary = new HashMap<>();
		// In a javaScript: URL the values stand in quoted script strings, so they are escaped for them
		boolean script = action.getURLTemplate().getTemplate() != null
				&& action.getURLTemplate().getTemplate().regionMatches(true, 0, "javascript:", 0, 11);
		for (String attribute : action.getAttributeNames()) {
			Object value = action.getValue(attribute);
			dictionary.put(attribute, script && value != null ? escapeScript(value.toString()) : value);
		}
		dictionary.putAll(action.getURLTemplate().getValueDictionary());
		dictionary.put("QUERYSTRING", query.toString());
		dictionary.put("CONTROLLER_URL", controllerURL);
		dictionary.put("AJAX_CONTROLLER_URL", ajaxControllerURL);
		dictionary.put("REFRESHVIEWERID", filter.getViewerId());
		dictionary.put("REFERRINGURI", referringURI == null ? "" : encode(referringURI));
		return action.getURLTemplate().format(dictionary);
	}

	/**
	 * Escapes a value for a quoted string in a javaScript: URL: quotes, backslashes, line ends and
	 * the characters of markup become escapes, and so does %, which the URL would decode first.
	 */
	private static String escapeScript(String s) {
		return Strings.replace(s, new char[] {'\\', '\'', '"', '%', '<', '>', '&', '\n', '\r'},
				new String[] {"\\\\", "\\x27", "\\x22", "\\x25", "\\x3c", "\\x3e", "\\x26", "\\n", "\\r"});
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Runs the command whose id is the request's CMDID. An unknown id runs nothing.
	 * @param out handed to the command's execute
	 */
	public void executeCommand(HttpServletRequest request, HttpServletResponse response, Object out) throws IOException {
		String id = request.getParameter(COMMAND_ID);
		Command entry = id == null ? null : commands.get(id);
		if (entry == null) {
			log.warn("No command with id " + id);
			return;
		}
		Object command = entry.action.getCommand();
		if (command == null)
			return;
		for (Map.Entry<String, Object> attribute : entry.attributes.getProperties().entrySet())
			setProperty(command, attribute.getKey(), attribute.getValue());
		for (Enumeration<String> names = request.getParameterNames(); names.hasMoreElements();) {
			String parameter = names.nextElement();
			if (parameter.startsWith(parameterPrefix))
				setProperty(command, parameter.substring(parameterPrefix.length()), request.getParameter(parameter));
		}
		if (command instanceof BaseCommand)
			((BaseCommand) command).execute(out);
	}

	/**
	 * Sets a bean property of the command: a setter of the name taking the value, or taking an
	 * int or String that the value converts to. A property without such a setter is left alone.
	 */
	static void setProperty(Object target, String property, Object value) {
		if (value == null || property.isEmpty())
			return;
		String setter = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
		for (Method method : target.getClass().getMethods()) {
			if (!method.getName().equals(setter) || method.getParameterCount() != 1)
				continue;
			Class<?> type = method.getParameterTypes()[0];
			try {
				if (type.isInstance(value))
					method.invoke(target, value);
				else if ((type == int.class || type == Integer.class) && (value instanceof Number || value instanceof String))
					method.invoke(target, Integer.valueOf(value.toString().trim()));
				else if (type == String.class)
					method.invoke(target, value.toString());
				else
					continue;
				return;
			} catch (ReflectiveOperationException | NumberFormatException e) {
				log.warn("Cannot set " + property + " on " + target.getClass().getName(), e);
			}
		}
	}

	/**
	 * Forgets the commands handed out for a viewer (its actions are made anew when it is written
	 * again) and gives their actions and attribute stores back to their pools.
	 * @param viewer the viewer, or its id
	 */
	public void flushViewerCommands(Object viewer) {
		String viewerId = viewer instanceof TransformationInterface ? ((TransformationInterface) viewer).getId() : String.valueOf(viewer);
		List<Command> flushed = new ArrayList<>();
		synchronized (commands) {
			for (Iterator<Command> it = commands.values().iterator(); it.hasNext();) {
				Command entry = it.next();
				if (viewerId.equals(entry.viewerId)) {
					flushed.add(entry);
					it.remove();
				}
			}
		}
		for (Command entry : flushed) {
			ActionProviderStoredPropertiesPool.returnStoredProperties(entry.attributes);
			if (entry.action instanceof SelectorAction)
				ActionProviderSelectorActionPool.returnSelectorAction((SelectorAction) entry.action);
			else
				ActionProviderHttpActionPool.returnHttpAction(entry.action);
		}
	}
}
