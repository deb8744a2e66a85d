package com.ralnoro.ep.sascoder.rest.representations;

/**
 * A data set of a workspace: its library and member name.
 */
public class DataSet
{
    private final String _library;
    private final String _member;

    public DataSet(String library, String member)
    {
        _library = library;
        _member = member;
    }

    public String getLibrary()
    {
        return _library;
    }

    public String getMember()
    {
        return _member;
    }
}
