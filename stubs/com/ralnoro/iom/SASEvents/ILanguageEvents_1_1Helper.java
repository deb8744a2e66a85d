package com.ralnoro.iom.SASEvents;

/**
 * STAND-IN for the helper of the workspace server's ILanguageEvents_1_1 event interface.
 */
public abstract class ILanguageEvents_1_1Helper {

    private static final String ID = "IDL:SASEvents/ILanguageEvents_1_1:1.0";

    /** The repository id of the interface, under which sinks are advised. */
    public static String id() {
        return ID;
    }
}
