package com.ralnoro.ep.sascoder.utilities.xml;

/**
 * An attribute of an XElement.
 */
public class XAttribute
{
    public final String Name;
    public final String Value;

    XAttribute(String name, String value)
    {
        Name = name;
        Value = value;
    }
}
