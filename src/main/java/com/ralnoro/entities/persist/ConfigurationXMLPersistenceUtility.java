/*
 * Parses configuration XML text into a ParsedConfigurationXMLObject. Only the first Enumeration
 * element found anywhere under the root is read, and its Item elements become ValueItem entries in
 * document order.
 */
package com.ralnoro.entities.persist;

import com.ralnoro.util.ValueItem;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads an attribute's configuration XML, such as
 * {@code <Configuration><Enumeration><Item value="L" label="Large"/></Enumeration></Configuration>}.
 */
public class ConfigurationXMLPersistenceUtility {
	private ConfigurationXMLPersistenceUtility() {
	}

	/** @throws IllegalArgumentException when the text is no well-formed XML */
	public static ParsedConfigurationXMLObject createParsedConfigurationXMLObject(String xml) {
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)))
					.getDocumentElement();
			NodeList enumerations = root.getElementsByTagName("Enumeration");
			// Without any Enumeration element, the result holds null items rather than an empty
			// list.
			if (enumerations.getLength() == 0)
				return new ParsedConfigurationXMLObject(null);
			List items = new ArrayList();
			// getElementsByTagName searches all descendants, so Items nested deeper in the first
			// Enumeration are taken too.
			NodeList nodes = ((Element) enumerations.item(0)).getElementsByTagName("Item");
			for (int i = 0; i < nodes.getLength(); i++) {
				Element item = (Element) nodes.item(i);
				String label = item.getAttribute("label");
				// A DOM getAttribute gives "" for a missing attribute, so an absent or empty label
				// falls back to the value: value="L" with no label gets the text "L".
				items.add(new ValueItem(label.isEmpty() ? item.getAttribute("value") : label, item.getAttribute("value")));
			}
			return new ParsedConfigurationXMLObject(items);
		} catch (Exception e) {
			throw new IllegalArgumentException("Not a configuration: " + xml, e);
		}
	}
}
