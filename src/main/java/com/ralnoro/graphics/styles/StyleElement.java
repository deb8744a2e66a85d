package com.ralnoro.graphics.styles;

import com.ralnoro.graphics.util.HTMLColors;

import java.awt.Color;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * One element of a style, such as GraphDataStyle1 or TitleText: a set of named attributes
 * (AttributeNames), kept as text in the order they were set. A read-only element refuses
 * changes.
 */
public class StyleElement implements AttributeNames {

    private String name = null;
    private final Map<String, String> attributes = new LinkedHashMap<String, String>();
    private boolean readOnly = false;

    public StyleElement() {
    }

    /** Takes the element's tag as its name and every XML attribute as a style attribute. */
    public StyleElement(Element xmlElement) {
        name = xmlElement.getTagName();
        NamedNodeMap map = xmlElement.getAttributes();
        for (int i = 0; i < map.getLength(); i++) {
            Attr a = (Attr)map.item(i);
            attributes.put(a.getName(), a.getValue());
        }
    }

    public String getName() {
        return name;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /** Sets an attribute; a null value removes it. Returns false for a read-only element. */
    public boolean setAttribute(String attributeName, String value) {
        if (readOnly || attributeName == null)
            return false;
        if (value == null)
            attributes.remove(attributeName);
        else
            attributes.put(attributeName, value);
        return true;
    }

    public String getAttribute(String attributeName) {
        return attributes.get(attributeName);
    }

    public boolean hasAttribute(String attributeName) {
        return attributes.containsKey(attributeName);
    }

    /** The attribute names in the order they were set. */
    public Iterator<String> getAttributeNames() {
        return attributes.keySet().iterator();
    }

    /**
     * Returns a new, writable element with this element's attributes, overridden by those of
     * overrides.
     */
    public StyleElement mergeWith(StyleElement overrides) {
        StyleElement rc = copy();
        if (overrides != null)
            rc.attributes.putAll(overrides.attributes);
        return rc;
    }

    /** A writable copy of this element. */
    public StyleElement copy() {
        StyleElement rc = new StyleElement();
        rc.name = name;
        rc.attributes.putAll(attributes);
        return rc;
    }

    public Color getColorAttribute(String attributeName, Color defaultColor) {
        Color c = HTMLColors.getInstance().getColor(getAttribute(attributeName));
        return c == null ? defaultColor : c;
    }

    public Size getSizeAttribute(String attributeName, Size defaultSize) {
        Size s = Size.valueOf(getAttribute(attributeName));
        return s == null ? defaultSize : s;
    }

    public boolean getBooleanAttribute(String attributeName, boolean defaultValue) {
        String s = getAttribute(attributeName);
        return s == null ? defaultValue : "true".equalsIgnoreCase(s.trim());
    }

    /** The element's main colour: color, else fillColor, else lineColor, else gray. */
    public Color getDefaultColor() {
        Color c = getColorAttribute(ATTRIBUTE_COLOR, null);
        if (c == null)
            c = getColorAttribute(ATTRIBUTE_FILL_COLOR, null);
        if (c == null)
            c = getColorAttribute(ATTRIBUTE_LINE_COLOR, Color.gray);
        return c;
    }

    /** Writes the attributes onto an XML element. */
    void writeTo(Element e) {
        for (Map.Entry<String, String> a : attributes.entrySet())
            e.setAttribute(a.getKey(), a.getValue());
    }
}
