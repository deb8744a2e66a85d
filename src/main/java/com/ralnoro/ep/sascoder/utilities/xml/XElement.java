package com.ralnoro.ep.sascoder.utilities.xml;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * An XML element: its name, attributes, child elements and text.
 */
public class XElement
{
    public final String Name;
    private final Element _element;

    private XElement(Element element)
    {
        Name = element.getTagName();
        _element = element;
    }

    /**
     * Reads the root element of an XML document.
     * 
     * @param xml The document's text; a DOCTYPE is refused.
     * @return The root element.
     * @throws IllegalArgumentException if the text is not well-formed XML.
     */
    public static XElement parse(String xml)
    {
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            return new XElement(factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement());
        }
        catch (Exception ex)
        {
            throw new IllegalArgumentException("Not well-formed XML: " + ex.getMessage(), ex);
        }
    }

    /**
     * Gets an attribute of this element.
     * 
     * @param name The attribute's name.
     * @return The attribute, or null if the element has none of that name.
     */
    public XAttribute attribute(String name)
    {
        return _element.hasAttribute(name) ? new XAttribute(name, _element.getAttribute(name)) : null;
    }

    /**
     * Gets the child elements of this element, in document order.
     */
    public Iterable<XElement> elements()
    {
        List<XElement> children = new ArrayList<XElement>();
        for (Node child = _element.getFirstChild(); null != child; child = child.getNextSibling())
        {
            if (child instanceof Element)
            {
                children.add(new XElement((Element)child));
            }
        }
        return children;
    }

    /**
     * Gets the text of this element and its descendants.
     */
    public String getValue()
    {
        return _element.getTextContent();
    }
}
