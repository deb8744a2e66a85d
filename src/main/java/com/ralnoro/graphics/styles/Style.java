package com.ralnoro.graphics.styles;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A graph style: a named set of style elements (see ContextNames), derived from a parent style.
 * Its XML form, the .sty file, is
 * <pre>
 * &lt;Style name="Ocean" schemeName="Ocean" parent="Default"&gt;
 *   &lt;GraphDataStyle1 color="#1f5f8f" markerSymbol="Circle"/&gt;
 *   ...
 * &lt;/Style&gt;
 * </pre>
 * with one child per element, named after it and holding its attributes.
 */
public class Style {

    private String styleName = "";
    private String schemeName = "";
    private String parent = null;
    private boolean readOnly = false;
    private final Map<String, StyleElement> elements = new LinkedHashMap<String, StyleElement>();

    public Style() {
    }

    /** Reads a style from its XML; returns null when the stream holds no style. The stream is closed. */
    public static Style getStyle(InputStream in) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // A style has no document type; a file that declares one is no style, and its
            // entities are never resolved.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // A file that is no style is answered with null, without a report on the console.
            builder.setErrorHandler(new DefaultHandler());
            Document doc = builder.parse(in);
            return fromElement(doc.getDocumentElement());
        } catch (Exception e) {
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }

    /** Builds a style from a Style element; null for any other element. */
    static Style fromElement(Element root) {
        if (root == null || !root.getTagName().equals("Style"))
            return null;
        Style s = new Style();
        s.styleName = root.getAttribute("name");
        s.schemeName = root.hasAttribute("schemeName") ? root.getAttribute("schemeName") : s.styleName;
        s.parent = root.hasAttribute("parent") ? root.getAttribute("parent") : null;
        NodeList nodes = root.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                StyleElement e = new StyleElement((Element)n);
                s.elements.put(e.getName(), e);
            }
        }
        return s;
    }

    /** Writes the style's XML. The stream is flushed, not closed. */
    public void toOutputStream(OutputStream out) throws IOException {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("Style");
            root.setAttribute("name", styleName);
            root.setAttribute("schemeName", schemeName);
            if (parent != null)
                root.setAttribute("parent", parent);
            doc.appendChild(root);
            for (StyleElement se : elements.values()) {
                Element e = doc.createElement(se.getName());
                se.writeTo(e);
                root.appendChild(e);
            }
            Transformer t = TransformerFactory.newDefaultInstance().newTransformer();
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            t.transform(new DOMSource(doc), new StreamResult(out));
            out.flush();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * Copies the names, parent and elements into target; target's elements become writable
     * copies of these. target keeps its own read-only setting.
     */
    public void copyInto(Style target) {
        target.styleName = styleName;
        target.schemeName = schemeName;
        target.parent = parent;
        target.elements.clear();
        for (StyleElement se : elements.values())
            target.elements.put(se.getName(), se.copy());
    }

    /** A writable copy of this style. */
    public Style copy() {
        Style s = new Style();
        copyInto(s);
        return s;
    }

    /** The element with the given name, without regard to case, or null. */
    public StyleElement getStyleElement(String ref) {
        if (ref == null)
            return null;
        StyleElement e = elements.get(ref);
        if (e == null)
            for (StyleElement se : elements.values())
                if (se.getName().equalsIgnoreCase(ref))
                    return se;
        return e;
    }

    /** The names of the elements, in file order. */
    public List<String> getStyleElementNames() {
        return new ArrayList<String>(elements.keySet());
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    /** Makes the style and all its elements read-only or writable. */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        for (Iterator<StyleElement> i = elements.values().iterator(); i.hasNext();)
            i.next().setReadOnly(readOnly);
    }

    public String getStyleName() {
        return styleName;
    }

    public void setStyleName(String styleName) {
        this.styleName = styleName;
    }

    public String getDisplayName() {
        return styleName;
    }

    public void setSchemeName(String schemeName) {
        this.schemeName = schemeName;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public String toString() {
        return getDisplayName();
    }
}
