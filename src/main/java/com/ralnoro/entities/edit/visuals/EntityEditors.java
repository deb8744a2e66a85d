package com.ralnoro.entities.edit.visuals;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The registered attribute editors: by name and context ("Servlet"), the class that edits an
 * attribute there.
 */
public class EntityEditors {
	public static final String STRING_EDITOR = "String";
	public static final String STATIC_STRING_EDITOR = "StaticString";
	public static final String COMBO_EDITOR = "Combo";

	private static final Map<String, String> editors = new ConcurrentHashMap<>();

	static {
		for (String name : new String[] {STRING_EDITOR, STATIC_STRING_EDITOR, COMBO_EDITOR})
			register(name, "Servlet", "com.ralnoro.entities.edit.visuals.servlet." + name + "ValueEditor");
	}

	private EntityEditors() {
	}

	public static void register(String name, String context, String className) {
		editors.put(name + "|" + context.toLowerCase(Locale.ROOT), className);
	}

	/** @return the class name of the editor registered under the name for the context, or null. */
	public static String getEditorClassName(String name, String context) {
		return name == null || context == null ? null : editors.get(name + "|" + context.toLowerCase(Locale.ROOT));
	}
}
