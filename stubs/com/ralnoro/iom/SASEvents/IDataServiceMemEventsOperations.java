package com.ralnoro.iom.SASEvents;

/**
 * STAND-IN for the workspace server's IDataServiceMemEvents event interface: the events a sink receives.
 */
public interface IDataServiceMemEventsOperations {

    void MemberCreate(String lib, String mem);

    void MemberDelete(String lib, String mem);

    void MemberReplace(String lib, String mem);

    void MemberRename(String lib, String mem);
}
