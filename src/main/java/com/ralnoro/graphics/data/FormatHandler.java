package com.ralnoro.graphics.data;

import com.ralnoro.text.SASFormat;

/**
 * Converts a stored format to the form a caller asks for.
 */
public class FormatHandler {

	/**
	 * @param format a SASFormat or a format name
	 * @param returnType SASFormat.class or String.class; any other type gets the format as it is
	 * @return the format in that form, or null if there is none
	 */
	public static Object convert(Object format, Class returnType) {
		if (format == null)
			return null;
		if (returnType == String.class)
			return (format instanceof SASFormat) ? ((SASFormat) format).getName() : format.toString();
		if (returnType == SASFormat.class)
			return (format instanceof SASFormat) ? format : SASFormat.getInstance(format.toString());
		return format;
	}
}
