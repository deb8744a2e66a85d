/*
 * Builds one in-process workspace per connector on first request and then reuses it; its language
 * service keeps a single log that Submit appends to and FlushLogLines drains from the front.
 */
package com.ralnoro.iom;

import com.ralnoro.iom.SAS.ILanguageService;
import com.ralnoro.iom.SAS.ILanguageServicePackage.CarriageControl;
import com.ralnoro.iom.SAS.ILanguageServicePackage.CarriageControlSeqHolder;
import com.ralnoro.iom.SAS.ILanguageServicePackage.LineType;
import com.ralnoro.iom.SAS.ILanguageServicePackage.LineTypeSeqHolder;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SASEvents.ILanguageEvents_1_1Helper;
import com.ralnoro.iom.SASEvents.ILanguageEvents_1_1Operations;
import com.ralnoro.iom.SASEvents.ILanguageLogEventHelper;
import com.ralnoro.iom.SASEvents.ILanguageLogEventOperations;
import com.ralnoro.iom.SASEvents.IODSFileEvents_1_1Helper;
import com.ralnoro.iom.SASEvents.IODSFileEvents_1_1Operations;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for a connection to a workspace server. Its workspace runs no programs: the language
 * service keeps what is submitted and answers with a log that lists each submitted line,
 * numbered, as the log of a real run starts. The same log lines go to the log event sinks, and
 * the submission then completes at once (SubmitComplete with return code 0, ODSComplete). The
 * data and ODS services send only the events that are sent through them.
 */
public class WorkspaceConnector {

    private final String host;
    private final int port;
    private IWorkspace workspace = null;
    private final EventSource dataService = new EventSource();
    private final EventSource ods = new EventSource();

    WorkspaceConnector(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public synchronized IWorkspace getWorkspace() {
        if (workspace == null) {
            final ILanguageService language = new LogKeepingLanguageService();
            workspace = new IWorkspace() {
                public ILanguageService LanguageService() {
                    return language;
                }

                public EventSource DataService() {
                    return dataService;
                }

                public EventSource ODS() {
                    return ods;
                }
            };
        }
        return workspace;
    }

    private class LogKeepingLanguageService extends EventSource implements ILanguageService {

        private final List<String> log = new ArrayList<String>();
        /**
         * The count runs on across submissions, so two lines and then three are numbered 1–2, then
         * 3–5.
         */
        private int lineNumber = 0;

        public synchronized void Submit(String program) {
            int first = log.size();
            log.add("NOTE: Program submitted to the workspace stand-in for " + host + ":" + port + ".");
            for (String line : program.split("\r?\n"))
                log.add(++lineNumber + "    " + line);
            String[] lines = log.subList(first, log.size()).toArray(new String[0]);
            CarriageControl[] carriageControls = new CarriageControl[lines.length];
            LineType[] lineTypes = new LineType[lines.length];
            for (int i = 0; i < lines.length; i++) {
                carriageControls[i] = CarriageControl.CarriageControlNormal;
                lineTypes[i] = i == 0 ? LineType.LineTypeNote : LineType.LineTypeSource;
            }
            send(ILanguageLogEventHelper.id(), ILanguageLogEventOperations.class,
                    sink -> sink.StepLogLines(carriageControls, lineTypes, lines));
            send(ILanguageEvents_1_1Helper.id(), ILanguageEvents_1_1Operations.class, sink -> sink.SubmitComplete(0));
            ods.send(IODSFileEvents_1_1Helper.id(), IODSFileEvents_1_1Operations.class, sink -> sink.ODSComplete());
        }

        public synchronized void FlushLogLines(int maxLines, CarriageControlSeqHolder carriageControls,
                LineTypeSeqHolder lineTypes, StringSeqHolder lines) {
            // A negative maxLines gives empty arrays; flushed lines leave the log, so each is
            // returned only once.
            int n = Math.min(Math.max(maxLines, 0), log.size());
            lines.value = new String[n];
            carriageControls.value = new CarriageControl[n];
            lineTypes.value = new LineType[n];
            for (int i = 0; i < n; i++) {
                lines.value[i] = log.remove(0);
                carriageControls.value[i] = CarriageControl.CarriageControlNormal;
                lineTypes.value[i] = lines.value[i].startsWith("NOTE:") ? LineType.LineTypeNote : LineType.LineTypeSource;
            }
        }
    }
}
