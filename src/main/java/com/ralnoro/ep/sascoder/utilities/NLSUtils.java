package com.ralnoro.ep.sascoder.utilities;

import com.ralnoro.ep.sascoder.directory.workspace.iom.IOMWorkspace;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Localized messages of the server.
 */
public class NLSUtils
{
    private static final String BUNDLE = "com.ralnoro.ep.sascoder.utilities.Messages";

    /**
     * Gets the server's messages in the given locale.
     * 
     * @param workspace The workspace that the messages are about, or null; every workspace has the same messages.
     * @param locale The client's locale, or null for the server's default.
     * @return The message bundle.
     */
    public static ResourceBundle getResourceBundle(IOMWorkspace workspace, Locale locale)
    {
        return ResourceBundle.getBundle(BUNDLE, null != locale ? locale : Locale.getDefault());
    }
}
