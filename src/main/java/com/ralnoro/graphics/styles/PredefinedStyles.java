package com.ralnoro.graphics.styles;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The styles that come with the program, read-only, from the resource PredefinedStyles.xml
 * beside this class (a Styles element holding Style elements).
 */
public class PredefinedStyles {

    private static List<Style> styles = null;

    private static synchronized List<Style> load() {
        if (styles == null) {
            styles = new ArrayList<Style>();
            try (InputStream in = PredefinedStyles.class.getResourceAsStream("PredefinedStyles.xml")) {
                Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
                NodeList nodes = root.getChildNodes();
                for (int i = 0; i < nodes.getLength(); i++)
                    if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                        Style s = Style.fromElement((Element)nodes.item(i));
                        if (s != null) {
                            s.setReadOnly(true);
                            styles.add(s);
                        }
                    }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return styles;
    }

    /** The predefined styles. They are shared and read-only; edit a copy. */
    public static Style[] getStyles() {
        return load().toArray(new Style[0]);
    }

    /** Whether a predefined style has this name, without regard to case. */
    public static boolean isPredefinedStyle(String name) {
        if (name == null)
            return false;
        for (Style s : load())
            if (s.getStyleName().equalsIgnoreCase(name.trim()))
                return true;
        return false;
    }
}
