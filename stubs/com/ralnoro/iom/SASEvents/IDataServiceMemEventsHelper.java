package com.ralnoro.iom.SASEvents;

/**
 * STAND-IN for the helper of the workspace server's IDataServiceMemEvents event interface.
 */
public abstract class IDataServiceMemEventsHelper {

    private static final String ID = "IDL:SASEvents/IDataServiceMemEvents:1.0";

    /** The repository id of the interface, under which sinks are advised. */
    public static String id() {
        return ID;
    }
}
