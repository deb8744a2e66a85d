package com.ralnoro.ep.sascoder.rest.representations;

/**
 * The state of a session's submissions: how many are queued, how many run, and what the running
 * one does now (empty when no step runs).
 */
public class ExecutionStatus
{
    private final int _queuedCount;
    private final int _runningCount;
    private final String _message;

    public ExecutionStatus(int queuedCount, int runningCount, String message)
    {
        _queuedCount = queuedCount;
        _runningCount = runningCount;
        _message = message;
    }

    public int getQueuedCount()
    {
        return _queuedCount;
    }

    public int getRunningCount()
    {
        return _runningCount;
    }

    public String getMessage()
    {
        return _message;
    }
}
