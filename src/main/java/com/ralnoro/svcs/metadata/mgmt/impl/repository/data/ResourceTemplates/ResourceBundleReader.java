package com.ralnoro.svcs.metadata.mgmt.impl.repository.data.ResourceTemplates;

import com.ralnoro.swing.visuals.util.Util;

/**
 * This class reads message resources and returns the correct message to the caller.
 */
public class ResourceBundleReader {

	/**
	 * Marker text. A value that contains it anywhere is treated as a resource key; any other value
	 * is passed through unchanged.
	 */
	private static final String XML_KEY = ".xmlKey";

	/**
	 * This method reads a message resourse based on a resource key. User readable error messages and 
	 * descriptions are maintained in the resource bundle in a separate file.
	 * @param value is the string that contains the key to an entry in the resource bundle.
	 * @return A string with the actual entry message from the resource bundle.
	 */
	public static String getDisplayString(
			String value)
	{
		String displayString = value;

		// if value does not look like a key, just return the original string
		if (value == null || value.length() == 0 || value.indexOf(XML_KEY) == -1)
			return value;

		// Assume its a key and locate the text
		if(null != value && value.length()> 0 && value.indexOf(XML_KEY) >-1)
		{
			// The whole value, including the .xmlKey marker, is the key passed to RB.
			displayString = RB.getStringResource(value);
		}

		// Only looked-up text reaches here. Null, empty and non-key values have already been
		// returned without passing through getDisplayLabel.
		return Util.getDisplayLabel(displayString);
	}
}
