package com.ralnoro.ep.sascoder.rest.representations;

/**
 * A message for the client: where it comes from, its text and its level (for example Error or Debug).
 */
public class LogMessage
{
    private final String _source;
    private final String _message;
    private final String _level;

    public LogMessage(String source, String message, String level)
    {
        _source = source;
        _message = message;
        _level = level;
    }

    public String getSource()
    {
        return _source;
    }

    public String getMessage()
    {
        return _message;
    }

    public String getLevel()
    {
        return _level;
    }
}
