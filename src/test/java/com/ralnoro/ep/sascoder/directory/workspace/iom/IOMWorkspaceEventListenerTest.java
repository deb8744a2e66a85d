/*
 * Tests IOMWorkspaceEventListener, which listens to a workspace's language, data and ODS services.
 * It turns their events into messages on its RemoteSession's MessageService queue. Events come
 * either from a submitted program or from EventSource.send calls made by the test. waitForResults
 * returns whether the end of a submission arrived within the given milliseconds. reset and
 * submissionHasBeenCanceled prepare for the next submission, and close stops further events from
 * being handled.
 */
package com.ralnoro.ep.sascoder.directory.workspace.iom;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.ep.sascoder.directory.workspace.log.LogProcessor;
import com.ralnoro.ep.sascoder.rest.representations.DataSet;
import com.ralnoro.ep.sascoder.rest.representations.ExecutionStatus;
import com.ralnoro.ep.sascoder.rest.representations.LogMessage;
import com.ralnoro.ep.sascoder.rest.representations.MessageType;
import com.ralnoro.ep.sascoder.session.MessageService;
import com.ralnoro.ep.sascoder.session.RemoteSession;
import com.ralnoro.iom.EventSource;
import com.ralnoro.iom.SAS.ILanguageServicePackage.CarriageControl;
import com.ralnoro.iom.SAS.ILanguageServicePackage.LineType;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SASEvents.IDataServiceMemEventsHelper;
import com.ralnoro.iom.SASEvents.IDataServiceMemEventsOperations;
import com.ralnoro.iom.SASEvents.ILanguageEvents_1_1Helper;
import com.ralnoro.iom.SASEvents.ILanguageEvents_1_1Operations;
import com.ralnoro.iom.SASEvents.ILanguageLogEventHelper;
import com.ralnoro.iom.SASEvents.ILanguageLogEventOperations;
import com.ralnoro.iom.SASEvents.IODSFileEvents_1_1Helper;
import com.ralnoro.iom.SASEvents.IODSFileEvents_1_1Operations;
import com.ralnoro.iom.WorkspaceFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The listener on the workspace stand-in, with the events that the stand-in and the test send. */
class IOMWorkspaceEventListenerTest {

    IWorkspace workspace;
    /**
     * A fresh session per test means the queue starts empty.
     */
    RemoteSession session = new RemoteSession(Locale.ENGLISH);
    IOMWorkspaceEventListener listener;

    /**
     * The workspace is reached on localhost port 8591. Language events must be dispatched for the
     * step-status test, and the log processor is built on the same session whose queue the tests
     * read. The running count of 1 is what the final ExecutionStatus reports.
     */
    @BeforeEach
    void start() throws Exception {
        Properties server = new Properties();
        server.setProperty("host", "localhost");
        server.setProperty("port", "8591");
        workspace = new WorkspaceFactory(new Properties[] { server }, null, null).getWorkspaceConnector(0).getWorkspace();
        listener = new IOMWorkspaceEventListener(new IOMWorkspace("ws-1", workspace), session);
        listener.setDispatchLanguageEvents(true);
        listener.setLogProcessor(new LogProcessor(session));
        session.getRestSession().setTotalRunningCount(1);
    }

    /**
     * Closing after each test keeps an old listener from handling events that a later submission
     * on the same workspace raises.
     */
    @AfterEach
    void stop() {
        listener.close();
    }

    /**
     * The cast lets tests send language and log events to the listener directly, without running a
     * program.
     */
    EventSource language() {
        return (EventSource) workspace.LanguageService();
    }

    /**
     * takeAll drains the queue, so each call sees only messages queued since the previous drain,
     * filtered to one type.
     */
    List<Object> sent(MessageType type) {
        return session.MessageService.takeAll().stream().filter(m -> m.Type == type).map(m -> m.Content).collect(Collectors.toList());
    }

    @Test
    void waitsForASubmittedProgramAndForwardsItsLog() throws Exception {
        // This program's log yields one note and two source lines. The last message is the
        // finished ExecutionStatus, with an empty message and the running count set in start.
        workspace.LanguageService().Submit("data work.class;\nrun;");
        assertTrue(listener.waitForResults(5000));
        List<MessageService.Message> messages = session.MessageService.takeAll();
        List<String> levels = new ArrayList<String>();
        for (MessageService.Message message : messages) {
            if (message.Content instanceof LogMessage) {
                levels.add(((LogMessage) message.Content).getLevel());
            }
        }
        assertEquals(List.of("Note", "Source", "Source"), levels);
        ExecutionStatus done = (ExecutionStatus) messages.get(messages.size() - 1).Content;
        assertEquals("", done.getMessage());
        assertEquals(1, done.getRunningCount());

        // After a cancel the next submission still completes, but its log is not forwarded as
        // server messages.
        listener.reset();
        listener.submissionHasBeenCanceled();
        workspace.LanguageService().Submit("proc print; run;");
        assertTrue(listener.waitForResults(5000));
        assertTrue(sent(MessageType.ServerMessage).isEmpty());
    }

    @Test
    void aClosedListenerGetsNoLogAndTheNextGetsEachLineOnce() throws Exception {
        // Both listeners watch the same workspace. The closed one puts nothing on the first
        // session, while the new one puts two messages on its own, so no line is forwarded twice.
        listener.close();
        RemoteSession next = new RemoteSession(Locale.ENGLISH);
        listener = new IOMWorkspaceEventListener(new IOMWorkspace("ws-1", workspace), next);
        listener.setLogProcessor(new LogProcessor(next));
        workspace.LanguageService().Submit("run;");
        assertTrue(listener.waitForResults(5000));
        assertTrue(session.MessageService.takeAll().isEmpty());
        assertEquals(2, next.MessageService.takeAll().size());
    }

