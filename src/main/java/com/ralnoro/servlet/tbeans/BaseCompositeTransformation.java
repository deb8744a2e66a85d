package com.ralnoro.servlet.tbeans;

import com.ralnoro.util.MapWithDefaults;
import com.ralnoro.util.SimpleTemplate;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A component made of others, laid out by a template: each %KEY in the template is replaced by
 * the markup of the component set under that key, by the value of the template dictionary or by
 * the CSS class of the style map's entry; %ID is the composite's id. The request, response and
 * locale given to the composite go to its components.
 */
public abstract class BaseCompositeTransformation extends BaseActionTransformation {
	private final Map<String, TransformationInterface> components = new LinkedHashMap<>();
	private final MapWithDefaults styleMap = new MapWithDefaults();
	private HashMap templateDictionary = new HashMap();
	private String templateKey;
	private SimpleTemplate urlTemplate;
	private String ajaxControllerURL;
	private final PropertyChangeSupport propertyChanges = new PropertyChangeSupport(this);

	public void setComponent(String key, TransformationInterface component) {
		components.put(key, component);
		if (component instanceof BaseTransformation)
			((BaseTransformation) component).setParentComposite(this);
	}

	public TransformationInterface getComponent(String key) {
		return components.get(key);
	}

	public void removeComponent(String key) {
		components.remove(key);
	}

	public Map getStyleMap() {
		return styleMap;
	}

	public String getTemplateKey() {
		return templateKey;
	}

	public void setTemplateKey(String templateKey) {
		this.templateKey = templateKey;
	}

	public HashMap getTemplateDictionary() {
		return templateDictionary;
	}

	public void setTemplateDictionary(HashMap templateDictionary) {
		this.templateDictionary = templateDictionary;
	}

	/** @return the template of the URL the composite's script sends its requests to. */
	public SimpleTemplate getURLTemplate() {
		return urlTemplate;
	}

	public void setURLTemplate(SimpleTemplate urlTemplate) {
		this.urlTemplate = urlTemplate;
	}

	/** @return the URL set, else the action provider's by-name handler URL, else the application's. */
	public String getAJAXControllerURL() {
		if (ajaxControllerURL != null)
			return ajaxControllerURL;
		if (getActionProvider() != null)
			return getActionProvider().getAJAXControllerURL();
		return (getRequest() == null ? "" : getRequest().getContextPath()) + "/MethodInvocationServlet";
	}

	public void setAJAXControllerURL(String ajaxControllerURL) {
		this.ajaxControllerURL = ajaxControllerURL;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		propertyChanges.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		propertyChanges.removePropertyChangeListener(listener);
	}

	/** Tells the listeners that a property changed; nothing when the values are equal. */
	public void firePropertyChange(String property, Object oldValue, Object newValue) {
		propertyChanges.firePropertyChange(property, oldValue, newValue);
	}

	@Override
	public void setLocale(Locale locale) {
		super.setLocale(locale);
		setLocaleDependentProperties(locale);
	}

	/** Gives the locale to the components; subclasses set their texts for it. */
	protected void setLocaleDependentProperties(Locale locale) {
		for (TransformationInterface component : components.values())
			component.setLocale(locale);
	}

	@Override
	public void setRequest(HttpServletRequest request) {
		super.setRequest(request);
		for (TransformationInterface component : components.values())
			component.setRequest(request);
	}

	@Override
	public void setResponse(HttpServletResponse response) {
		super.setResponse(response);
		for (TransformationInterface component : components.values())
			component.setResponse(response);
	}

	/** @return the composite's template with its components, dictionary values and styles filled in. */
	public String applyTemplate(BaseCompositeTransformation composite) throws IOException {
		return applyTemplate(composite, null);
	}

	/** Writes the composite laid out by the template; null stands for the composite's own template. */
	public void writeTemplate(BaseCompositeTransformation composite, Object template, PrintWriter out) throws IOException {
		out.println(applyTemplate(composite, template));
	}

	private String applyTemplate(BaseCompositeTransformation composite, Object template) throws IOException {
		Map<String, Object> values = new HashMap<>();
		for (Map.Entry<Object, Object> style : composite.styleMap.getAll().entrySet()) {
			Object value = style.getValue();
			values.put(String.valueOf(style.getKey()), value instanceof StyleInfo ? ((StyleInfo) value).getClassid() : value);
		}
		values.putAll(composite.templateDictionary);
		for (Map.Entry<String, TransformationInterface> component : composite.components.entrySet()) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			TransformationInterface c = component.getValue();
			c.setRequest(composite.getRequest());
			c.setResponse(composite.getResponse());
			c.write(pw);
			pw.flush();
			values.put(component.getKey(), sw.toString());
		}
		values.put("ID", composite.getId());
		String text = template != null ? template.toString() : TemplateSupport.getTemplate(composite.getRequest(), composite.templateKey);
		return new SimpleTemplate(text).format(values);
	}

	/** Writes what follows the template's markup; a plain composite has nothing more. */
	public void write(PrintWriter out) throws IOException {
	}
}
