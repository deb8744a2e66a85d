package com.ralnoro.iom.SASEvents;

/**
 * STAND-IN for the workspace server's ILanguageEvents_1_1 event interface: the events a sink receives.
 */
public interface ILanguageEvents_1_1Operations {

    void ProcStart(String procname);

    void ProcComplete(String procname);

    void DatastepStart();

    void DatastepComplete();

    void SubmitComplete(int sasrc);

    void StepError();

    void GlobalstmtComplete(String gstmt);

    void GlobalstmtError(String gstmt);
}
