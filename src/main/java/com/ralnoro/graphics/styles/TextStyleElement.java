/*
 * Reads and writes text style settings as string attributes of a template's style element and
 * turns them into AWT colors and fonts. The settings are color, alternate color, font family,
 * size, style, weight and drop shadow. Fonts are resolved through FontManager, which receives the
 * comma-separated family list as upper-cased tokens and, when useFontLookupTable is set, a table
 * mapping logical family names to physical ones. That table is static: parseLogicalFontTable fills
 * it and every instance reads it, so logical names are mapped only for fonts resolved after it has
 * run.
 */
package com.ralnoro.graphics.styles;

import com.ralnoro.graphics.util.FontManager;
import com.ralnoro.graphics.util.HTMLColors;

import java.awt.Color;
import java.awt.Font;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
* Provides support for the use of text style information for a graph template.
*/



public class TextStyleElement extends StyleElement implements AttributeNames {

    public static final Color defaultTextColor = Color.BLACK;
    public static final String defaultFontFamily = "[SansSerif]";
    public static final Size defaultFontSize = new Size(10, 0);
    public static final int defaultFontSytle = Font.PLAIN;
    public static final int defaultFontWeight = Font.PLAIN;
    public static final boolean defaultDropShadowEnabled = false;

    // logical font table
    private static Hashtable fontLookupTable = null;
    public static final Color defaultAltTextColor = Color.BLACK;

    /**
     * Per-instance switch. When false, getFontFamily and getFont pass FontManager null instead of
     * the shared table.
     */
    public boolean useFontLookupTable = true;

    public TextStyleElement(Element styleElement) {
        super(styleElement);
    }

    public Color getTextColor() {
        return getColorAttribute("textColor", defaultTextColor);
    }

    /**
     * Returns false without writing when the color is null or HTMLColors gives no string for it.
     * Otherwise it returns setAttribute's result.
     */
    public boolean setTextColor(Color c) {
        if (c == null) {
            return false;
        }
        String s = HTMLColors.getColorString(c);
        if (s == null) {
            return false;
        } else {
            return setAttribute("textColor", s);
        }
    }

    public String getFontFamily() {
        return getFontFamily(defaultFontFamily);
    }
    
    /**
     * Resolves the stored family list to an actual font and returns that font's family name. It
     * falls back to defaultFamily only when FontManager returns null. Only getFontStyle is passed
     * as the style here, without the weight that getFont adds.
     */
    public String getFontFamily(String defaultFamily) {
        String rc = getAttribute("fontFamily");

        // -- get font specification as array --
        String[] arr = parseStringArray(rc);

        Font f = FontManager.getFont(arr, getFontStyle(), getFontSize().getSizeValue(),
                null, useFontLookupTable ? fontLookupTable : null);

        if(f == null) {
            return defaultFamily;
        }
        else {
            return f.getFamily();
        }
    }

    public boolean setFontFamily(String family) {
        return setAttribute("fontFamily", family);
    }

    public Size getFontSize() {
        return getSizeAttribute("fontSize", defaultFontSize);
    }

    public boolean setFontSize(Size size) {
        if (size == null) {
            return false;
        }
        return setAttribute("fontSize", size.toString());
    }

    /**
     * An absent or unrecognized value gives Font.PLAIN. Matching ignores case, so "ITALIC" works,
     * while a value such as "oblique" falls back to plain.
     */
    public int getFontStyle() {
        if(!hasAttribute("fontStyle")) {
            return defaultFontSytle;
        }
        String style = getAttribute("fontStyle");
        if(style.equalsIgnoreCase("normal"))
            return Font.PLAIN;
        else if(style.equalsIgnoreCase("italic")) {
            return Font.ITALIC;
        }
        return defaultFontSytle;
    }

    /**
     * Only Font.PLAIN and Font.ITALIC are accepted. They are stored as "normal" and "italic", the
     * words getFontStyle reads back.
     */
    public boolean setFontStyle(int style) {
        if(style != Font.PLAIN && style != Font.ITALIC) {
            return false;
        }
        if(style == Font.PLAIN) {
            setAttribute("fontStyle", "normal");
        }
        else if(style == Font.ITALIC) {
            setAttribute("fontStyle", "italic");
        }
        else {
            return false;
        }
        return true;
    }

    public int getFontWeight() {
        if(!hasAttribute("fontWeight")) {
            return defaultFontWeight;
        }
        String weight = getAttribute("fontWeight");
        if(weight.equalsIgnoreCase("normal"))
            return Font.PLAIN;
        else if(weight.equalsIgnoreCase("bold")) {
            return Font.BOLD;
        }
        return defaultFontWeight;
    }