    @Test
    void reportsTheRunningStep() {
        // ProcStart with SORT is reported as PROC SORT, and DatastepStart as DATASTEP.
        language().send(ILanguageEvents_1_1Helper.id(), ILanguageEvents_1_1Operations.class, sink -> sink.ProcStart("SORT"));
        language().send(ILanguageEvents_1_1Helper.id(), ILanguageEvents_1_1Operations.class, sink -> sink.DatastepStart());
        List<Object> statuses = sent(MessageType.ExecutionStatusUpdate);
        assertEquals("PROC SORT", ((ExecutionStatus) statuses.get(0)).getMessage());
        assertEquals("DATASTEP", ((ExecutionStatus) statuses.get(1)).getMessage());

        // With dispatch off, language events produce no status update.
        listener.setDispatchLanguageEvents(false);
        language().send(ILanguageEvents_1_1Helper.id(), ILanguageEvents_1_1Operations.class, sink -> sink.ProcComplete("SORT"));
        assertTrue(sent(MessageType.ExecutionStatusUpdate).isEmpty());
    }

    @Test
    void tracksTheDataSetsOfASubmission() {
        EventSource data = workspace.DataService();
        String id = IDataServiceMemEventsHelper.id();
        // Library and member names are upper-cased and trimmed, so work with a and Work with A
        // name the same data set. B is created and then deleted, and replacing A keeps a single
        // entry. The rename adds SASUSER.C, leaving two entries in the order first seen.
        data.send(id, IDataServiceMemEventsOperations.class, sink -> sink.MemberCreate("work", "a "));
        data.send(id, IDataServiceMemEventsOperations.class, sink -> sink.MemberCreate("WORK", "B"));
        data.send(id, IDataServiceMemEventsOperations.class, sink -> sink.MemberReplace("Work", "A"));
        data.send(id, IDataServiceMemEventsOperations.class, sink -> sink.MemberDelete("work", "b"));
        data.send(id, IDataServiceMemEventsOperations.class, sink -> sink.MemberRename("sasuser", "c"));
        DataSet[] dataSets = listener.buildDataList();
        assertArrayEquals(new String[] { "WORK.A", "SASUSER.C" },
                List.of(dataSets).stream().map(d -> d.getLibrary() + "." + d.getMember()).toArray());
        // The first member event is also logged as a server message naming WORK.A.
        assertEquals("MemberCreate event received for WORK.A.", ((LogMessage) sent(MessageType.ServerMessage).get(0)).getMessage());

        // After close, data events no longer change the list.
        listener.close();
        data.send(id, IDataServiceMemEventsOperations.class, sink -> sink.MemberCreate("work", "late"));
        assertEquals(2, listener.buildDataList().length);
    }

    @Test
    void countsTheOdsFilesCompleteOnlyWithTheSubmission() throws Exception {
        // SubmitComplete alone does not end the wait, nor does opening an ODS file; the wait ends
        // once ODSComplete has also arrived.
        language().send(ILanguageEvents_1_1Helper.id(), ILanguageEvents_1_1Operations.class, sink -> sink.SubmitComplete(0));
        assertFalse(listener.waitForResults(100));
        workspace.ODS().send(IODSFileEvents_1_1Helper.id(), IODSFileEvents_1_1Operations.class, sink -> sink.FileOpen("body", "html", (short) 0, "/tmp/body.html"));
        assertFalse(listener.waitForResults(100));
        workspace.ODS().send(IODSFileEvents_1_1Helper.id(), IODSFileEvents_1_1Operations.class, sink -> sink.ODSComplete());
        assertTrue(listener.waitForResults(100));
    }

    @Test
    void detectsAWorkspaceThatDies() throws Exception {
        // The abort sends one error log line and an empty list block; together they end the wait
        // and mark the workspace as crashed.
        language().send(ILanguageLogEventHelper.id(), ILanguageLogEventOperations.class, sink -> sink.AbortLogLines(
                new CarriageControl[] { CarriageControl.CarriageControlNormal }, new LineType[] { LineType.LineTypeError }, new String[] { "ERROR: abort" }));
        language().send(ILanguageLogEventHelper.id(), ILanguageLogEventOperations.class, sink -> sink.AbortListLines(
                new CarriageControl[0], new LineType[0], new String[0]));
        assertTrue(listener.waitForResults(100));
        assertTrue(listener.getSasCrashDetected());
        // Exactly two server messages result: the log line at level Error, and an abort notice
        // from source SASAbort. The notice's text is the AbortDetected.txt entry of the Messages
        // bundle.
        List<Object> messages = sent(MessageType.ServerMessage);
        assertEquals(2, messages.size());
        LogMessage line = (LogMessage) messages.get(0);
        assertEquals("Error", line.getLevel());
        LogMessage abort = (LogMessage) messages.get(1);
        assertEquals("SASAbort", abort.getSource());
        assertEquals(ResourceBundle.getBundle("com.ralnoro.ep.sascoder.utilities.Messages", Locale.ENGLISH).getString("AbortDetected.txt"), abort.getMessage());
    }
}
