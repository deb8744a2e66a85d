package com.ralnoro.actionprovider;

import com.ralnoro.entities.AttributeSetException;
import com.ralnoro.servlet.tbeans.TransformationInterface;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Describes where actions are asked for: the kind of action support (such as "GRAPH_SUPPORT"),
 * the area of the viewer, the viewer, and attributes of the place (model, column, row...).
 */
public class ActionSupportFilter {
	private final Object actionSupportType;
	private final String areaType;
	private final Object viewer;
	private final boolean cacheable;
	private String viewerId;
	private Locale locale;
	private final Map<String, Object> attributes = new HashMap<>();

	public ActionSupportFilter(Object actionSupportType, String areaType, Object viewer) {
		this(actionSupportType, areaType, viewer, true);
	}

	/**
	 * @param cacheable whether the actions found for this filter stay the same from one place of
	 *            the area to the next, as the viewer tells
	 */
	public ActionSupportFilter(Object actionSupportType, String areaType, Object viewer, boolean cacheable) {
		this.actionSupportType = actionSupportType;
		this.areaType = areaType;
		this.viewer = viewer;
		this.cacheable = cacheable;
		if (viewer instanceof TransformationInterface)
			viewerId = ((TransformationInterface) viewer).getId();
	}

	public Object getActionSupportType() {
		return actionSupportType;
	}

	public String getAreaType() {
		return areaType;
	}

	public Object getViewer() {
		return viewer;
	}

	public boolean isCacheable() {
		return cacheable;
	}

	public String getViewerId() {
		return viewerId;
	}

	public void setViewerId(String viewerId) {
		this.viewerId = viewerId;
	}

	/** @return the locale set on the filter, else the viewer's, else the default locale. */
	public Locale getLocale() {
		if (locale != null)
			return locale;
		if (viewer instanceof TransformationInterface && ((TransformationInterface) viewer).getLocale() != null)
			return ((TransformationInterface) viewer).getLocale();
		return Locale.getDefault();
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public void setAttribute(String name, Object value) throws AttributeSetException {
		if (name == null)
			throw new AttributeSetException("An attribute needs a name");
		attributes.put(name, value);
	}

	public Map<String, Object> getAttributes() {
		return attributes;
	}
}
