package com.ralnoro.entities;

import java.util.List;
import java.util.Locale;

/**
 * Describes one attribute of an entity or action: its type, label, editor and validators,
 * whether it is shown, required or modifiable, and supplemental properties by name.
 */
public interface AttributeDescriptorInterface {
	String getName();

	AttributeTypeInterface getType();

	void setType(AttributeTypeInterface type);

	String getLabel(Locale locale);

	boolean isVisible();

	void setVisible(boolean visible);

	boolean isRequired();

	boolean isModifiable();

	/** @return the name of the editor for the given context ("Servlet", "Swing"), or null. */
	String getEditor(String context);

	/** @return the validators for the given context. */
	List getValidators(String context);

	String getConfigurationXML();

	Object getSupplementalProperty(String name);

	/** @return the value the property had before. */
	Object setSupplementalProperty(String name, Object value);
}
