/*
 * Describes one kind of metadata object that an orphan-checking tool scans: its type, templates,
 * select string, label, orphan test and owning tool.
 */
package com.ralnoro.svcs.metadata.mgmt.impl.analysis;

import com.ralnoro.metadata.remote.FastMetadata;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;

public interface OrphanObjectComponentInterface 
{
    String getComponentLabel();

    boolean isOrphan(FastMetadata objectMap) throws MdException, RemoteException;

    String getMetadataType();

    String getAnalyzeTemplate();

    String getXMLSelectString();

    String getRepairTemplate();

    AnalysisTool getParentAnalyzeTool();
}