    /**
     * Stores "normal" or "bold". Any other int, including Font.BOLD | Font.ITALIC, is rejected
     * with false.
     */
    public boolean setFontWeight(int weight) {
        if(weight != Font.PLAIN && weight != Font.BOLD) {
            return false;
        }
        if(weight == Font.PLAIN) {
            setAttribute("fontWeight", "normal");
        }
        else if(weight == Font.BOLD) {
            setAttribute("fontWeight", "bold");
        }
        else {
            return false;
        }
        return true;
    }

    public boolean isTextDropShadowEnabled()
    {
        return getBooleanAttribute("textDropShadowEnabled", defaultDropShadowEnabled);
    }

    public void setTextDropShadowEnabled(boolean enabled)
    {
        // String concatenation writes "true" or "false".
        setAttribute("textDropShadowEnabled",
                     "" + enabled);
    }

    public Color getDefaultColor(){
        return getTextColor();
    }

    /**
     * Style and weight are summed into one AWT style: italic (2) plus bold (1) gives 3, which
     * equals Font.BOLD | Font.ITALIC. A plain style or weight adds 0.
     */
    public Font getFont() {
		    Font f = FontManager.getFont(parseStringArray(getAttribute("fontFamily")),
                                         getFontStyle() + getFontWeight(),  getFontSize().getSizeValue(),
                                         null, useFontLookupTable ? fontLookupTable : null);
        return f;
    }

    /**
     * Splits on commas, then trims and upper-cases each token, so " Arial , [SansSerif]" becomes
     * {"ARIAL", "[SANSSERIF]"}. Null or empty input returns null, not an empty array.
     * StringTokenizer skips empty tokens, so "a,,b" gives two entries. The upper-casing matches
     * the keys that parseLogicalFontTable stores.
     */
    public static String[] parseStringArray(String str) {
        if(str == null || str.length() < 1) {
            return null;
        }
        StringTokenizer st = new StringTokenizer(str, ",");
        String[] rc = new String[st.countTokens()];
        for(int i = 0; i < rc.length; i++) {
            rc[i] = st.nextToken().trim().toUpperCase();
        }
        return rc;
    }

    /*
     * Returns the font with its size converted by FontManager.adjustFontSize.
     */
    public Font getAdjustedFont() {
        Size s = getFontSize();
        // The int cast truncates the adjusted size, so 10.8 becomes 10. The family passed on is
        // the name resolved by getFontFamily, or "[SansSerif]" when none resolves, not the raw
        // attribute list.
        double adjustedSize = FontManager.adjustFontSize(s.getSizeValue());
        return FontManager.getFont(getFontFamily(), getFontStyle() +
                                  getFontWeight(), (int)adjustedSize);
    }

    /**
     * Parses the specified Logical Font Table and exposes it to methods that set or get the
     * font to use.  A single logical font table element will be cached to convert logical
     * font families to physical fonts for any text in the template.
     * @param e the logical font table to parse.
     */
    public static void parseLogicalFontTable(Element e) {

        // A null element, or any element other than LogicalFonts, leaves the table unchanged.
        if(e == null || !e.getTagName().equals("LogicalFonts"))
            return;

		// The table is created once and then reused. Later calls add to or overwrite entries from
		// earlier tables rather than replacing the whole table.
		if(fontLookupTable == null) {
			fontLookupTable = new Hashtable();
		}

        // -- parse the childNodes for directives --
        NodeList list = e.getChildNodes();
        for(int i = 0; i < list.getLength(); i++) {

            Node node = list.item(i);
            if(node.getNodeType() == Node.ELEMENT_NODE) {

                Element child = (Element)node;
                // Keys are upper-cased tag names, so a directive element named Serif is stored as
                // "SERIF". This matches the upper-cased tokens from parseStringArray.
                String directive = child.getTagName().toUpperCase();
                String fontName = "";

                // -- get the text node --
                NodeList list1 = child.getChildNodes();
                // Joins the values of all child nodes, so text split across several nodes is
                // combined before trimming.
                for(int j = 0; j < list1.getLength(); j++) {
                    fontName = fontName + list1.item(j).getNodeValue();
                }

				// A repeated directive overwrites the earlier entry.
				fontLookupTable.put(directive.trim(), fontName.trim());
            }
        }
    }

    public Color getAltTextColor() {
        return getColorAttribute("altTextColor", defaultAltTextColor);
    }

    /**
     * Applies the same checks as setTextColor but writes the altTextColor attribute.
     */
    public boolean setAltTextColor(Color c) {
        if (c == null) {
            return false;
        }
        String s = HTMLColors.getColorString(c);
        if (s == null) {
            return false;
        } else {
            return setAttribute("altTextColor", s);
        }
    }
}
