package com.ralnoro.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A text with %NAME placeholders, filled from a dictionary of values: "%CONTEXTPATH/x?id=%id"
 * with CONTEXTPATH "/app" and id "d1" gives "/app/x?id=d1". Longer names are replaced first,
 * so %id does not eat the start of %idList; names without a value stay as they are.
 */
public class SimpleTemplate {
	private String template;
	private Map<String, Object> valueDictionary = new HashMap<>();

	public SimpleTemplate() {
	}

	public SimpleTemplate(String template) {
		this.template = template;
	}

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	public Map<String, Object> getValueDictionary() {
		return valueDictionary;
	}

	public void setValueDictionary(Map valueDictionary) {
		this.valueDictionary = valueDictionary;
	}

	public String format() {
		return format(valueDictionary);
	}

	public String format(Map<String, ?> values) {
		if (template == null)
			return null;
		List<String> names = new ArrayList<>(values.keySet());
		names.sort((a, b) -> b.length() - a.length());
		String result = template;
		for (String name : names) {
			Object value = values.get(name);
			if (value != null)
				result = result.replace("%" + name, value.toString());
		}
		return result;
	}
}
