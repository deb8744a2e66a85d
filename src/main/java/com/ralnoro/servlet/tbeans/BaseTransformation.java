package com.ralnoro.servlet.tbeans;

import com.ralnoro.util.transforms.TransformInterface;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The base of the page components: id, locale, the request and response being answered,
 * visibility and the data the component shows.
 */
public abstract class BaseTransformation implements TransformationInterface {
	private String id;
	private Locale locale;
	private transient HttpServletRequest request;
	private transient HttpServletResponse response;
	private boolean visible = true;
	private Object objectData;
	private BaseCompositeTransformation parentComposite;
	private String objectDataProperty;
	private TransformInterface inputTransform;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/** @return the locale set, else the request's, else the default locale. */
	public Locale getLocale() {
		if (locale != null)
			return locale;
		if (request != null && request.getLocale() != null)
			return request.getLocale();
		return Locale.getDefault();
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}

	public HttpServletResponse getResponse() {
		return response;
	}

	public void setResponse(HttpServletResponse response) {
		this.response = response;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public Object getObjectData() {
		return objectData;
	}

	public void setObjectData(Object objectData) {
		this.objectData = objectData;
	}

	/** @return the transform of the data into the text the component shows, or null. */
	public TransformInterface getInputTransform() {
		return inputTransform;
	}

	public void setInputTransform(TransformInterface inputTransform) {
		this.inputTransform = inputTransform;
	}

	/** @return the name of the property that holds the component's result for its caller. */
	public String getObjectDataProperty() {
		return objectDataProperty;
	}

	public void setObjectDataProperty(String objectDataProperty) {
		this.objectDataProperty = objectDataProperty;
	}

	/** @return the composite this component was set in, or null. */
	public BaseCompositeTransformation getParentComposite() {
		return parentComposite;
	}

	public void setParentComposite(BaseCompositeTransformation parentComposite) {
		this.parentComposite = parentComposite;
	}

	/** Lets go of what the component holds for one request. */
	public void cleanUpResources() {
		request = null;
		response = null;
	}

	public abstract void write(PrintWriter out) throws IOException;
}
