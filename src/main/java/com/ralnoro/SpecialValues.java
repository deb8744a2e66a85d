package com.ralnoro;

import java.util.Locale;

/**
 * The special values a prompt or filter can take besides data values: ALL (every value), OTHER
 * (every value not listed) and NONE. Each is a single shared instance, compared with ==.
 */
public class SpecialValues {
	public static final SpecialValues ALL = new SpecialValues("_ALL_", "(All)");
	public static final SpecialValues OTHER = new SpecialValues("_OTHER_", "(Other)");
	public static final SpecialValues NONE = new SpecialValues("_NONE_", "(None)");

	private final String name;
	private final String displayString;

	private SpecialValues(String name, String displayString) {
		this.name = name;
		this.displayString = displayString;
	}

	/** @return the name sent in requests, such as "_ALL_". */
	public String getName() {
		return name;
	}

	/** @return the special value with the name, or null. */
	public static SpecialValues getSpecialValue(String name) {
		for (SpecialValues value : new SpecialValues[] {ALL, OTHER, NONE}) {
			if (value.name.equals(name))
				return value;
		}
		return null;
	}

	public static String toDisplayString(SpecialValues value, Locale locale) {
		return value == null ? null : value.displayString;
	}

	@Override
	public String toString() {
		return name;
	}
}
