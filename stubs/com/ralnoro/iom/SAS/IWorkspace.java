package com.ralnoro.iom.SAS;

import com.ralnoro.iom.EventSource;

/**
 * STAND-IN for the workspace server's workspace interface: the part the style editor and the
 * workspace event listener use.
 */
public interface IWorkspace {

    public ILanguageService LanguageService();

    /** The data service, which sends the events of library members. */
    public EventSource DataService();

    /** The output delivery service, which sends the events of the output files. */
    public EventSource ODS();
}
