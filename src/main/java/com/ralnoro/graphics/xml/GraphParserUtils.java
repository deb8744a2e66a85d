package com.ralnoro.graphics.xml;

import com.ralnoro.graphics.silk.interfaces.DataFilterReadInterface;

import java.lang.reflect.Method;

/**
 * Helpers shared by the graph XML readers and writers.
 */
public class GraphParserUtils {

	/**
	 * @return the integer in <code>s</code>, or 0 when it is absent or not a number
	 */
	public static int getIntValue(String s) {
		if (s == null)
			return 0;
		try {
			return Integer.parseInt(s.trim());
		}
		catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * @return the name of the filter's data: the filter's own getName() when it has one, else
	 *         <code>defaultName</code>, else "Data"
	 */
	public static String getNameForDataObject(DataFilterReadInterface filter, String defaultName) {
		if (filter != null) {
			try {
				Method m = filter.getClass().getMethod("getName");
				Object name = m.invoke(filter);
				if (name instanceof String)
					return (String) name;
			}
			catch (Exception e) {
			}
		}
		return (defaultName != null) ? defaultName : "Data";
	}

	/**
	 * Escapes the characters that XML text and attribute values cannot hold as they are.
	 * @param quotes true to escape quotes too, as an attribute value needs
	 */
	public static String buildValidXMLString(String s, boolean quotes) {
		if (s == null)
			return null;
		StringBuilder b = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '&')
				b.append("&amp;");
			else if (c == '<')
				b.append("&lt;");
			else if (c == '>')
				b.append("&gt;");
			else if (quotes && c == '"')
				b.append("&quot;");
			else if (quotes && c == '\'')
				b.append("&apos;");
			else
				b.append(c);
		}
		return b.toString();
	}
}
