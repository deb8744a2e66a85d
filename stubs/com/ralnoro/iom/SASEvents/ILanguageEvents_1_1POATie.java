package com.ralnoro.iom.SASEvents;

import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

/**
 * STAND-IN for the servant (tie) of the workspace server's ILanguageEvents_1_1 event interface: it hands each
 * event to the implementation it ties. An event source in this process calls it directly.
 */
public class ILanguageEvents_1_1POATie extends Servant implements ILanguageEvents_1_1Operations {

    private final ILanguageEvents_1_1Operations impl;

    public ILanguageEvents_1_1POATie(ILanguageEvents_1_1Operations impl) {
        this.impl = impl;
    }

    @Override
    public String[] _all_interfaces(POA poa, byte[] objectId) {
        return new String[] { ILanguageEvents_1_1Helper.id() };
    }

    @Override
    public void ProcStart(String procname) {
        impl.ProcStart(procname);
    }

    @Override
    public void ProcComplete(String procname) {
        impl.ProcComplete(procname);
    }

    @Override
    public void DatastepStart() {
        impl.DatastepStart();
    }

    @Override
    public void DatastepComplete() {
        impl.DatastepComplete();
    }

    @Override
    public void SubmitComplete(int sasrc) {
        impl.SubmitComplete(sasrc);
    }

    @Override
    public void StepError() {
        impl.StepError();
    }

    @Override
    public void GlobalstmtComplete(String gstmt) {
        impl.GlobalstmtComplete(gstmt);
    }

    @Override
    public void GlobalstmtError(String gstmt) {
        impl.GlobalstmtError(gstmt);
    }
}
