package com.ralnoro.iom.SASEvents;

/**
 * STAND-IN for the helper of the workspace server's ILanguageLogEvent event interface.
 */
public abstract class ILanguageLogEventHelper {

    private static final String ID = "IDL:SASEvents/ILanguageLogEvent:1.0";

    /** The repository id of the interface, under which sinks are advised. */
    public static String id() {
        return ID;
    }
}
