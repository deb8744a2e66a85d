package com.ralnoro.iom;

import com.ralnoro.iom.SAS.ILanguageService;
import com.ralnoro.iom.SAS.ILanguageServicePackage.CarriageControl;
import com.ralnoro.iom.SAS.ILanguageServicePackage.CarriageControlSeqHolder;
import com.ralnoro.iom.SAS.ILanguageServicePackage.LineType;
import com.ralnoro.iom.SAS.ILanguageServicePackage.LineTypeSeqHolder;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for a connection to a workspace server. Its workspace runs no programs: the language
 * service keeps what is submitted and answers with a log that lists each submitted line,
 * numbered, as the log of a real run starts.
 */
public class WorkspaceConnector {

    private final String host;
    private final int port;
    private IWorkspace workspace = null;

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
            };
        }
        return workspace;
    }

    private class LogKeepingLanguageService implements ILanguageService {

        private final List<String> log = new ArrayList<String>();
        private int lineNumber = 0;

        public synchronized void Submit(String program) {
            log.add("NOTE: Program submitted to the workspace stand-in for " + host + ":" + port + ".");
            for (String line : program.split("\r?\n"))
                log.add(++lineNumber + "    " + line);
        }

        public synchronized void FlushLogLines(int maxLines, CarriageControlSeqHolder carriageControls,
                LineTypeSeqHolder lineTypes, StringSeqHolder lines) {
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
