package com.ralnoro.graphics.styles.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The texts of the style editor and chooser, from the bundle
 * com.ralnoro.graphics.styles.ui.messages. A missing key is shown as !key!.
 */
public class Messages {

    private static final String BUNDLE_NAME = "com.ralnoro.graphics.styles.ui.messages";

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}
