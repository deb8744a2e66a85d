/*
 * Describes one entity field read from an XML element: its name, the required type and requirement
 * attributes, an optional kind and extension, and the element text as its mapping target.
 */
package com.ralnoro.ep.sascoder.persistence.model;

import com.ralnoro.ep.sascoder.utilities.xml.XElement;

import org.apache.commons.lang.StringUtils;

class Property
{
	enum eKind { Any, Every, File, Inferred, Inline, Once, Never, Path, Uri }

	enum eFieldType { Date, Enum, External, None, String, Xml }

	enum eFieldRequirement { Automatic, Optional, Required, Unused }

	String Name;
	String MapTo;
	String Extension;
	eFieldType Type;
	eFieldRequirement Requirement;

	Property(XElement xe)
	{
        Name = xe.Name;
        // Values are capitalized before the enum lookup, so "string" becomes String, and an
        // unknown value throws IllegalArgumentException.
        Type = Enum.valueOf(eFieldType.class, StringUtils.capitalize(xe.attribute("type").Value));
        Requirement = Enum.valueOf(eFieldRequirement.class, StringUtils.capitalize(xe.attribute("requirement").Value));

		if (xe.attribute("kind") != null)
			Kind = Enum.valueOf(eKind.class, StringUtils.capitalize(xe.attribute("kind").Value));

		if (xe.attribute("extension") != null)
			Extension = xe.attribute("extension").Value;

		MapTo = xe.getValue();
	}
	
	@Override
	public String toString()
	{
		return String.format("Name: %s\r\nMapTo: %s\r\nRequirement: %s\r\nExtension: %s\r\nType: %s\r\nKind: %s", Name, MapTo, Requirement, Extension, Type, Kind);
	}

	/**
	 * Stays Any when the element has no kind attribute.
	 */
	eKind Kind = eKind.Any;
}
