package com.ralnoro.servlet.tbeans.models;

import com.ralnoro.util.Strings;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A node (an option, a menu or tree entry) that the page's scripts build an object for: the
 * script calls {@code new <constructor name>({<parameters>})}, such as
 * {@code new sas_JavaScriptNode({id:'n1', text:'East', value:'E', launchURL:'east.jsp', parentId:'c1'})}.
 * A node with a launch URL sends the page there when it is chosen.
 */
public class JavaScriptNode {
	private String name;
	private String text;
	private String value;
	private String launchURL;
	private String parentId;
	private boolean useAsSeparator;

	public JavaScriptNode() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getLaunchURL() {
		return launchURL;
	}

	public void setLaunchURL(String launchURL) {
		this.launchURL = launchURL;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public boolean isUseAsSeparator() {
		return useAsSeparator;
	}

	public void setUseAsSeparator(boolean useAsSeparator) {
		this.useAsSeparator = useAsSeparator;
	}

	public String getNodeConstructorName() {
		return "sas_JavaScriptNode";
	}

	/** @return the parameters of the script constructor by name; null values are left out. */
	public Map getNodeConstructorParameters() {
		Map<String, String> parameters = new LinkedHashMap<>();
		parameters.put("id", name);
		parameters.put("text", text);
		parameters.put("value", value);
		parameters.put("launchURL", launchURL);
		parameters.put("parentId", parentId);
		return parameters;
	}

	/** @return the parameters as the body of a script object literal: {@code id:'n1', text:'East'}. */
	public String createNodeParameterString(Map parameters) {
		StringBuilder sb = new StringBuilder();
		for (Iterator it = parameters.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			if (entry.getValue() == null)
				continue;
			if (sb.length() > 0)
				sb.append(", ");
			sb.append(entry.getKey()).append(":'").append(Strings.escapeForJavaScript(entry.getValue().toString(), true)).append('\'');
		}
		return sb.toString();
	}
}
