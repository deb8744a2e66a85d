package com.ralnoro.ep.sascoder.directory.workspace.iom;

import com.ralnoro.ep.sascoder.rest.representations.DataSet;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the data sets that a submission created or changed and did not delete, by library and
 * member name (trimmed, in upper case), in the order they first appeared.
 */
public class DataSetTracker
{
    private final Map<String, DataSet> _dataSets = new LinkedHashMap<String, DataSet>();

    public synchronized void reset()
    {
        _dataSets.clear();
    }

    public synchronized void add(String libraryName, String memberName)
    {
        DataSet dataSet = new DataSet(normalize(libraryName), normalize(memberName));
        _dataSets.putIfAbsent(dataSet.getLibrary() + "." + dataSet.getMember(), dataSet);
    }

    public synchronized void remove(String libraryName, String memberName)
    {
        _dataSets.remove(normalize(libraryName) + "." + normalize(memberName));
    }

    public synchronized DataSet[] buildDataList()
    {
        return _dataSets.values().toArray(new DataSet[0]);
    }

    private static String normalize(String name)
    {
        return null != name ? name.trim().toUpperCase() : null;
    }
}
