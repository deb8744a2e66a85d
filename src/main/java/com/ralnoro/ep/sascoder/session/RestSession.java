package com.ralnoro.ep.sascoder.session;

/**
 * The submissions of a remote session: how many wait in its queue and how many run.
 */
public class RestSession
{
    private volatile int _totalQueuedCount;
    private volatile int _totalRunningCount;

    public int getTotalQueuedCount()
    {
        return _totalQueuedCount;
    }

    public void setTotalQueuedCount(int totalQueuedCount)
    {
        _totalQueuedCount = totalQueuedCount;
    }

    public int getTotalRunningCount()
    {
        return _totalRunningCount;
    }

    public void setTotalRunningCount(int totalRunningCount)
    {
        _totalRunningCount = totalRunningCount;
    }
}
