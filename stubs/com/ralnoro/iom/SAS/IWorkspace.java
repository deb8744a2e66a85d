package com.ralnoro.iom.SAS;

/**
 * STAND-IN for the workspace server's workspace interface: the part the style editor uses.
 */
public interface IWorkspace {

    public ILanguageService LanguageService();
}
