package com.ralnoro.graphics.util;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

/**
 * Finds and caches fonts by family, style and size. A family is resolved through an optional
 * logical font table (upper-case logical name to physical family), then among the installed
 * families and the Java logical fonts, without regard to case.
 */
public class FontManager {

    private static final String[] LOGICAL = {"Dialog", "DialogInput", "Monospaced", "Serif", "SansSerif"};
    private static final Map<String, Font> cache = new HashMap<String, Font>();
    private static Map<String, String> installed = null;

    public static synchronized Font getFont(String family, int style, int size) {
        String key = family + "|" + style + "|" + size;
        Font f = cache.get(key);
        if (f == null) {
            f = new Font(family, style, size);
            cache.put(key, f);
        }
        return f;
    }

    /**
     * Returns the font of the first of families that resolves, at the given style and point
     * size, or null when none resolves or families is null. The brackets of a name such as
     * "[SansSerif]" are ignored.
     */
    public static Font getFont(String[] families, int style, double size, Object unused, Hashtable logicalTable) {
        if (families == null)
            return null;
        for (int i = 0; i < families.length; i++) {
            String name = families[i];
            if (name == null)
                continue;
            name = name.trim();
            if (name.startsWith("[") && name.endsWith("]"))
                name = name.substring(1, name.length() - 1).trim();
            if (logicalTable != null && logicalTable.get(name.toUpperCase()) != null)
                name = (String)logicalTable.get(name.toUpperCase());
            String family = findFamily(name);
            if (family != null)
                return getFont(family, style, 1).deriveFont(style, (float)size);
        }
        return null;
    }

    private static synchronized String findFamily(String name) {
        for (int i = 0; i < LOGICAL.length; i++)
            if (LOGICAL[i].equalsIgnoreCase(name))
                return LOGICAL[i];
        if (installed == null) {
            installed = new HashMap<String, String>();
            String[] ff = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames(Locale.ENGLISH);
            for (int i = 0; i < ff.length; i++)
                installed.put(ff[i].toUpperCase(), ff[i]);
        }
        return installed.get(name.toUpperCase());
    }

    /**
     * Converts a size in points to pixels at the screen resolution (96 dots per inch without a
     * screen).
     */
    public static double adjustFontSize(double points) {
        int dpi = 96;
        if (!GraphicsEnvironment.isHeadless())
            dpi = Toolkit.getDefaultToolkit().getScreenResolution();
        return points * dpi / 72.0;
    }
}
