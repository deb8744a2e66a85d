package com.ralnoro.servlet.tbeans.features;

import com.ralnoro.util.Strings;

/**
 * Writes the properties of a script object literal into a buffer, with the commas between them:
 * {@code dragEnabled:true, id:"t1", acceptedTypes:["row"], dropZoneInfo:{ROWS:{...}}, zoneInfo:[{...}]}.
 * Nested objects and arrays are opened and closed; an object inside an array has no name.
 */
public class JavaScriptHelper {
	private final StringBuffer buffer;
	/** Whether the object or array being written has a property or element yet, innermost last. */
	private final StringBuilder started = new StringBuilder("0");

	public JavaScriptHelper(StringBuffer buffer) {
		this.buffer = buffer;
	}

	private void name(String name) {
		int last = started.length() - 1;
		if (started.charAt(last) == '1')
			buffer.append(", ");
		started.setCharAt(last, '1');
		if (name != null)
			buffer.append(name).append(':');
	}

	private static String quote(String s) {
		return s == null ? "null" : "\"" + Strings.escapeForJavaScript(s, true) + "\"";
	}

	public void addBooleanProperty(String name, boolean value) {
		name(name);
		buffer.append(value);
	}

	public void addStringProperty(String name, String value) {
		name(name);
		buffer.append(quote(value));
	}

	public void addArrayProperty(String name, String[] values) {
		name(name);
		if (values == null) {
			buffer.append("null");
			return;
		}
		buffer.append('[');
		for (int i = 0; i < values.length; i++)
			buffer.append(i > 0 ? ", " : "").append(quote(values[i]));
		buffer.append(']');
	}

	/** @param name the property's name; null for an element of an array */
	public void startNewObject(String name) {
		name(name);
		buffer.append('{');
		started.append('0');
	}

	public void closeObject() {
		started.setLength(started.length() - 1);
		buffer.append('}');
	}

	public void startNewArray(String name) {
		name(name);
		buffer.append('[');
		started.append('0');
	}

	public void closeArray() {
		started.setLength(started.length() - 1);
		buffer.append(']');
	}
}
