package com.ralnoro.ep.sascoder.directory.workspace.iom;

import com.ralnoro.iom.EventSource;
import com.ralnoro.iom.SAS.ILanguageService;
import com.ralnoro.iom.SAS.IWorkspace;

/**
 * A workspace of the workspace server that a remote session uses, with the services whose events
 * the session listens to.
 */
public class IOMWorkspace
{
    private final String _id;
    private final IWorkspace _iWorkspace;

    /**
     * Initializes a new instance of the IOMWorkspace class.
     * 
     * @param id The identifier of the workspace.
     * @param iWorkspace The connected workspace.
     */
    public IOMWorkspace(String id, IWorkspace iWorkspace)
    {
        _id = id;
        _iWorkspace = iWorkspace;
    }

    public String getID()
    {
        return _id;
    }

    public IWorkspace getIWorkspace()
    {
        return _iWorkspace;
    }

    public ILanguageService getILanguageService()
    {
        return _iWorkspace.LanguageService();
    }

    public EventSource getIDataService()
    {
        return _iWorkspace.DataService();
    }

    public EventSource getIODS()
    {
        return _iWorkspace.ODS();
    }
}
