package com.ralnoro.graphics.silk.interfaces;

/**
 * Metadata of the attributes of an XML element: their names, property indices and valid values,
 * and the object that the element builds.
 */
public interface ElementInfoInterface {

	public String[] getAttributeNames();

	/** @return the property index of the attribute with that XML name, or -1 */
	public int getPropertyIndex(String attribute);

	public Object getValidValues(String attribute);

	public Object getXmlTarget();
}
