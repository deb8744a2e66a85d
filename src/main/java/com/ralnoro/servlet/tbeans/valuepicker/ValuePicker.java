package com.ralnoro.servlet.tbeans.valuepicker;

/**
 * Picks values of a value provider: a searchable source list and the target list of the values
 * picked.
 */
public class ValuePicker {
	/** Key of the style map entry of the separator rows. */
	public static final String VALUEPICKER_SEPARATOR_STYLE = "VALUEPICKER_SEPARATOR_STYLE";
	/** Key of the template of a dialog page that holds one component. */
	public static final String DEFAULT_DIALOGTEMPLATE = "Dialog";
}
