package com.ralnoro.text;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A localized message: a pattern, taken from a resource bundle by key or given as text, with
 * its arguments filled in by java.text.MessageFormat when the message is shown.
 */
public class Message {

    private final String pattern;
    private final Object[] args;

    public Message(String text) {
        this.pattern = text;
        this.args = null;
    }

    public Message(ResourceBundle bundle, String key, Object... args) {
        this.pattern = lookup(bundle, key);
        this.args = args;
    }

    private static String lookup(ResourceBundle bundle, String key) {
        if (bundle == null || key == null)
            return key;
        try {
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    /** Formats the bundle's pattern for key with args; a missing key is used as the pattern. */
    public static String format(ResourceBundle bundle, String key, Object... args) {
        return format(lookup(bundle, key), args);
    }

    /** Formats a pattern with args. */
    public static String format(String pattern, Object... args) {
        if (pattern == null)
            return null;
        if (args == null || args.length == 0)
            return pattern;
        return MessageFormat.format(pattern, args);
    }

    public String toString() {
        return args == null ? pattern : format(pattern, args);
    }
}
