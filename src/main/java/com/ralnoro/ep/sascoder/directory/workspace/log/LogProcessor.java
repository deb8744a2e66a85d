package com.ralnoro.ep.sascoder.directory.workspace.log;

import com.ralnoro.ep.sascoder.rest.representations.LogMessage;
import com.ralnoro.ep.sascoder.rest.representations.MessageType;
import com.ralnoro.ep.sascoder.session.RemoteSession;
import com.ralnoro.iom.SAS.ILanguageServicePackage.LineType;

/**
 * Passes the log of a submission, as the workspace server sends it, to the remote client: one
 * LogMessage from source "Log" per line, with the line's type as its level.
 */
public class LogProcessor
{
    private final RemoteSession _remoteSession;

    public LogProcessor(RemoteSession remoteSession)
    {
        _remoteSession = remoteSession;
    }

    /**
     * Processes a chunk of log lines.
     * 
     * @param lineTypes The type of each line.
     * @param lines The lines.
     */
    public void processLogChunkFromServer(LineType[] lineTypes, String[] lines)
    {
        for (int i = 0; i < lines.length; i++)
        {
            _remoteSession.MessageService.send(MessageType.ServerMessage, new LogMessage("Log", lines[i], getLevel(lineTypes[i])), false);
        }
    }

    private static String getLevel(LineType lineType)
    {
        if (LineType.LineTypeError == lineType)
        {
            return "Error";
        }
        if (LineType.LineTypeWarning == lineType)
        {
            return "Warning";
        }
        if (LineType.LineTypeNote == lineType)
        {
            return "Note";
        }
        if (LineType.LineTypeSource == lineType)
        {
            return "Source";
        }
        return "Normal";
    }
}
