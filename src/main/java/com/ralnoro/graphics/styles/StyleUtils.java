package com.ralnoro.graphics.styles;

import java.util.Iterator;

/**
 * Helpers for showing and exporting styles.
 */
public class StyleUtils {

    /**
     * The style as program code for the workspace server's template store: a style definition
     * named after the style, derived from its parent, with one style statement per element.
     * templateStore names the store the style is defined in; null stands for "styles".
     */
    public static StringBuffer getStyleAsSASCode(Style style, String templateStore) {
        String store = templateStore == null ? "styles" : templateStore;
        StringBuffer sb = new StringBuffer();
        sb.append("proc template;\n");
        sb.append("   define style ").append(store).append('.').append(style.getStyleName()).append(";\n");
        if (style.getParent() != null && style.getParent().length() > 0)
            sb.append("      parent = ").append(store).append('.').append(style.getParent()).append(";\n");
        for (String name : style.getStyleElementNames()) {
            StyleElement e = style.getStyleElement(name);
            sb.append("      style ").append(name);
            Iterator<String> attrs = e.getAttributeNames();
            if (attrs.hasNext())
                sb.append(" /");
            while (attrs.hasNext()) {
                String a = attrs.next();
                String v = e.getAttribute(a);
                sb.append("\n         ").append(a).append(" = ");
                if (v.startsWith("#") || v.matches("-?[0-9.]+(pt|px|%)?"))
                    sb.append(v.startsWith("#") ? "cx" + v.substring(1) : v);
                else
                    sb.append('"').append(v.replace("\"", "\"\"")).append('"');
            }
            sb.append(";\n");
        }
        sb.append("   end;\nrun;\n");
        return sb;
    }

    /** "markerSymbol" as "Marker Symbol": the words of a camel-case attribute name. */
    public static String getAttributeDisplayName(String attributeName) {
        if (attributeName == null || attributeName.length() == 0)
            return attributeName;
        StringBuilder sb = new StringBuilder();
        sb.append(Character.toUpperCase(attributeName.charAt(0)));
        for (int i = 1; i < attributeName.length(); i++) {
            char c = attributeName.charAt(i);
            if (Character.isUpperCase(c))
                sb.append(' ');
            sb.append(c);
        }
        return sb.toString();
    }
}
