/*
 * Holds one relation rule from an XML element, with the element text as its mapping target and an
 * optional handler.
 */
package com.ralnoro.ep.sascoder.persistence.model;

import com.ralnoro.ep.sascoder.utilities.xml.XElement;

class Relation
{
	String Pattern;
	String Target;
	String MapTo;
	String Handler;
	int Min;
	int Max;
	
	Relation(XElement xe)
	{
		Pattern = xe.attribute("pattern").Value;
		Target = xe.attribute("target").Value;
		Min = Integer.parseInt(xe.attribute("min").Value);
		String s = xe.attribute("max").Value;
		// A max of "*" means unbounded and becomes Integer.MAX_VALUE, while any other value must
		// parse as an int.
		if (s.equals("*"))
			Max = Integer.MAX_VALUE;
		else
			Max = Integer.parseInt(s);
		MapTo = xe.getValue();
		if (xe.attribute("handler") != null)
			Handler = xe.attribute("handler").Value;
	}

	@Override
	public String toString()
	{
		return String.format("Pattern: %s\r\nTarget: %s\r\nMapTo: %s\r\nMin: %s\r\nMax: %s", Pattern, Target, MapTo, Min, Max);
	}
}
